/*
 * Holds the id and name that every listed item shares. The static list method turns a JSON array
 * into a list of any subclass by reflectively calling that subclass's JSONObject constructor.
 */
package app.music.item;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An id and a name, as the server sends them for albums, artists, banners, categories and
 * playlists.
 */
public class Item implements Serializable {
    private final String id, name;

    public Item(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Item(JSONObject o) {
        // optString gives an empty string, not null, for a missing key, so items read from JSON
        // never hold null.
        this(o.optString("id"), o.optString("name"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // Reads each object of a JSON array through the type's JSONObject constructor.
    public static <T extends Item> ArrayList<T> list(JSONArray array, Class<T> type) throws Exception {
        ArrayList<T> items = new ArrayList<>();
        // A null array gives an empty list. A subclass without a public JSONObject constructor, or
        // an element that is not an object, makes list throw.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(type.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
        }
        return items;
    }
}
