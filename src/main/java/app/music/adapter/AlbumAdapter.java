/*
 * An ItemAdapter of albums that can have a loading footer, with a way to ask whether a position is
 * that footer.
 */
package app.music.adapter;

import android.content.Context;

import app.music.item.Album;

import java.util.ArrayList;

public class AlbumAdapter extends ItemAdapter<Album> {
    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean footer) {
        super(albums, footer);
    }

    public boolean isFooter(int position) {
        // True only with a footer at the position just past the last item; for example, with 12
        // albums that is position 12.
        return footerAt(position);
    }
}
