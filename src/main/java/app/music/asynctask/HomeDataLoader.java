/*
 * Runs the home-screen request and reads four lists from one answer: banners, albums and artists
 * here, and songs under "songs" through ServerTask. All of them go to the listener in one call,
 * with the server code on success or "0" on failure.
 */
package app.music.asynctask;

import app.music.item.Album;
import app.music.item.Artist;
import app.music.item.Banner;
import app.music.item.Item;
import app.music.item.Song;
import app.music.listener.HomeDataListener;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the home screen: banners, albums, artists and trending songs. The listener's status is
 * the server's code once the answer is read, "0" when the request fails.
 */
public class HomeDataLoader extends ServerTask<Song> {
    private final HomeDataListener listener;
    /**
     * Start as empty lists, so a failed request still hands the listener non-null lists.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();

    public HomeDataLoader(HomeDataListener listener, String request) {
        super(request, "songs", Song.class);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject answer) throws Exception {
        // Read in order. If one list fails to parse, the later ones and the songs keep their empty
        // starting values, and status stays "0".
        banners = Item.list(answer.optJSONArray("banners"), Banner.class);
        albums = Item.list(answer.optJSONArray("albums"), Album.class);
        artists = Item.list(answer.optJSONArray("artists"), Artist.class);
        // The songs are read last, into items.
        super.read(answer);
    }

    @Override
    protected void onPostExecute(Void v) {
        // On success the listener gets the code in place of the status; otherwise it gets "0".
        listener.onHomeDataLoaded(status.equals("1") ? code : status, message, banners, albums, artists, items);
    }
}
