/*
 * Base for song list screens. It lays out the toolbar and container and asks the subclass for the
 * fragment to place there. serverSongs builds the common server-backed list fragment from a method
 * name and an id.
 */
package com.fenrevik.songs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.albums.AllSongsFragment;

/**
 * A screen of songs: a toolbar with a back arrow over the list fragment the subclass gives.
 */
public abstract class SongsActivity extends AppCompatActivity {
    /**
     * Called from onCreate only when there is no saved state.
     */
    protected abstract Fragment fragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager restores the old fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment()).commit();
        }
    }

    // the songs of one item from the server, titled with its name
    protected Fragment serverSongs(String method, String id, String name) {
        setTitle(name);
        // Passed as fragment arguments, so the method and id survive the fragment being recreated.
        Bundle args = new Bundle();
        args.putString("method", method);
        args.putString("id", id);
        Fragment fragment = new AllSongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow only closes the screen.
        finish();
        return true;
    }
}
