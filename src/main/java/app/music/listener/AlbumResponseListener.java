/*
 * Listener for an album request: onStart, then status, code, message and the albums.
 */
package app.music.listener;

import app.music.item.Album;

import java.util.ArrayList;

public interface AlbumResponseListener {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Album> items);
}
