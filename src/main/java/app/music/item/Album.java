/*
 * Album item: an id and a name, given directly or read from JSON.
 */
package app.music.item;

import org.json.JSONObject;

public class Album extends Item {
    public Album(String id, String name) {
        super(id, name);
    }

    public Album(JSONObject o) {
        super(o);
    }
}
