/*
 * A ListTask that reads playlists from the "playlists" key of the answer.
 */
package app.music.asynctask;

import app.music.item.Playlist;
import app.music.listener.PlaylistCallback;

public class PlaylistFetchTask extends ListTask<Playlist> {
    public PlaylistFetchTask(PlaylistCallback listener, String request) {
        super(listener, request, "playlists", Playlist.class);
    }
}
