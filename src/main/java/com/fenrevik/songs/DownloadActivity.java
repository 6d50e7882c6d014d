/*
 * Downloads screen: sets its title and shows a DownloadsFragment inside the SongsActivity frame.
 */
package com.fenrevik.songs;

import androidx.fragment.app.Fragment;

import app.music.fragments.DownloadsFragment;

public class DownloadActivity extends SongsActivity {
    @Override
    protected Fragment fragment() {
        setTitle(R.string.downloads);
        return new DownloadsFragment();
    }
}
