/*
 * Drives the app's screens by clicks under Robolectric, then checks views, toasts, the static
 * AppState queue, PlayerService.player and LocalSongStore. Robolectric only records the services
 * an activity starts, so hostMedia makes one PlayerService and serve() hands it the recorded
 * intents. serve must therefore run after any click that plays, pauses or stops. Each playable url
 * gets a 10-second ShadowMediaPlayer entry, so idling the main looper for ten seconds ends a song.
 */
package com.fenrevik.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import app.music.fragments.DownloadsFragment;
import app.music.item.Song;

import com.fenrevik.utils.AppState;
import com.fenrevik.utils.LocalSongStore;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class UserMusicTest extends AppTest {
    /**
     * Made fresh before each test and fed every recorded intent. The checks read the static
     * PlayerService.player instead.
     */
    private PlayerService service;

    // the device's songs, as the host's media store gives them
    public static class Media extends ContentProvider {
        /**
         * Gives the same two rows for any uri, selection or order. Values go in by position, so
         * they line up only with three requested columns: id, name and path. MatrixCursor.addRow
         * throws IllegalArgumentException for any other column count.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            rows.addRow(new Object[]{"71", "Home Tape", "/sdcard/Music/home.mp3"});
            rows.addRow(new Object[]{"72", "Voice Memo", "/sdcard/Music/memo.mp3"});
            return rows;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Before
    public void hostMedia() {
        service = Robolectric.setupService(PlayerService.class);
        String media = server.url().replace("/api", "/media/");
        // Ids above 30 get no entry, and ShadowMediaPlayer rejects a data source it has no entry
        // for. MediaInfo(10000, 0) means 10000 ms long with no preparation delay.
        for (int id = 1; id <= 30; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + id + ".wav"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        for (String file : new String[]{"/sdcard/Music/home.mp3", "/sdcard/Music/memo.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // The media store's authority is "media", so its queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    private static List<String> names(List<Song> songs) {
        return songs.stream().map(Song::getName).collect(Collectors.toList());
    }

    // the system hands the started services' intents to PlayerService
    private void serve(Activity activity) throws Exception {
        // getNextStartedService removes what it returns, so the loop stops once the queue is empty
        // and never hands an intent over twice.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
        settle();
    }

    private static String panelSong(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_panel_song)).getText().toString();
    }

    /**
     * findViewByPosition gives null for a row that is not laid out, so position must be on screen
     * or the click throws NullPointerException.
     */
    private MainActivity playAllSongsFrom(int position) throws Exception {
        MainActivity main = start(MainActivity.class, null);
        serve(main);
        nav(main, R.id.nav_allsongs);
        ((RecyclerView) top(main).findViewById(R.id.rv_albums)).getLayoutManager().findViewByPosition(position).performClick();
        serve(main);
        return main;
    }

    @Test
    public void aTappedSongPlaysPausesGoesOnAndIsRecordedAsRecent() throws Exception {
        MainActivity main = playAllSongsFrom(1);
        assertTrue(PlayerService.player.isPlaying());
        assertEquals("River Home", panelSong(main));
        main.findViewById(R.id.btn_panel_play).performClick();
        serve(main);
        assertFalse(PlayerService.player.isPlaying());
        assertEquals("Play", ((TextView) main.findViewById(R.id.btn_panel_play)).getText());
        main.findViewById(R.id.btn_panel_play).performClick();
        serve(main);
        // Each song lasts 10000 ms, so ten seconds let River Home (row 1) finish and the service
        // move on to row 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Light Dream", panelSong(main));
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        ((View) main.findViewById(R.id.tv_panel_song).getParent().getParent()).performClick();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        main.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Newest first: after the second ten seconds Light Dream ended too, so Open Window (row 3)
        // heads the list.
        assertEquals(Arrays.asList("Open Window", "Light Dream", "River Home"), names(new LocalSongStore(main).getRecentSongs(true, "3")));
        MainActivity again = start(MainActivity.class, null);
        assertTrue(texts(again.findViewById(R.id.ll_recent)).contains("Open Window"));
    }

    @Test
    public void closingStopsTheServiceOnlyWhenNothingPlays() throws Exception {
        MainActivity main = playAllSongsFrom(0);
        // A second MainActivity goes through its whole lifecycle while music plays. serve has
        // already emptied the queue, so null means neither its setup nor its teardown started a
        // service.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Pauses, so the next teardown finds nothing playing.
        main.findViewById(R.id.btn_panel_play).performClick();
        serve(main);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals("action.ACTION_STOP", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void theQueueWrapsFromTheLastSongToTheFirst() throws Exception {
        // AppState is static, so this queue and position are what the service reads. Both paths
        // have entries from hostMedia.
        AppState.playQueue.addAll(Arrays.asList(new Song("1", "One", "/sdcard/Music/home.mp3"), new Song("2", "Two", "/sdcard/Music/memo.mp3")));
        AppState.queuePosition = 1;
        // Position 1 is the last of two, so when its 10000 ms are up the queue wraps to 0 instead
        // of stopping.
        service.onStartCommand(new Intent("action.ACTION_PLAY"), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, AppState.queuePosition);
        assertTrue(PlayerService.player.isPlaying());
    }

    @Test
    public void favouriteToggleAddsAndRemovesTheCurrentSong() throws Exception {
        MainActivity main = playAllSongsFrom(2);
        main.findViewById(R.id.cb_panel_favourite).performClick();
        nav(main, R.id.nav_favourite);
        assertEquals(Arrays.asList("Light Dream"), texts(top(main)));
        main.findViewById(R.id.cb_panel_favourite).performClick();
        // Favourites is opened again so the check reads the screen built after the removal.
        nav(main, R.id.nav_favourite);
        assertTrue(texts(top(main)).contains("No songs found"));
    }

    @Test
    public void downloadsAskForStorageThenListWhatTheButtonSaved() throws Exception {
        MainActivity main = playAllSongsFrom(0);
        nav(main, R.id.nav_downloads);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric shows no permission dialog, so the refusal is delivered by hand.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Without storage permission downloads cannot be used", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_panel_download).performClick();
        // The save does not finish within the click. settle repeats until the denial toast is
        // replaced, at most 50 times, so a save that never ends fails below instead of hanging.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast().startsWith("Without"); i++) {
            settle();
        }
        assertEquals("Saved to downloads", ShadowToast.getTextOfLatestToast());
        // 8044 bytes is the server's one-second WAV: a 44-byte header plus 8000 one-byte samples,
        // saved under the song's name.
        assertEquals(8044, new File(DownloadsFragment.folder(main), "Evening Sky.mp3").length());
        nav(main, R.id.nav_downloads);
        assertEquals("Downloads", main.getSupportActionBar().getTitle());
        RecyclerView list = top(main).findViewById(R.id.rv_albums);
        list.getLayoutManager().findViewByPosition(0).performClick();
        assertTrue(AppState.playQueue.get(AppState.queuePosition).getUrl().endsWith("Evening Sky.mp3"));
        DownloadActivity downloads = start(DownloadActivity.class, null);
        assertEquals(Arrays.asList("Evening Sky"), texts(top(downloads)));
    }

    @Test
    public void theMusicLibraryListsTheDeviceSongsAndPlaysThem() throws Exception {
        OfflineMusicActivity library = start(OfflineMusicActivity.class, null);
        assertEquals("Music library", library.getTitle());
        assertEquals(Arrays.asList("Home Tape", "Voice Memo"), texts(top(library)));
        ((RecyclerView) top(library).findViewById(R.id.rv_albums)).getLayoutManager().findViewByPosition(1).performClick();
        // Row 1 is Voice Memo, the second Media row.
        serve(library);
        assertEquals("/sdcard/Music/memo.mp3", AppState.playQueue.get(AppState.queuePosition).getUrl());
        assertTrue(PlayerService.player.isPlaying());
        assertEquals("Voice Memo", new LocalSongStore(library).getRecentSongs(false, "5").get(0).getName());
    }

    @Test
    public void myPlaylistsAreMadeFilledAndEmptiedThroughSelectSong() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        nav(main, R.id.nav_myplaylist);
        View screen = top(main);
        screen.findViewById(R.id.btn_playlist_add).performClick();
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_playlist)).setText("Car");
        screen.findViewById(R.id.btn_playlist_add).performClick();
        // Runs before choose so the new playlist Car is in row 0 when it is tapped.
        settle();
        SelectSongActivity select = start(SelectSongActivity.class, choose(main, screen, 0));
        assertEquals("all", select.getIntent().getStringExtra("type"));
        select.findViewById(R.id.tv_select_add).performClick();
        assertEquals("Select a song first", ShadowToast.getTextOfLatestToast());
        // Row 1 of the all list is Voice Memo, which the check below finds as the first song of
        // playlist "1".
        tap(select.findViewById(R.id.rv_select), 1);
        assertEquals("1 selected", select.getSupportActionBar().getTitle());
        select.findViewById(R.id.tv_select_add).performClick();
        assertTrue(select.isFinishing());
        LocalSongStore store = new LocalSongStore(main);
        assertEquals("Voice Memo", store.getPlaylistSongs("1", false).get(0).getName());
        // Source 3 opens remove mode. Checking the toolbar checkbox then selects every listed
        // song, one here because the playlist holds only Voice Memo.
        SelectSongActivity edit = start(SelectSongActivity.class, choose(main, screen, 3));
        assertEquals("Remove", ((TextView) edit.findViewById(R.id.tv_select_add)).getText());
        ((CheckBox) ((Toolbar) edit.findViewById(R.id.toolbar_select)).getMenu().findItem(R.id.menu_cb).getActionView()).setChecked(true);
        assertEquals("1 selected", edit.getSupportActionBar().getTitle());
        edit.findViewById(R.id.tv_select_add).performClick();
        assertTrue(store.getPlaylistSongs("1", false).isEmpty());
        // Source 1 lists nothing in this test, so the empty view shows.
        SelectSongActivity recent = start(SelectSongActivity.class, choose(main, screen, 1));
        assertTrue(texts(recent.findViewById(R.id.fl_empty)).contains("No songs found"));
    }

    // a playlist tapped, and one of the song sources it offers
    private static Intent choose(MainActivity main, View screen, int source) throws Exception {
        tap(screen.findViewById(R.id.rv_playlist), 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.select_dialog_listview)).performItemClick(null, source, 0);
        return next(main);
    }
}
