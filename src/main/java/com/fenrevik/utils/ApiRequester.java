/*
 * Per-screen helper that turns request parameters into a GET URL, shows the app's dialogs, and
 * loads and saves the settings kept in AppState. The settings live in the private "settings"
 * preferences. saveSettings writes the recent-songs count, the login flag and the user's JSON, and
 * loadSettings reads them back into AppState. Dialogs opened through show are also recorded in a
 * BaseActivity's dialog field.
 */
package com.fenrevik.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ads.AdNetwork;
import app.music.item.User;
import app.music.listener.ItemClickListener2;

import com.fenrevik.songs.BaseActivity;
import com.fenrevik.songs.LoginActivity;
import com.fenrevik.songs.R;

import org.json.JSONObject;

import java.io.File;

/**
 * Requests to the API server, the app's dialogs, its settings and the login item, for one screen.
 * Item taps go to the ItemClickListener2 it is built with.
 */
public class ApiRequester {
    /**
     * Parameter names in the order of buildRequest's values array; index 0 is the method and index
     * 4 is the search text, both of which the URL loop checks by index.
     */
    private static final String[] FIELDS = {"method", "page", "cat_id", "id", "search_text", "type", "email",
            "password", "name", "phone", "title", "message", "song_id", "playlist_id", "rate", "user_id", "device_id"};
    private final Context context;
    /**
     * Null when the one-argument constructor is used; handleItemClick needs it set.
     */
    private final ItemClickListener2 listener;

    public ApiRequester(Context context) {
        this(context, null);
    }

    public ApiRequester(Context context, ItemClickListener2 listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no network at all, which counts as
        // unavailable.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * One shape for every request: the server URL with the method and each non-empty field as
     * query parameters. No request sends a file.
     */
    public String buildRequest(String method, int page, String catId, String id, String searchText, String type,
                               String email, String password, String name, String phone, String title,
                               String message, String songId, String playlistId, String rate, String userId,
                               String deviceId, File file) {
        // Must stay index-aligned with FIELDS; the file argument has no slot here.
        String[] values = {method, String.valueOf(page), catId, id, searchText, type, email, password, name, phone,
                title, message, songId, playlistId, rate, userId, deviceId};
        // AppState.serverUrl overrides the built-in URL once it is set; until then the string
        // resource is used.
        StringBuilder url = new StringBuilder(AppState.serverUrl != null ? AppState.serverUrl : context.getString(R.string.server_url));
        for (int i = 0; i < FIELDS.length; i++) {
            // Empty and null values are left out entirely. Uri.encode escapes each value, except
            // that % is kept as it is in the search text. For example, method login, page 0 and
            // email a@b give ...?method=login&page=0&email=a%40b.
            if (!TextUtils.isEmpty(values[i])) {
                // the search text comes with its spaces already encoded
                url.append(i == 0 ? '?' : '&').append(FIELDS[i]).append('=').append(Uri.encode(values[i], i == 4 ? "%" : null));
            }
        }
        return url.toString();
    }

    private AlertDialog.Builder dialog(String message) {
        return new AlertDialog.Builder(context, R.style.ThemeDialog).setMessage(message);
    }

    // shows the dialog where the activity's back handling finds it
    private void show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.show();
        // Any other context still gets the dialog shown, just not recorded.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dialog = dialog;
        }
    }

    public void showErrorDialog(String title, String message) {
        show(dialog(message).setTitle(title).setPositiveButton(R.string.ok, null));
    }

    public void showMessageDialog(String message) {
        show(dialog(message).setPositiveButton(R.string.ok, null));
    }

    // A forced update offers no way to go on without updating.
    public void showUpdateAlert(String message, boolean force) {
        // When forced, setCancelable(false) also keeps back presses and outside taps from
        // dismissing the dialog.
        AlertDialog.Builder builder = dialog(message).setTitle(R.string.update).setCancelable(!force)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store's details page for this app's own package through a
                        // market link.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        show(builder);
    }

    public void handleItemClick(int position, String type) {
        // Requires the two-argument constructor with a non-null listener.
        listener.onItemClick(position, type);
    }

    public void loadAd(LinearLayout container) {
        // Clears the container first, so repeated calls leave a single banner.
        container.removeAllViews();
        container.addView(AdNetwork.banner(context));
    }

    public void setupWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color can only be set from Lollipop on; older versions keep the
            // theme's color.
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    // Logged in, it logs out first; either way the login screen opens.
    public void clickLogin() {
        if (AppState.isLogged) {
            AppState.isLogged = false;
            // An empty JSON object gives a User with an empty id, the logged-out state, and
            // saveSettings then stores that empty object too.
            AppState.userInfo = new User(new JSONObject());
            saveSettings();
        }
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    // the settings once the server's config has come
    public void applySettings() {
        // Only rereads the saved settings; nothing here reads the server's config.
        loadSettings();
    }

    public void loadSettings() {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The current AppState value serves as the default when nothing has been saved.
        AppState.recentSongs = prefs.getString("recent_songs", AppState.recentSongs);
        // Defaults to logged out on a first start.
        AppState.isLogged = prefs.getBoolean("logged", false);
        try {
            // A first start parses "{}" into an empty user. Unreadable saved JSON is only logged,
            // leaving userInfo as it was.
            AppState.userInfo = new User(new JSONObject(prefs.getString("user", "{}")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveSettings() {
        // apply writes to disk in the background; the three keys must match the ones loadSettings
        // reads.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("recent_songs", AppState.recentSongs)
                .putBoolean("logged", AppState.isLogged)
                .putString("user", AppState.userInfo.getJson())
                .apply();
    }

    // The line above the bottom bar stands in for the elevation shadow of older versions.
    public boolean shouldHideView() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
