/*
 * Robolectric tests that start the app's screens against the test ApiServer and check what a user
 * sees. They cover how a start applies the server's config (ad network, update dialog, notice,
 * refusal), an offline start, login through profile to logout, sending a suggestion, saved
 * settings and language, and the order in which Back closes things. AdNetwork.started records each
 * network the app starts, so each test begins with it empty. AppTest supplies the server, the
 * state resets and settle.
 */
package com.fenrevik.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenrevik.utils.AppState;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import ads.AdNetwork;

public class AppScreensTest extends AppTest {
    @Before
    public void noAdsYet() {
        // JUnit runs this after AppTest's startServer, so both the server and the recorded ad
        // starts are fresh.
        AdNetwork.started.clear();
    }

    private static ArrayList<String> dialogTexts() {
        // Only the visible TextViews of the newest dialog are collected.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private MainActivity startWithConfig(String key, Object value) throws Exception {
        // The config object is edited before start, so the activity's first request already gets
        // the new value.
        server.data.getJSONObject("config").put(key, value);
        return start(MainActivity.class, null);
    }

    @Test
    public void startOnlineAppliesTheConfigAnswer() throws Exception {
        MainActivity main = startWithConfig("ad_network", "admob");
        // One start with ad_network set records that name twice.
        assertEquals(Arrays.asList("admob", "admob"), AdNetwork.started);
        assertEquals("Home", main.getSupportActionBar().getTitle());
        AdNetwork.started.clear();
        startWithConfig("ad_network", "other");
        assertEquals(Arrays.asList("other", "other"), AdNetwork.started);
        AdNetwork.started.clear();
        // version_code "2" with app_update true makes the start show the update dialog, and then
        // only one ad start is recorded.
        server.data.getJSONObject("config").put("version_code", "2");
        startWithConfig("app_update", true);
        assertTrue(dialogTexts().contains("A new version is out"));
        assertEquals(Arrays.asList("other"), AdNetwork.started);
    }

    @Test
    public void startOnlineShowsTheServersMessageOrRefusal() throws Exception {
        MainActivity main = startWithConfig("notice", "Down for maintenance");
        assertTrue(dialogTexts().contains("Down for maintenance"));
        // While a notice is shown no ad network starts, yet Home still loads.
        assertTrue(AdNetwork.started.isEmpty());
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // Clearing the notice lets the next start reach the refusal, which the /other path draws.
        server.data.getJSONObject("config").put("notice", "");
        AppState.serverUrl = server.url().replace("/api", "/other");
        start(MainActivity.class, null);
        assertTrue(dialogTexts().containsAll(Arrays.asList("Unauthorised access", "Access refused")));
        assertTrue(AdNetwork.started.isEmpty());
    }

    @Test
    public void startOfflineLoadsSettingsAndDeviceSongsWithoutAskingTheServer() throws Exception {
        // A saved recent_songs of "4" must reach AppState.recentSongs even with no network.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("recent_songs", "4").apply();
        // Serves UserMusicTest.Media under the "media" authority, so the device song query returns
        // its two rows.
        Robolectric.setupContentProvider(UserMusicTest.Media.class, "media");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class, null);
        assertTrue(server.requests.isEmpty());
        // The one recorded start has the empty name that AppTest left in AppState.adNetwork.
        assertEquals(Arrays.asList(""), AdNetwork.started);
        assertEquals("4", AppState.recentSongs);
        assertEquals(2, AppState.allSongs.size());
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }

    @Test
    public void loginProfileAndLogout() throws Exception {
        // Built by hand to keep the controller, whose pause and resume later replay a return to
        // this screen after login and logout.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = controller.get();
        MenuItem login = main.navigationView.getMenu().findItem(R.id.nav_login);
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_profile).isVisible());
        nav(main, R.id.nav_login);
        Intent intent = next(main);
        LoginActivity screen = start(LoginActivity.class, intent);
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_field1)).setText("demo@example.com");
        ((TextView) screen.findViewById(R.id.et_field2)).setText("wrong");
        screen.findViewById(R.id.btn_submit).performClick();
        // settle waits for the login request to come back before the toast is read.
        settle();
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_field2)).setText("secret");
        screen.findViewById(R.id.btn_submit).performClick();
        settle();
        assertTrue(screen.isFinishing());
        controller.pause().resume();
        assertEquals("Logout", login.getTitle());
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_profile).isVisible());
        nav(main, R.id.nav_profile);
        ProfileActivity profile = start(ProfileActivity.class, next(main));
        assertTrue(texts(profile.findViewById(R.id.tv_info)).get(0).contains("demo@example.com"));
        // Chosen while logged in, the login item logs out and still opens the login screen.
        nav(main, R.id.nav_login);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        controller.pause().resume();
        assertEquals("Login", login.getTitle());
        assertFalse(AppState.isLogged);
    }

    @Test
    public void suggestionIsSentAndAnEmptyFieldRefused() throws Exception {
        SuggestionActivity screen = start(SuggestionActivity.class, null);
        ((TextView) screen.findViewById(R.id.et_field1)).setText("More jazz");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_field2)).setText("Please add more jazz albums");
        screen.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("Thank you for your suggestion", ShadowToast.getTextOfLatestToast());
        assertEquals("More jazz", server.data.getJSONArray("suggestions").getJSONObject(0).getString("title"));
    }

    @Test
    public void settingsAreKeptForTheNextStart() throws Exception {
        SettingActivity screen = start(SettingActivity.class, null);
        ((TextView) screen.findViewById(R.id.et_field1)).setText("99999999999");
        screen.findViewById(R.id.btn_submit).performClick();
        // Eleven digits are kept as nine, so the recent-songs setting holds at most 999999999.
        assertEquals("999999999", AppState.recentSongs);
        ((TextView) screen.findViewById(R.id.et_field1)).setText("3");
        screen.findViewById(R.id.btn_submit).performClick();
        // Resetting the field in memory makes the next start prove it reads "3" back from saved
        // settings.
        AppState.recentSongs = "15";
        start(MainActivity.class, null);
        assertEquals("3", AppState.recentSongs);
    }

    @Test
    public void backClosesTheTopMostThingFirstThenAsksBeforeExiting() throws Exception {
        // Back must close, in turn, the drawer, a dialog, the expanded player panel and a screen
        // other than Home, and only then ask before exiting.
        MainActivity main = start(MainActivity.class, null);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The drawer closes with an animation; sixty 16 ms frames, each followed by computeScroll,
        // run it to the end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.appHelper.showMessageDialog("Hello");
        Dialog dialog = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        assertFalse(dialog.isShowing());
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        main.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        nav(main, R.id.nav_artist);
        // From Artist, Back returns to Home and checks Home's drawer item.
        main.onBackPressed();
        settle();
        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_home).isChecked());
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains("Are you sure you want to exit?"));
        // The negative button dismisses the question and keeps the app open; the positive one
        // finishes it.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(exit.isShowing() || main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void screensTakeTheSavedLanguage() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("language", "fr").apply();
        // The language is read from the activity's own resources, which the wrapped context sets.
        assertEquals("fr", start(MainActivity.class, null).getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A second screen shows that the saved language reaches more than MainActivity.
        Intent all = new Intent().putExtra("type", "all");
        assertEquals("fr", start(SelectSongActivity.class, all).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
