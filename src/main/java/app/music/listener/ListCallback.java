/*
 * Shared shape of the list callbacks, generic in the item type; the artist, category, playlist and
 * song callbacks only fix that type.
 */
package app.music.listener;

import java.util.ArrayList;

/**
 * A list request's listener: onStart first, then the request's status, the server's code and
 * message, and the list.
 */
public interface ListCallback<T> {
    void onStart();

    void onResult(String status, String code, String message, ArrayList<T> items);
}
