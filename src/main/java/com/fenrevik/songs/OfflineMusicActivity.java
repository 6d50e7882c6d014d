/*
 * Music library screen: a SongsActivity whose fragment is an AllSongsFragment fed with the
 * device's songs rather than a server method.
 */
package com.fenrevik.songs;

import androidx.fragment.app.Fragment;

import app.albums.AllSongsFragment;
import app.music.item.Song;

import com.fenrevik.utils.AppState;
import com.fenrevik.utils.LocalSongStore;

import java.util.ArrayList;

/**
 * The music library: the songs on the device.
 */
public class OfflineMusicActivity extends SongsActivity {
    public static class DeviceSongsFragment extends AllSongsFragment {
        @Override
        protected ArrayList<Song> localSongs() {
            // Reloads the device songs into AppState.allSongs each time the fragment asks, then
            // returns that shared list.
            new LocalSongStore(getActivity()).loadDeviceSongs();
            return AppState.allSongs;
        }
    }

    @Override
    protected Fragment fragment() {
        setTitle(R.string.music_library);
        return new DeviceSongsFragment();
    }
}
