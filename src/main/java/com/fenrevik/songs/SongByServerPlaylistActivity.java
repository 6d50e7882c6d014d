/*
 * Songs of one server playlist, read from the serialized Playlist passed as the item extra.
 */
package com.fenrevik.songs;

import androidx.fragment.app.Fragment;

import app.music.item.Playlist;

/**
 * The songs of one of the server's playlists (extra item).
 */
public class SongByServerPlaylistActivity extends SongsActivity {
    @Override
    protected Fragment fragment() {
        // The item extra must hold a Playlist for this cast to succeed.
        Playlist playlist = (Playlist) getIntent().getSerializableExtra("item");
        return serverSongs("playlist_songs", playlist.getId(), playlist.getName());
    }
}
