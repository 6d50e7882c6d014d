/*
 * Search listener: onStart, then a flag with the matching songs, artists and albums, all in one
 * call.
 */
package app.music.listener;

import app.music.item.Album;
import app.music.item.Artist;
import app.music.item.Song;

import java.util.ArrayList;

public interface SongSearchCallback {
    void onStart();

    void onResult(String flag, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
