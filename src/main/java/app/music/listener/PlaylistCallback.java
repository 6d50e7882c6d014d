/*
 * List callback with the item type fixed to Playlist; the call order is ListCallback's.
 */
package app.music.listener;

import app.music.item.Playlist;

public interface PlaylistCallback extends ListCallback<Playlist> {
}
