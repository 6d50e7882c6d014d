/*
 * Playlist item: an id and a name, given directly or read from JSON.
 */
package app.music.item;

import org.json.JSONObject;

public class Playlist extends Item {
    public Playlist(String id, String name) {
        super(id, name);
    }

    public Playlist(JSONObject o) {
        super(o);
    }
}
