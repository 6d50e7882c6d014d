package app.music.adapter;

import android.content.Context;

import app.music.item.Artist;

import java.util.ArrayList;

public class ArtistAdapter extends ItemAdapter<Artist> {
    public ArtistAdapter(Context context, ArrayList<Artist> items) {
        super(items, true);
    }

    // the loading row, which spans the grid
    public boolean isFullSpan(int position) {
        return footerAt(position);
    }
}
