/*
 * Banner item: an id and a name, given directly or read from JSON.
 */
package app.music.item;

import org.json.JSONObject;

public class Banner extends Item {
    public Banner(String id, String name) {
        super(id, name);
    }

    public Banner(JSONObject o) {
        super(o);
    }
}
