/*
 * Shows the favourites from the local song store as one list, with no server paging.
 */
package app.music.fragments;

import app.albums.AllSongsFragment;
import app.music.item.Song;

import com.fenrevik.utils.LocalSongStore;

import java.util.ArrayList;

/**
 * The user's favourite songs, newest first.
 */
public class FavouriteFragment extends AllSongsFragment {
    @Override
    protected ArrayList<Song> localSongs() {
        // The store's list replaces the songs whole. A null would send load() to the server
        // instead.
        return new LocalSongStore(getActivity()).getFavourites();
    }
}
