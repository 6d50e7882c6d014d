/*
 * Songs of one album, artist, banner or category. The type extra picks the server method, and the
 * id and name extras fill the list request and the title.
 */
package com.fenrevik.songs;

import androidx.fragment.app.Fragment;

/**
 * The songs of an album, an artist, a banner or a category (extras type, id and name).
 */
public class SongByCatActivity extends SongsActivity {
    @Override
    protected Fragment fragment() {
        String type = getIntent().getStringExtra("type");
        // Compares the type against localized strings; a type that matches none, a missing one
        // included, falls back to cat_songs.
        String method = getString(R.string.albums).equals(type) ? "album_songs"
                : getString(R.string.artist).equals(type) ? "artist_songs"
                : getString(R.string.banner).equals(type) ? "banner_songs" : "cat_songs";
        return serverSongs(method, getIntent().getStringExtra("id"), getIntent().getStringExtra("name"));
    }
}
