// Stand-in for the app's API server, which can't be had here: a small HTTP server (the JDK's
// com.sun.net.httpserver) on this machine over the catalogue in stubs/catalogue.json. It answers
// each request the app sends at /api by filtering, searching and paging that data; any other
// path is refused as unauthorised (code "-1"). Song urls point at /media/, which serves a
// second of silence as a WAV file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    static final int PAGE_SIZE = 10;
    // the catalogue, which a test may change while the server runs
    public final JSONObject data;
    // the query of each request, in order
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public ApiServer(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().getRawQuery());
        try {
            body = path.startsWith("/media/") ? silence()
                    : answer(path, query(exchange.getRequestURI().getRawQuery()), "http://" + exchange.getRequestHeaders().getFirst("Host"))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        return fields;
    }

    JSONObject answer(String path, Map<String, String> q, String host) throws Exception {
        JSONObject out = new JSONObject().put("code", "1").put("message", "");
        String method = q.getOrDefault("method", ""), id = q.getOrDefault("id", ""), type = q.getOrDefault("type", "");
        String text = q.getOrDefault("search_text", "").toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        String notice = data.getJSONObject("config").optString("notice");
        if (!path.equals("/api")) {
            return out.put("code", "-1").put("message", "Access refused");
        }
        if (!notice.isEmpty() && (method.equals("app_details") || method.equals("home_new"))) {
            return out.put("code", "-2").put("message", notice);
        }
        switch (method) {
            case "app_details":
                return out.put("config", data.getJSONObject("config"));
            case "home_new":
                return out.put("banners", data.getJSONArray("banners")).put("albums", page(find("albums", "", ""), 1))
                        .put("artists", page(find("artists", "", ""), 1)).put("songs", songs(page(find("songs", "trending", "true"), 1), host));
            case "album_list":
                return out.put("albums", page(find("albums", "", ""), page));
            case "artist_list":
                return out.put("artists", page(find("artists", "", ""), page));
            case "cat_list":
                return out.put("categories", page(find("categories", "", ""), page));
            case "playlist":
                return out.put("playlists", page(find("playlists", "", ""), page));
            case "artist_album_list":
                return out.put("albums", page(find("albums", "artist", id), page));
            case "all_songs":
                return out.put("songs", songs(page(find("songs", "", ""), page), host));
            case "latest":
                return out.put("songs", songs(page(latest(), page), host));
            case "album_songs":
            case "artist_songs":
            case "cat_songs":
                return out.put("songs", songs(page(find("songs", method.equals("cat_songs") ? "category" : method.split("_")[0], id), page), host));
            case "banner_songs":
            case "playlist_songs":
                return out.put("songs", songs(page(listed(method.equals("banner_songs") ? "banners" : "playlists", id), page), host));
            case "song_search":
                for (String kind : new String[]{"song", "artist", "album"}) {
                    if (type.isEmpty() || type.equals(kind)) {
                        JSONArray found = page(search(kind + "s", text), type.isEmpty() ? 1 : page);
                        out.put(kind + "s", kind.equals("song") ? songs(found, host) : found);
                    }
                }
                return out;
            case "login":
                JSONObject user = one("users", "email", q.getOrDefault("email", ""));
                if (user == null || !user.getString("password").equals(q.getOrDefault("password", ""))) {
                    return out.put("code", "0").put("message", "Wrong email or password");
                }
                return out.put("user", withoutPassword(user));
            case "profile":
                user = one("users", "id", q.getOrDefault("user_id", ""));
                return user == null ? out.put("code", "0").put("message", "Please log in first") : out.put("user", withoutPassword(user));
            case "suggestion":
                if (q.getOrDefault("title", "").isEmpty() || q.getOrDefault("message", "").isEmpty()) {
                    return out.put("code", "0").put("message", "A suggestion needs a title and a text");
                }
                data.append("suggestions", new JSONObject().put("title", q.get("title")).put("message", q.get("message")).put("user_id", q.getOrDefault("user_id", "")));
                return out.put("message", "Thank you");
            default:
                return out.put("code", "0").put("message", "Unknown method " + method);
        }
    }

    // the objects of a list whose key has the value; all of them when key is empty
    private JSONArray find(String list, String key, String value) throws Exception {
        JSONArray all = data.getJSONArray(list), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (key.isEmpty() || all.getJSONObject(i).optString(key).equals(value)) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    private JSONObject one(String list, String key, String value) throws Exception {
        JSONArray found = find(list, key, value);
        return found.length() == 0 || value.isEmpty() ? null : found.getJSONObject(0);
    }

    private JSONArray search(String list, String text) throws Exception {
        JSONArray all = data.getJSONArray(list), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT).contains(text)) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    // the songs a banner or playlist names
    private JSONArray listed(String list, String id) throws Exception {
        JSONArray found = new JSONArray();
        JSONObject owner = one(list, "id", id);
        for (int i = 0; owner != null && i < owner.getJSONArray("songs").length(); i++) {
            found.put(one("songs", "id", owner.getJSONArray("songs").getString(i)));
        }
        return found;
    }

    // the songs, newest first
    private JSONArray latest() throws Exception {
        JSONArray songs = find("songs", "", "");
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < songs.length(); i++) {
            sorted.add(songs.getJSONObject(i));
        }
        sorted.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        return new JSONArray(sorted);
    }

    private static JSONArray page(JSONArray all, int page) throws Exception {
        JSONArray part = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.length(), page * PAGE_SIZE); i++) {
            part.put(all.get(i));
        }
        return part;
    }

    // songs as the app gets them, each with the url it plays
    private static JSONArray songs(JSONArray found, String host) throws Exception {
        JSONArray songs = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            JSONObject song = new JSONObject(found.getJSONObject(i).toString());
            songs.put(song.put("url", host + "/media/" + song.getString("id") + ".wav"));
        }
        return songs;
    }

    private static JSONObject withoutPassword(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    // one second of silence: 8 kHz, 8 bit, mono
    private static byte[] silence() {
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 128);
        }
        return wav.array();
    }
}
