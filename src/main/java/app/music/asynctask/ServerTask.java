/*
 * The base for the server tasks. It reads one URL as JSON in the background and keeps what it
 * found in protected fields. Subclasses extend read to pull more lists, and onPreExecute and
 * onPostExecute on the main thread hand the fields to their listeners. Any failure is caught and
 * only leaves status at "0".
 */
package app.music.asynctask;

import android.os.AsyncTask;

import app.music.item.Item;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Sends one request made by ApiRequester.buildRequest in the background and reads the server's
 * JSON answer. status is "1" once the answer is read, "0" when the request or its reading fails;
 * code and message are the server's own; items is the answer's list under key.
 */
public abstract class ServerTask<T extends Item> extends AsyncTask<String, Void, Void> {
    private final String request, key;
    private final Class<T> type;
    /**
     * Defaults stand for failure: status becomes "1" only after the whole answer has been read.
     */
    protected String status = "0", code = "", message = "";
    /**
     * An empty list until read succeeds, so listeners never get null from a failed request.
     */
    protected ArrayList<T> items = new ArrayList<>();

    protected ServerTask(String request, String key, Class<T> type) {
        this.request = request;
        this.key = key;
        this.type = type;
    }

    // takes from the answer what the listener is given
    protected void read(JSONObject answer) throws Exception {
        // A subclass that overrides this without calling super leaves items empty, as DataTask
        // does.
        items = Item.list(answer.optJSONArray(key), type);
    }

    @Override
    protected Void doInBackground(String... params) {
        // The request string is opened as a URL. Closing the Scanner in try-with-resources also
        // closes the stream.
        try (Scanner in = new Scanner(new URL(request).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body. An empty body throws, and status stays "0".
            JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
            // code and message are set before read, so they keep the server's values even when
            // reading the lists fails.
            code = answer.optString("code");
            message = answer.optString("message");
            read(answer);
            // Reached only when every step above succeeded.
            status = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
