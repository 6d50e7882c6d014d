/*
 * List callback with the item type fixed to Artist; the call order is ListCallback's.
 */
package app.music.listener;

import app.music.item.Artist;

public interface ArtistListCallback extends ListCallback<Artist> {
}
