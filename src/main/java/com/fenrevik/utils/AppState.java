/*
 * Holds app-wide state in static fields that any class reads and writes directly: server settings
 * and config answers, login and update flags, the play queue with its position, and the songs
 * found on the device.
 */
package com.fenrevik.utils;

import app.music.item.Item;
import app.music.item.Song;
import app.music.item.User;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's shared state: the server's config, the user, the play queue and the settings.
 */
public class AppState {
    // the API server's URL; null takes the server_url setting
    public static String serverUrl;
    public static boolean isLogged, isAppOpen, isAppUpdate, playQueueActive, queueChanged;
    public static String appVersionCode = "", appUpdateMessage = "", adNetwork = "", searchQuery = "", currentQueueSection = "";
    // how many recent songs are listed
    public static String recentSongs = "15";
    // this device: its id and model
    public static Item deviceInfo = new Item("", "");
    public static User userInfo = new User(new JSONObject());
    public static ArrayList<Song> playQueue = new ArrayList<>();
    /**
     * Index into playQueue of the song being played; it starts at 0.
     */
    public static int queuePosition;
    // the songs on the device
    public static ArrayList<Song> allSongs = new ArrayList<>();
}
