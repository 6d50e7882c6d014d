/*
 * Starts the ad network under a fixed name for a context; unlike AdManager, it runs no callback.
 */
package com.fenrevik.utils;

import android.content.Context;

import ads.AdNetwork;

/**
 * Sets up the "admob" ad network.
 */
public class AdMobAds {
    private final Context context;

    public AdMobAds(Context context) {
        this.context = context;
    }

    public void init() {
        AdNetwork.init(context, "admob");
    }
}
