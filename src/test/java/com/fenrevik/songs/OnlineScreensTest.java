/*
 * Robolectric tests of the screens that list the server's content: Home with its banners and
 * links, the bottom tabs, categories, all songs, albums, artists, server playlists and search.
 * Lists page on scroll, so several tests control the network and the request timing. hold keeps
 * new requests unsent. scrollOffline answers them while offline, scrolls to the end, then comes
 * back online and scrolls up a little so the paging listener fires again. The last test checks the
 * panels for no network, an unreachable server, nothing found and a refused request.
 */
package com.fenrevik.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.music.item.Playlist;

import com.fenrevik.utils.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class OnlineScreensTest extends AppTest {
    private static SearchView searchBox(MainActivity main) {
        // The search box is the action view of the toolbar's search item.
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
    }

    private static RecyclerView list(MainActivity main, int id) {
        // The newest fragment holds the list being shown.
        return top(main).findViewById(id);
    }

    private static void tab(MainActivity main, String name) throws Exception {
        View bar = main.findViewById(R.id.space);
        // Every child of the bottom bar is cast to TextView and clicked when its text equals name;
        // a name that matches none clicks nothing.
        for (int i = 0; i < ((android.view.ViewGroup) bar).getChildCount(); i++) {
            View tab = ((android.view.ViewGroup) bar).getChildAt(i);
            if (((TextView) tab).getText().toString().equals(name)) {
                tab.performClick();
            }
        }
        settle();
    }

    private static void online(boolean connected) {
        // Any activity serves to reach the ConnectivityManager; null network info reads as
        // offline, and a connected Wi-Fi info as online.
        ConnectivityManager manager = (ConnectivityManager) Robolectric.setupActivity(android.app.Activity.class).getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    // holds each request sent from now on, unanswered
    private static ArrayList<Runnable> hold() {
        ArrayList<Runnable> held = new ArrayList<>();
        // The executor now only collects each task, so a request stays unsent until its Runnable
        // is run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    // the held requests are answered, and the list scrolls to its end, while offline; then the
    // network is back and the list a little way up
    private static void scrollOffline(RecyclerView list, ArrayList<Runnable> held) throws Exception {
        // The real executor returns first, so requests made from here on run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        online(false);
        for (Runnable request : held) {
            request.run();
        }
        settle();
        // Reaching the end while offline can't load the next page; the later scroll up, once
        // online, lets the listener ask again.
        list.scrollBy(0, 5000);
        settle();
        online(true);
        list.scrollBy(0, -50);
    }

    @Test
    public void homeSlidesItsBannersAndOpensWhatIsTapped() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ViewPager banners = main.findViewById(R.id.viewPager_home);
        // The banner pager starts on index 1 and moves on by itself within four seconds.
        assertEquals(1, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, banners.getCurrentItem());
        // Tapping a banner opens SongByCatActivity; the album row tapped below opens it too, with
        // that album's songs.
        banners.getChildAt(0).performClick();
        assertEquals(SongByCatActivity.class.getName(), next(main).getComponent().getClassName());
        tap(main.findViewById(R.id.rv_home_albums), 1);
        SongByCatActivity album = start(SongByCatActivity.class, next(main));
        assertEquals("Open Road", album.getTitle());
        assertEquals(Arrays.asList("River Home", "Quiet Harbour", "Candle Song"), texts(top(album)));
        tap(main.findViewById(R.id.rv_home_artist), 0);
        assertEquals("Albums", main.getSupportActionBar().getTitle());
        assertTrue(texts(top(main)).contains("Asha Rao"));
        // Home left before its first slide takes the pending slide with it
        MainActivity again = start(MainActivity.class, null);
        ViewPager left = again.findViewById(R.id.viewPager_home);
        tab(again, "Categories");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, left.getCurrentItem());
    }

    @Test
    public void homeLinksOpenTheirScreens() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Each row holds a link's view id name, the title of the screen it opens and a text that
        // screen must show; Recent shows "No songs found" because nothing has been played.
        String[][] links = {{"tv_home_artist_all", "Artist", "Asha Rao"}, {"tv_home_albums_all", "Albums", "First Light"},
                {"tv_home_songs_all", "All songs", "Evening Sky"}, {"tv_home_recent_all", "Recently played", "No songs found"}};
        for (String[] link : links) {
            // getIdentifier turns the id name into the view id.
            main.findViewById(main.getResources().getIdentifier(link[0], "id", main.getPackageName())).performClick();
            settle();
            assertEquals(link[1], main.getSupportActionBar().getTitle());
            assertTrue(texts(top(main)).toString(), texts(top(main)).contains(link[2]));
            // Back returns to Home so the next link can be found.
            main.onBackPressed();
            settle();
        }
    }

    @Test
    public void homeSongTapQueuesTrendingAndPlays() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Clearing the services started so far makes the next one the play request from this tap.
        shadowOf(main).clearStartedServices();
        ((RecyclerView) main.findViewById(R.id.rv_home_songs)).getLayoutManager().findViewByPosition(1).performClick();
        // Clicking row 1 of the trending songs sets the queue section to "trend", the position to
        // 1, and sends ACTION_PLAY.
        assertEquals("trend", AppState.currentQueueSection);
        assertEquals(1, AppState.queuePosition);
        assertEquals("action.ACTION_PLAY", shadowOf(main).getNextStartedService().getAction());
        searchBox(main).setQuery("rain", true);
        settle();
        ((RecyclerView) main.findViewById(R.id.rv_search_songs)).getLayoutManager().findViewByPosition(2).performClick();
        main.onBackPressed();
        settle();
        ((RecyclerView) main.findViewById(R.id.rv_home_songs)).getLayoutManager().findViewByPosition(1).performClick();
        // Playing a search result changed the queue; tapping Home row 1 again must refill it from
        // trending rather than keep the search queue.
        assertEquals("Heart Tune", AppState.playQueue.get(AppState.queuePosition).getName());
    }

    @Test
    public void homeOfflineOrFailingShowsThePanelAndRetries() throws Exception {
        // Starting offline shows the empty panel in place of Home.
        online(false);
        MainActivity main = start(MainActivity.class, null);
        View panel = main.findViewById(R.id.fl_empty);
        assertTrue(panel.isShown());
        online(true);
        // With the network back but the server stopped, a retry shows the server error.
        server.stop();
        panel.findViewById(R.id.btn_empty_try).performClick();
        settle();
        assertTrue(panel.isShown());
        assertEquals("The server could not be reached", ((TextView) panel.findViewById(R.id.tv_empty_msg)).getText());
        // A new server takes a new port, so serverUrl must follow it before the retry succeeds.
        server = new server.ApiServer(0);
        AppState.serverUrl = server.url();
        panel.findViewById(R.id.btn_empty_try).performClick();
        settle();
        assertFalse(panel.isShown());
        assertTrue(texts(main.findViewById(R.id.ll_home)).contains("Trending"));
    }

    @Test
    public void bottomTabsOpenRecentCategoriesLatestAndTheLibrary() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        tab(main, "Recent");
        assertEquals("Recently played", main.getSupportActionBar().getTitle());
        tab(main, "Categories");
        assertTrue(texts(top(main)).contains("Devotional"));
        tab(main, "Latest");
        assertEquals("Latest", main.getSupportActionBar().getTitle());
        assertEquals("Prayer Fire", texts(top(main)).get(0));
        tab(main, "Music");
        assertEquals(OfflineMusicActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void categoriesPageFilterAndOpen() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        tab(main, "Categories");
        RecyclerView grid = list(main, R.id.rv_cat);
        // An empty held list makes scrollOffline only toggle the network and scroll.
        scrollOffline(grid, new ArrayList<>());
        grid.scrollBy(0, 5000);
        settle();
        // Position 12 follows the twelve categories, and a tap there starts no screen.
        tap(grid, 12);
        assertEquals(null, next(main));
        grid.scrollBy(0, -50);
        settle();
        assertEquals(12, grid.getAdapter().getItemCount());
        // Paging reached page 3 and then stopped, so the last page ended the loading.
        assertTrue(server.requests.toString().contains("method=cat_list&page=3"));
        assertFalse(server.requests.toString().contains("method=cat_list&page=4"));
        SearchView search = searchBox(main);
        // Opened and typed into without submitting, the grid filters as the text changes.
        search.setIconified(false);
        search.setQuery("retro", false);
        settle();
        assertEquals(1, grid.getAdapter().getItemCount());
        tap(grid, 0);
        Intent songs = next(main);
        assertEquals("Retro", songs.getStringExtra("name"));
        assertEquals("Categories", songs.getStringExtra("type"));
    }

    @Test
    public void allSongsPageOnScrollAndPlayFromTheTappedSong() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        nav(main, R.id.nav_allsongs);
        assertEquals("All songs", main.getSupportActionBar().getTitle());
        RecyclerView songs = list(main, R.id.rv_albums);
        // A page holds ten songs, and one scroll to the end loads the second.
        assertEquals(10, songs.getAdapter().getItemCount());
        songs.scrollBy(0, 5000);
        settle();
        assertEquals(20, songs.getAdapter().getItemCount());
        songs.getChildAt(0).performClick();
        // The whole loaded list becomes the queue, positioned on the tapped song.
        assertEquals(20, AppState.playQueue.size());
        assertEquals(AppState.playQueue.get(AppState.queuePosition).getName(), ((TextView) songs.getChildAt(0).findViewById(R.id.tv_item)).getText());
    }

    @Test
    public void albumsOpenTheirSongsAndSearch() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        nav(main, R.id.nav_albums);
        tap(list(main, R.id.rv_albums), 2);
        assertEquals("Quiet Hours", next(main).getStringExtra("name"));
        // After the offline scroll, the list must still page on to its twelve albums.
        scrollOffline(list(main, R.id.rv_albums), new ArrayList<>());
        list(main, R.id.rv_albums).scrollBy(0, 5000);
        settle();
        assertEquals(12, list(main, R.id.rv_albums).getAdapter().getItemCount());
        // A submitted query replaces the list with the matching albums.
        searchBox(main).setQuery("open", true);
        settle();
        assertEquals("Open Road", texts(top(main)).get(0));
    }

    @Test
    public void artistOpensItsAlbumsAndAllItsSongs() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Requests for the Artist screen are held, then answered while offline by scrollOffline.
        ArrayList<Runnable> held = hold();
        nav(main, R.id.nav_artist);
        scrollOffline(list(main, R.id.rv_cat), held);
        settle();
        assertEquals(12, list(main, R.id.rv_cat).getAdapter().getItemCount());
        // Back at the top before searching, so the first row read is the first match.
        list(main, R.id.rv_cat).scrollBy(0, -5000);
        searchBox(main).setQuery("lin", true);
        settle();
        assertEquals("Sara Lind", texts(top(main)).get(0));
        // Back leaves the search results before an artist is tapped.
        main.onBackPressed();
        settle();
        held = hold();
        // Row 1 opens that artist's albums in the main screen, with their requests held too.
        tap(list(main, R.id.rv_cat), 1);
        scrollOffline(list(main, R.id.rv_albums), held);
        settle();
        assertEquals(2, list(main, R.id.rv_albums).getAdapter().getItemCount());
        assertEquals("Albums", main.getSupportActionBar().getTitle());
        // The albums header shows the artist's name and an All songs row above the two albums.
        assertEquals(Arrays.asList("Dev Malik", "All songs", "Open Road", "Paper Boats"), texts(top(main)));
        top(main).findViewById(R.id.ll_artist_all_songs).performClick();
        Intent songs = next(main);
        assertEquals("Artist", songs.getStringExtra("type"));
        // The All songs row passes the artist's id, here "2", with type Artist.
        assertEquals("2", songs.getStringExtra("id"));
    }

    @Test
    public void serverPlaylistsFilterAndOpenTheirSongs() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        nav(main, R.id.nav_playlist);
        RecyclerView grid = list(main, R.id.rv_albums);
        // There are four server playlists before filtering; typing "sl" leaves Sleep first.
        assertEquals(4, grid.getAdapter().getItemCount());
        SearchView search = searchBox(main);
        search.setIconified(false);
        search.setQuery("sl", false);
        settle();
        tap(grid, 0);
        Intent intent = next(main);
        // The chosen Playlist travels as the Serializable extra "item".
        assertEquals("Sleep", ((Playlist) intent.getSerializableExtra("item")).getName());
        SongByServerPlaylistActivity songs = start(SongByServerPlaylistActivity.class, intent);
        assertEquals("Sleep", songs.getTitle());
        assertEquals(Arrays.asList("River Home", "Sky Lantern", "Snow Light"), texts(top(songs)));
    }

    @Test
    public void searchShowsSongsArtistsAndAlbumsAndOpensEachKind() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        searchBox(main).setQuery("o", true);
        settle();
        View results = top(main);
        // Each section shows its total in parentheses.
        assertEquals("(10)", ((TextView) results.findViewById(R.id.tv_search_songs_tot)).getText());
        assertEquals("(5)", ((TextView) results.findViewById(R.id.tv_search_artist_tot)).getText());
        assertEquals("(9)", ((TextView) results.findViewById(R.id.tv_search_albums_tot)).getText());
        results.findViewById(R.id.tv_search_songs_all).performClick();
        settle();
        RecyclerView songs = top(main).findViewById(R.id.rv_albums);
        songs.scrollBy(0, 5000);
        settle();
        // Seventeen songs match "o" once paging ends; a new "rain" query resets the same list to
        // four.
        assertEquals(17, songs.getAdapter().getItemCount());
        searchBox(main).setQuery("rain", true);
        settle();
        assertEquals(4, songs.getAdapter().getItemCount());
        main.onBackPressed();
        settle();
        // Each row gives the header to click, the screen's title, a query, that screen's list id
        // and the count the query must reach.
        String[][] screens = {{"tv_search_artist", "Search artist", "a", "rv_cat", "12"}, {"tv_search_albums", "Search albums", "e", "rv_albums", "9"}};
        for (String[] screen : screens) {
            results.findViewById(main.getResources().getIdentifier(screen[0], "id", main.getPackageName())).performClick();
            settle();
            assertEquals(screen[1], main.getSupportActionBar().getTitle());
            // a new query pages on after one that reached its end
            searchBox(main).setQuery("rain", true);
            settle();
            ArrayList<Runnable> held = hold();
            searchBox(main).setQuery(screen[2], true);
            RecyclerView found = top(main).findViewById(main.getResources().getIdentifier(screen[3], "id", main.getPackageName()));
            // The held first page is answered offline, and the later scroll to the end must still
            // page on to the expected count.
            scrollOffline(found, held);
            found.scrollBy(0, 5000);
            settle();
            assertEquals(screen[4], String.valueOf(found.getAdapter().getItemCount()));
            main.onBackPressed();
            settle();
        }
        // the first page of "e" comes back after "open" was searched
        ArrayList<Runnable> requests = hold();
        results.findViewById(R.id.tv_search_albums).performClick();
        settle();
        // The held requests include the album screen's "e" search and this "open" search; once
        // they are answered, only the newer query's result may remain.
        searchBox(main).setQuery("open", true);
        for (Runnable request : requests) {
            request.run();
        }
        // The real executor returns before settle, so anything sent after this runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        settle();
        assertEquals(Arrays.asList("Open Road"), texts(top(main)));
    }

    @Test
    public void listScreensShowTheirPanelsForNoNetworkServerFailureNothingFoundAndRefusal() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The network goes before the Artist screen opens, so its panel shows the no-network
        // message.
        online(false);
        nav(main, R.id.nav_artist);
        assertEquals("No internet connection", ((TextView) top(main).findViewById(R.id.tv_empty_msg)).getText());
        online(true);
        // The retry with the server stopped shows the server error instead.
        server.stop();
        top(main).findViewById(R.id.btn_empty_try).performClick();
        settle();
        assertEquals("The server could not be reached", ((TextView) top(main).findViewById(R.id.tv_empty_msg)).getText());
        // A new server on a new port, with serverUrl updated, lets the retry load the artists.
        server = new server.ApiServer(0);
        AppState.serverUrl = server.url();
        top(main).findViewById(R.id.btn_empty_try).performClick();
        settle();
        // Artist row 8 has no albums, so its screen shows the nothing-found message.
        tap(list(main, R.id.rv_cat), 8);
        assertEquals("No albums found", ((TextView) top(main).findViewById(R.id.tv_empty_msg)).getText());
        // The /other path draws a refusal, shown as a dialog when the next screen loads.
        AppState.serverUrl = server.url().replace("/api", "/other");
        nav(main, R.id.nav_albums);
        ArrayList<String> dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.containsAll(Arrays.asList("Unauthorised access", "Access refused")));
    }
}
