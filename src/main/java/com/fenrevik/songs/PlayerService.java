/*
 * Plays songs with a single static MediaPlayer that the activities also read to show the player's
 * state. Each start intent carries one action. After handling it, and after each prepare or
 * completion, the static listener runs so that a resumed BaseActivity can refresh. Playback is
 * prepared asynchronously, so onPrepared starts it. onCompletion moves the shared queue position
 * on and plays again.
 */
package com.fenrevik.songs;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.music.item.Song;

import com.fenrevik.utils.AppState;
import com.fenrevik.utils.LocalSongStore;

/**
 * Plays AppState.playQueue from AppState.queuePosition, a stream or a device file, and goes on
 * with the next song of the queue (the first after the last). Actions: "action.ACTION_PLAY",
 * "action.ACTION_TOGGLE" (pause or resume) and "action.ACTION_STOP".
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Static so that BaseActivity can ask isPlaying; null before the first play and after a stop.
     */
    public static MediaPlayer player;
    // told on the main thread when the song or its state changes
    public static Runnable listener;
    private LocalSongStore store;

    @Override
    public void onCreate() {
        super.onCreate();
        store = new LocalSongStore(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action that matches none of the three does nothing except notify the listener.
        String action = intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            play();
        } else if ("action.ACTION_TOGGLE".equals(action) && player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else if ("action.ACTION_STOP".equals(action)) {
            // Releasing frees the player's resources, and the field is nulled so the next play
            // builds a fresh one.
            if (player != null) {
                player.release();
                player = null;
            }
            stopSelf();
        }
        changed();
        // Not sticky: if the system kills the service, it is not recreated until a new intent
        // arrives.
        return START_NOT_STICKY;
    }

    // starts the queue's current song and records it as recent
    private void play() {
        // Reads the shared position, which the caller must have set to a valid index of playQueue.
        Song song = AppState.playQueue.get(AppState.queuePosition);
        // The player and its listeners are created once and reused for every song.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
        // reset returns the player to its idle state, whatever it was doing, so that a new data
        // source can be set.
        player.reset();
        try {
            player.setDataSource(song.getUrl());
            // Returns at once; onPrepared starts playback when the stream or file is ready. A
            // failing data source is only logged.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The song is recorded as recent as soon as it is requested, before playback starts.
        store.addRecentSong(song);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        changed();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Wraps to the first song after the last: with 3 songs, position 2 becomes (2 + 1) % 3 =
        // 0.
        AppState.queuePosition = (AppState.queuePosition + 1) % AppState.playQueue.size();
        play();
        changed();
    }

    private void changed() {
        if (listener != null) {
            listener.run();
        }
    }
}
