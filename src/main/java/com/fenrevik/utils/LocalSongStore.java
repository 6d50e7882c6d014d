/*
 * Keeps recent songs, favourites and playlists in an SQLite database with two tables, and fills
 * AppState.allSongs from the device's media store. Every song row carries its list name, so one
 * songs table serves all three kinds of list. add deletes a matching row before inserting, and
 * query sorts by rowid descending, so the last song added comes first. isFavourite and
 * toggleFavourite build on getFavourites, and the playlist methods pass a playlist id as the list
 * name.
 */
package com.fenrevik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import app.music.item.Playlist;
import app.music.item.Song;

import java.util.ArrayList;

/**
 * The user's own music on this device: recent songs, favourites and playlists. A song's list is
 * "recent", "favourite" or a playlist's id; online tells a server song (true) from a device
 * song (false).
 */
public class LocalSongStore extends SQLiteOpenHelper {
    /**
     * Playlist ids come from an AUTOINCREMENT integer, so as list names they never equal these two
     * words.
     */
    private static final String RECENT = "recent", FAVOURITE = "favourite";
    private final Context context;

    public LocalSongStore(Context context) {
        super(context, "songs.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        // songs has no key, so the same song can sit in several lists; only add's delete keeps one
        // row per list, online flag and id.
        db.execSQL("CREATE TABLE songs (list TEXT, online INTEGER, id TEXT, name TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // A song added again moves to the top of its list.
    private void add(String list, Song song, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // Without this delete a replayed song would be listed twice; with A then B added, adding A
        // again lists A, then B.
        db.delete("songs", "list = ? AND online = ? AND id = ?", new String[]{list, online ? "1" : "0", song.getId()});
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("online", online);
        values.put("id", song.getId());
        values.put("name", song.getName());
        values.put("url", song.getUrl());
        db.insert("songs", null, values);
    }

    // newest first; online is "1", "0" or "%" for both, limit "-1" for all
    private ArrayList<Song> query(String list, String online, String limit) {
        ArrayList<Song> songs = new ArrayList<>();
        // online LIKE "%" matches both 0 and 1, and SQLite reads LIMIT -1 as no limit.
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name, url FROM songs WHERE list = ? AND online LIKE ? ORDER BY rowid DESC LIMIT ?",
                new String[]{list, online, limit});
        while (c.moveToNext()) {
            songs.add(new Song(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return songs;
    }

    public ArrayList<Song> getRecentSongs(boolean online, String limit) {
        // limit is text, as in AppState.recentSongs; "15" returns the 15 newest.
        return query(RECENT, online ? "1" : "0", limit);
    }

    public void addRecentSong(Song song) {
        add(RECENT, song, song.isOnline());
    }

    public ArrayList<Song> getFavourites() {
        return query(FAVOURITE, "%", "-1");
    }

    public boolean isFavourite(Song song) {
        for (Song s : getFavourites()) {
            // Only ids are compared, so a server song and a device song with the same id both
            // count as favourites.
            if (s.getId().equals(song.getId())) {
                return true;
            }
        }
        return false;
    }

    // adds the song to the favourites, or removes it if it is one; says whether it now is
    public boolean toggleFavourite(Song song) {
        if (isFavourite(song)) {
            // This delete ignores the online flag, as isFavourite does.
            getWritableDatabase().delete("songs", "list = ? AND id = ?", new String[]{FAVOURITE, song.getId()});
            return false;
        }
        add(FAVOURITE, song, song.isOnline());
        return true;
    }

    public ArrayList<Playlist> getPlaylists() {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name FROM playlists ORDER BY id", null);
        while (c.moveToNext()) {
            playlists.add(new Playlist(c.getString(0), c.getString(1)));
        }
        c.close();
        return playlists;
    }

    public void addPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Names aren't checked, so two playlists may share one.
        getWritableDatabase().insert("playlists", null, values);
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId, boolean online) {
        return query(playlistId, online ? "1" : "0", "-1");
    }

    public void addSongToPlaylist(Song song, String playlistId, boolean online) {
        add(playlistId, song, online);
    }

    // The song leaves every playlist it is in.
    public void removeSongFromPlaylist(String id, boolean online) {
        // NOT IN spares the recent and favourite rows, so only playlist rows go, and they go from
        // every playlist at once.
        getWritableDatabase().delete("songs", "id = ? AND online = ? AND list NOT IN (?, ?)",
                new String[]{id, online ? "1" : "0", RECENT, FAVOURITE});
    }

    // the songs on the device, into AppState.allSongs
    public void loadDeviceSongs() {
        // Cleared first, so a refused or empty query leaves the list empty.
        AppState.allSongs.clear();
        // Only rows flagged as music are read, sorted by title; the DATA column becomes the song's
        // url.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            // The resolver may return null, and try-with-resources skips closing a null cursor.
            while (c != null && c.moveToNext()) {
                AppState.allSongs.add(new Song(c.getString(0), c.getString(1), c.getString(2)));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
