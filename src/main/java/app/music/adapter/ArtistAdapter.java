/*
 * An ItemAdapter of artists built with no footer. Its isFullSpan answer comes from the footer
 * check.
 */
package app.music.adapter;

import android.content.Context;

import app.music.item.Artist;

import java.util.ArrayList;

/**
 * Artist cells. The artist screens never hide a loading row, so this grid has none, and no cell
 * spans it.
 */
public class ArtistAdapter extends ItemAdapter<Artist> {
    public ArtistAdapter(Context context, ArrayList<Artist> items) {
        super(items, false);
    }

    public boolean isFullSpan(int position) {
        return footerAt(position);
    }
}
