/*
 * Starts AdNetwork under the name "other" with the context kept at construction, once init is
 * called.
 */
package com.fenrevik.utils;

import android.content.Context;

import ads.AdNetwork;

/**
 * Sets up the "other" ad network.
 */
public class OtherAds {
    private final Context context;

    public OtherAds(Context context) {
        this.context = context;
    }

    public void init() {
        AdNetwork.init(context, "other");
    }
}
