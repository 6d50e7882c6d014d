/*
 * A ListTask that reads artists from the "artists" key of the answer.
 */
package app.music.asynctask;

import app.music.item.Artist;
import app.music.listener.ArtistListCallback;

public class ArtistListTask extends ListTask<Artist> {
    public ArtistListTask(ArtistListCallback listener, String request) {
        super(listener, request, "artists", Artist.class);
    }
}
