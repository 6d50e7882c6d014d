/*
 * List callback with the item type fixed to Song; the call order is ListCallback's.
 */
package app.music.listener;

import app.music.item.Song;

public interface SongListCallback extends ListCallback<Song> {
}
