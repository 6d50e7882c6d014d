/*
 * Category item: an id and a name, given directly or read from JSON.
 */
package app.music.item;

import org.json.JSONObject;

public class Category extends Item {
    public Category(String id, String name) {
        super(id, name);
    }

    public Category(JSONObject o) {
        super(o);
    }
}
