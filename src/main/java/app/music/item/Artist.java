/*
 * Artist item: an id and a name, given directly or read from JSON.
 */
package app.music.item;

import org.json.JSONObject;

public class Artist extends Item {
    public Artist(String id, String name) {
        super(id, name);
    }

    public Artist(JSONObject o) {
        super(o);
    }
}
