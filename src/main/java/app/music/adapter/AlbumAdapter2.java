/*
 * A plain ItemAdapter of albums, without a loading footer.
 */
package app.music.adapter;

import app.music.item.Album;

import java.util.ArrayList;

public class AlbumAdapter2 extends ItemAdapter<Album> {
    public AlbumAdapter2(ArrayList<Album> albums) {
        super(albums, false);
    }
}
