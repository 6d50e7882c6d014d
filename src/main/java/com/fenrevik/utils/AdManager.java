/*
 * Starts the ad network named in AppState for an activity, then runs the callback; both happen in
 * one synchronous init call.
 */
package com.fenrevik.utils;

import android.app.Activity;

import ads.AdNetwork;
import app.music.listener.AdCallback;

/**
 * Starts the ad service for the app's ad network and then tells its callback.
 */
public class AdManager {
    private final Activity activity;
    private final AdCallback callback;

    public AdManager(Activity activity, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void init() {
        AdNetwork.init(activity, AppState.adNetwork);
        // Runs right after AdNetwork.init returns, on the same thread.
        callback.onComplete();
    }
}
