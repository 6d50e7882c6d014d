/*
 * Song item that adds a URL, read from JSON like the other items; the start of the URL tells
 * streamed songs from device files.
 */
package app.music.item;

import org.json.JSONObject;

/**
 * A song: its url is a stream on the server or a file on the device.
 */
public class Song extends Item {
    private final String url;

    public Song(String id, String name, String url) {
        super(id, name);
        this.url = url;
    }

    public Song(JSONObject o) {
        this(o.optString("id"), o.optString("name"), o.optString("url"));
    }

    public String getUrl() {
        return url;
    }

    // true for a song from the server, false for one on the device
    public boolean isOnline() {
        // Only the prefix is checked, so https URLs count as online too.
        return url.startsWith("http");
    }
}
