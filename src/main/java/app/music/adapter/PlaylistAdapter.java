/*
 * An ItemAdapter of playlists with a loading footer, and a check for the row that spans the grid.
 */
package app.music.adapter;

import android.content.Context;

import app.music.item.Playlist;

import java.util.ArrayList;

public class PlaylistAdapter extends ItemAdapter<Playlist> {
    public PlaylistAdapter(Context context, ArrayList<Playlist> items) {
        super(items, true);
    }

    // the loading row, which spans the grid
    public boolean isHeader(int position) {
        // True only at the footer position, one past the last playlist, and only while the footer
        // is enabled.
        return footerAt(position);
    }
}
