/*
 * A ListTask that reads songs from the "songs" key of the answer, used by the paged song lists.
 */
package app.music.asynctask;

import app.music.item.Song;
import app.music.listener.SongListCallback;

public class SongListTask extends ListTask<Song> {
    public SongListTask(SongListCallback listener, String request) {
        super(listener, request, "songs", Song.class);
    }
}
