/*
 * Runs a song search and reads songs, artists and albums from one answer. The listener gets the
 * status and the three lists, without the server's code or message.
 */
package app.music.asynctask;

import app.music.item.Album;
import app.music.item.Artist;
import app.music.item.Item;
import app.music.item.Song;
import app.music.listener.SongSearchCallback;

import org.json.JSONObject;

import java.util.ArrayList;

public class SongSearchTask extends ServerTask<Song> {
    private final SongSearchCallback listener;
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();

    public SongSearchTask(SongSearchCallback listener, String request) {
        super(request, "songs", Song.class);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject answer) throws Exception {
        // Songs are read first into items. If the artists or albums fail to parse, the songs are
        // kept while status stays "0".
        super.read(answer);
        artists = Item.list(answer.optJSONArray("artists"), Artist.class);
        albums = Item.list(answer.optJSONArray("albums"), Album.class);
    }

    @Override
    protected void onPostExecute(Void v) {
        // A failed request still gives three non-null lists, empty or partly filled.
        listener.onResult(status, items, artists, albums);
    }
}
