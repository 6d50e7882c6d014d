/*
 * Base screen that wires up the toolbar and drawer, creates a per-screen ApiRequester and
 * LocalSongStore, and drives the player panel. The panel reads from AppState's queue and
 * PlayerService's static player. Panel buttons send intents to PlayerService. While resumed, the
 * activity installs itself as PlayerService.listener, so the panel refreshes on every change; it
 * clears the listener on pause. Downloads run on a worker thread and report back with a toast on
 * the UI thread.
 */
package com.fenrevik.songs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.music.fragments.DownloadsFragment;
import app.music.item.Item;
import app.music.item.Song;

import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.AppState;
import com.fenrevik.utils.LocalSongStore;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The toolbar, the navigation drawer and the player panel: the current song with play/pause,
 * its favourite toggle and its download button. Subclasses put their screen in content_frame.
 */
public class BaseActivity extends AppCompatActivity {
    public NavigationView navigationView;
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Set by ApiRequester.show to the last dialog it opened for this activity.
     */
    public Dialog dialog;
    public ApiRequester appHelper;
    private LocalSongStore songStore;
    private TextView songView;
    private Button playButton;
    private CheckBox favouriteBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close);
        drawer.addDrawerListener(toggle);
        // Called after the listener is added, so the toolbar's drawer icon matches the drawer's
        // current open or closed state.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        appHelper = new ApiRequester(this);
        songStore = new LocalSongStore(this);
        // Stores the device id and model as an Item; the suggestion request later sends this id as
        // device_id.
        AppState.deviceInfo = new Item(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), Build.MODEL);
        songView = findViewById(R.id.tv_panel_song);
        playButton = findViewById(R.id.btn_panel_play);
        favouriteBox = findViewById(R.id.cb_panel_favourite);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service flips between pause and resume. The button label updates afterwards
                // through PlayerService.listener, not here.
                startService(new Intent(BaseActivity.this, PlayerService.class).setAction("action.ACTION_TOGGLE"));
            }
        });
        favouriteBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already flipped itself on click. It is reset to
                // toggleFavourite's result, or to unchecked when nothing is queued, so it shows
                // the store's state rather than the tap.
                favouriteBox.setChecked(currentSong() != null && songStore.toggleFavourite(currentSong()));
            }
        });
        findViewById(R.id.btn_panel_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, checkPermission asks for it and returns false, so
                // this tap downloads nothing.
                if (currentSong() != null && checkPermission()) {
                    download(currentSong());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed on resume so the service refreshes only the visible activity's panel. The
        // service runs it after each action, each prepare and each song change.
        PlayerService.listener = new Runnable() {
            @Override
            public void run() {
                updateOfflineViews();
            }
        };
        // Refreshes at once as well, since the queue or player may have changed while this screen
        // was hidden.
        updateOfflineViews();
    }

    @Override
    protected void onPause() {
        // Cleared before pausing, so the service stops updating this activity's views once it
        // leaves the foreground.
        PlayerService.listener = null;
        super.onPause();
    }

    private Song currentSong() {
        // Returns null when the position is past the queue's end, for example an empty queue with
        // position 0; callers treat null as nothing playing.
        return AppState.queuePosition < AppState.playQueue.size() ? AppState.playQueue.get(AppState.queuePosition) : null;
    }

    // Storage for downloads: true when granted, else it is asked for with request code 1.
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    public void loadOfflineData() {
        songStore.loadDeviceSongs();
    }

    // the player panel: the current song, play or pause, and whether it is a favourite
    public void updateOfflineViews() {
        Song song = currentSong();
        songView.setText(song == null ? getString(R.string.nothing_playing) : song.getName());
        // PlayerService.player is null before the first play and after a stop, so the label shows
        // play then.
        playButton.setText(PlayerService.player != null && PlayerService.player.isPlaying() ? R.string.pause : R.string.play);
        favouriteBox.setChecked(song != null && songStore.isFavourite(song));
    }

    // plays a song of AppState.playQueue; the tag names the queue's section
    public void playSong(Song song, String tag) {
        // The song is expected in playQueue; its index becomes the position the service reads when
        // it handles ACTION_PLAY.
        AppState.queuePosition = AppState.playQueue.indexOf(song);
        AppState.currentQueueSection = tag;
        startService(new Intent(this, PlayerService.class).setAction("action.ACTION_PLAY"));
    }

    // saves the song's file into the download folder, off the main thread
    private void download(final Song song) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Names the file after the song's title plus .mp3, in the folder DownloadsFragment
                // gives; FileOutputStream overwrites a file of the same name.
                File file = new File(DownloadsFragment.folder(BaseActivity.this), song.getName() + ".mp3");
                boolean saved = false;
                // try-with-resources closes both streams whether the copy finishes or throws; a
                // throw leaves saved false.
                try (InputStream in = new URL(song.getUrl()).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Chosen on the worker thread and kept final so the UI runnable can capture it.
                final int message = saved ? R.string.downloaded : R.string.err_download;
                // Toasts must be shown from the main thread, hence runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
