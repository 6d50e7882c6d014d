/*
 * Holds the logged-in user's fields, read from a server JSON object. It also keeps the whole
 * object as text, so ApiRequester can save it and rebuild the user on the next start.
 */
package app.music.item;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The logged-in user; an empty id when nobody is logged in.
 */
public class User implements Serializable {
    private final String userId, name, email, phone, json;

    public User(JSONObject o) {
        // Kept verbatim so that saveSettings can store it and loadSettings can parse it back into
        // the same fields.
        json = o.toString();
        userId = o.optString("id");
        name = o.optString("name");
        email = o.optString("email");
        phone = o.optString("phone");
    }

    public String getUserId() {
        return userId;
    }

    // the server's answer, as it is saved across starts
    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        // Used as the profile text: name, email and phone on three lines, each empty when its key
        // was missing.
        return name + "\n" + email + "\n" + phone;
    }
}
