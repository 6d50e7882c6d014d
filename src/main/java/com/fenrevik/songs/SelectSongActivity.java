/*
 * Lets the user tick songs from a list and then adds them to a playlist or removes them, depending
 * on the "type" intent extra. onCreate reads the extras, fills the songs list from one of four
 * sources, and builds a SongSelectAdapter whose click callback refreshes the selected count in the
 * toolbar. Tapping the add label sends each selected song to LocalSongStore and closes the screen.
 * The select-all checkbox in the options menu toggles every item through the same adapter.
 * updateEmptyState swaps the list for a view with shortcuts to downloads and offline music when
 * there are no songs.
 */
package com.fenrevik.songs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.SongSelectAdapter;
import app.music.listener.ItemClickListener;
import app.music.item.Song;

import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.AppState;
import com.fenrevik.utils.LocalSongStore;

import ext.app.context.locale.LocaleHelper;

import java.util.ArrayList;

public class SelectSongActivity extends AppCompatActivity {
    /**
     * Read from the "play_id" extra only when the type is the playlist string, and used as the
     * source whose songs are listed.
     */
    String selectedPlaylistId = "";
    FrameLayout emptyContainer;
    Toolbar toolbar;
    SongSelectAdapter adapter;
    ArrayList<Song> songs;
    RecyclerView songList;
    TextView addLabel;
    CheckBox selectAllCheckBox;
    /**
     * Comes from the "pid" extra and is the target playlist that selected songs are added to,
     * which can differ from selectedPlaylistId.
     */
    String playlistId = "";
    /**
     * Compared with the recent, playlist and edit string resources; any other value lists every
     * song in AppState.allSongs.
     */
    String selectType = "";
    LocalSongStore songRepository;
    ApiRequester windowStyler;

    // Shows the song list, or an empty-state view with shortcuts when there are no songs
    private void updateEmptyState() {
        int songCount = songs.size();
        if (songCount > 0) {
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);


            // Clears any earlier empty layout so that each call leaves exactly one inflated copy
            // in the container.
            emptyContainer.removeAllViews();
            LayoutInflater ll = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and attached by hand at the end of this branch.
            View layout = ll.inflate(R.layout.layout_err_nodata, null);
            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            // The retry button is hidden, so only the downloads and music library shortcuts stay
            // available.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            layout.findViewById(R.id.btn_empty_downloads).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dm = new Intent(SelectSongActivity.this, DownloadActivity.class);
                            startActivity(dm);
                        }
                    });
            layout.findViewById(R.id.btn_empty_music_lib).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent om = new Intent(SelectSongActivity.this, OfflineMusicActivity.class);
                            startActivity(om);
                        }
                    });
            emptyContainer.addView(layout);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here applies the locale before any resources or strings are
        // read.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        playlistId = getIntent().getStringExtra("pid");
        selectType = getIntent().getStringExtra("type");
        if (selectType.equals(getString(R.string.playlist))) {
            selectedPlaylistId = getIntent().getStringExtra("play_id");
        }
        songRepository = new LocalSongStore(this);
        windowStyler = new ApiRequester(this);
        windowStyler.setupWindow(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_select);
        // Starts at "0 selected" because nothing is ticked yet; the item click and select-all
        // handlers rewrite it with the adapter's count.
        toolbar.setTitle("0 " + getString(R.string.selected));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addLabel = (TextView) findViewById(R.id.tv_select_add);
        addLabel.setTypeface(addLabel.getTypeface(), Typeface.BOLD);
        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);
        songs = new ArrayList<>();
        // The source of the selectable songs depends on the requested type
        if (selectType.equals(getString(R.string.recent))) {
            songs.addAll(songRepository.getRecentSongs(false, AppState.recentSongs));
        } else if (selectType.equals(getString(R.string.playlist))) {
            songs.addAll(songRepository.getPlaylistSongs(selectedPlaylistId, false));
        } else if (selectType.equals(getString(R.string.edit))) {
            // In edit mode the songs come serialized in the "array" extra, and the action label
            // changes to remove because the commit step removes instead of adding.
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("array"));
            addLabel.setText(getString(R.string.remove));
        } else {
            songs.addAll(AppState.allSongs);
        }
        songList = (RecyclerView) findViewById(R.id.rv_select);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        songList.setLayoutManager(manager);
        songList.setItemAnimator(new DefaultItemAnimator());
        // Fixed size lets the RecyclerView skip relayout of itself when items change, since its
        // own size does not depend on the content.
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        adapter = new SongSelectAdapter(
                this,
                songs,
                new ItemClickListener() {
                    @Override
                    public void onEmpty() {

                    }

                    @Override
                    public void onItemClick(int position) {
                        // The count is read back from the adapter after each click, so ticking
                        // three songs shows "3 selected".
                        getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
                    }
                });
        addLabel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Song> selectedSong = adapter.getSelectedSongs();
                        int count = selectedSong.size();
                        // With nothing selected a toast asks the user to pick a song and the
                        // screen stays open.
                        if (count > 0) {
                            for (int i = 0; i < selectedSong.size(); i++) {
                                // In edit mode a song is removed by its id alone and playlistId is
                                // not passed; in every other mode it is added to playlistId.
                                if (!selectType.equals(getString(R.string.edit))) {
                                    songRepository.addSongToPlaylist(
                                            selectedSong.get(i),
                                            playlistId,
                                            false);
                                } else {
                                    songRepository.removeSongFromPlaylist(
                                            selectedSong.get(i).getId(),
                                            false);
                                }
                            }
                            // Closes the screen only after every selected song has been handled.
                            finish();
                        } else {
                            Toast.makeText(
                                             SelectSongActivity.this,
                                             getString(R.string.select_song),
                                             Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        // The adapter is attached after the add handler is wired, and the empty state is checked
        // only once the songs list has been filled.
        songList.setAdapter(adapter);
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkbox, menu);
        // The checkbox is the menu item's action view, so it exists only after the menu has been
        // inflated.
        selectAllCheckBox = (CheckBox) menu.findItem(R.id.menu_cb).getActionView();
        selectAllCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Applying select-all first ensures the title's count reflects the new
                        // state of every item.
                        adapter.setSelectAll(isChecked);
                        getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts like the back button, and the item is still passed to the
            // superclass afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
