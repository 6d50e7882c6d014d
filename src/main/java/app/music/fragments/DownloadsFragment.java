/*
 * Lists the files in the app's external downloads folder as songs through AllSongsFragment's local
 * path, so the server is never asked. The static folder method gives other code the same location.
 */
package app.music.fragments;

import android.content.Context;
import android.os.Environment;

import app.albums.AllSongsFragment;
import app.music.item.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The songs saved by the player's download button: the files of the download folder.
 */
public class DownloadsFragment extends AllSongsFragment {
    public static File folder(Context context) {
        // The app's own downloads folder on external storage.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    protected ArrayList<Song> localSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        // listFiles gives null when the path is not a readable folder; that case yields an empty
        // list, which shows the "no songs" panel.
        File[] files = folder(getActivity()).listFiles();
        if (files != null) {
            // Files sort by their path, so the list is in name order.
            Arrays.sort(files);
            for (File file : files) {
                // The title is the file name with a trailing ".mp3" removed; for example,
                // "track.mp3" becomes "track".
                songs.add(new Song(file.getName(), file.getName().replaceFirst("\\.mp3$", ""), file.getPath()));
            }
        }
        // Always a list, never null, so load() shows it whole and stops paging.
        return songs;
    }
}
