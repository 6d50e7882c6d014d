/*
 * Listener for the home screen request: onStart, then status, message, and the banners, albums,
 * artists and songs, all delivered in one call.
 */
package app.music.listener;

import app.music.item.Album;
import app.music.item.Artist;
import app.music.item.Banner;
import app.music.item.Song;

import java.util.ArrayList;

public interface HomeDataListener {
    void onStart();

    void onHomeDataLoaded(String status, String message, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs);
}
