/*
 * Shows recently played songs from the local song store as one list, with no server paging.
 */
package app.albums;

import app.music.item.Song;

import com.fenrevik.utils.AppState;
import com.fenrevik.utils.LocalSongStore;

import java.util.ArrayList;

/**
 * The server songs played last, newest first.
 */
public class RecentFragment extends AllSongsFragment {
    @Override
    protected ArrayList<Song> localSongs() {
        // The store's list is taken whole, and AllSongsFragment then stops paging. A null from the
        // store would send load() to the server instead.
        return new LocalSongStore(getActivity()).getRecentSongs(true, AppState.recentSongs);
    }
}
