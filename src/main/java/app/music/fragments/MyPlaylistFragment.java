/*
 * Manages the playlists kept in LocalSongStore. A text field and button create a playlist by name
 * and re-read the list. A tap on a playlist opens a dialog of song sources, and the choice opens
 * SelectSongActivity with the playlist id and the source in extras. The adapter holds the
 * playlists field, which refresh empties and refills from the store.
 */
package app.music.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.PlaylistAdapter;
import app.music.item.Playlist;

import com.fenrevik.songs.R;
import com.fenrevik.songs.SelectSongActivity;
import com.fenrevik.utils.LocalSongStore;
import com.fenrevik.utils.RecyclerClickDetector;

import java.util.ArrayList;

/**
 * The user's playlists of device songs. A name makes a new one; a tap on one offers to add
 * songs from all songs, the recent ones or another playlist, or to remove some of its songs.
 */
public class MyPlaylistFragment extends Fragment {
    private LocalSongStore store;
    /**
     * Final and shared with the adapter; refresh changes its contents, never the object.
     */
    private final ArrayList<Playlist> playlists = new ArrayList<>();
    private PlaylistAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myplaylist, container, false);
        store = new LocalSongStore(getActivity());
        // The device songs are loaded up front, before any playlist list is shown or used.
        store.loadDeviceSongs();
        final EditText nameField = rootView.findViewById(R.id.et_playlist);
        RecyclerView recycler = rootView.findViewById(R.id.rv_playlist);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PlaylistAdapter(getActivity(), playlists);
        // The loading row is hidden at once, because this list always comes complete from the
        // store.
        adapter.hideFooter();
        recycler.setAdapter(adapter);
        rootView.findViewById(R.id.btn_playlist_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString().trim();
                // The name is trimmed first, so a name of only spaces counts as empty and only
                // shows a toast.
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.err_empty_field, Toast.LENGTH_SHORT).show();
                } else {
                    store.addPlaylist(name);
                    nameField.setText("");
                    // The list is re-read from the store, so the new playlist appears in the
                    // store's order.
                    refresh();
                }
            }
        });
        recycler.addOnItemTouchListener(new RecyclerClickDetector(getActivity(), new RecyclerClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The touch position indexes playlists directly, since this adapter is never
                // filtered.
                choose(playlists.get(position));
            }
        }));
        refresh();
        return rootView;
    }

    private void refresh() {
        playlists.clear();
        playlists.addAll(store.getPlaylists());
        // Clear and refill keep the adapter's list object, so this one notify redraws it.
        adapter.notifyDataSetChanged();
    }

    // where the playlist's songs come from, or "remove songs"
    private void choose(final Playlist playlist) {
        // The dialog lists two fixed sources, then every playlist, then remove. For example, 2
        // playlists give 5 choices: 0 all songs, 1 recent, 2 and 3 the playlists, and 4 remove.
        final String[] choices = new String[playlists.size() + 3];
        choices[0] = getString(R.string.all_songs);
        choices[1] = getString(R.string.recent);
        for (int i = 0; i < playlists.size(); i++) {
            // The tapped playlist is listed too, as a source for itself.
            choices[i + 2] = playlists.get(i).getName();
        }
        choices[choices.length - 1] = getString(R.string.remove);
        new AlertDialog.Builder(getActivity()).setTitle(playlist.getName()).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every choice carries the target playlist id as "pid"; the extras added below
                // tell SelectSongActivity where the songs come from.
                Intent intent = new Intent(getActivity(), SelectSongActivity.class).putExtra("pid", playlist.getId());
                if (which == 0) {
                    intent.putExtra("type", "all");
                } else if (which == 1) {
                    intent.putExtra("type", getString(R.string.recent));
                } else if (which == choices.length - 1) {
                    intent.putExtra("type", getString(R.string.edit));
                    intent.putExtra("array", store.getPlaylistSongs(playlist.getId(), false));
                } else {
                    intent.putExtra("type", getString(R.string.playlist));
                    // which - 2 undoes the offset of the two fixed choices; in the example above,
                    // choice 3 gives playlists.get(1).
                    intent.putExtra("play_id", playlists.get(which - 2).getId());
                }
                startActivity(intent);
            }
        }).show();
    }
}
