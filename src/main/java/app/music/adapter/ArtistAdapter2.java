/*
 * A plain ItemAdapter of artists, without a loading footer.
 */
package app.music.adapter;

import app.music.item.Artist;

import java.util.ArrayList;

public class ArtistAdapter2 extends ItemAdapter<Artist> {
    public ArtistAdapter2(ArrayList<Artist> artists) {
        super(artists, false);
    }
}
