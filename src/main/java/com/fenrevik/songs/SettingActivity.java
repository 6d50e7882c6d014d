/*
 * Settings form with one number field for the recent-songs count. submit normalizes the number,
 * stores it in AppState and saves it through ApiRequester.
 */
package com.fenrevik.songs;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.fenrevik.utils.AppState;

/**
 * The user's settings: how many recent songs are listed. They are kept for the next start.
 */
public class SettingActivity extends FormActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        info.setText(R.string.recent_songs);
        field1.setInputType(InputType.TYPE_CLASS_NUMBER);
        // nine digits at most, so that the number always parses
        field1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        // Shows the current value, which AppState holds as a string.
        field1.setText(AppState.recentSongs);
        field2.setVisibility(View.GONE);
    }

    @Override
    protected void submit(String recentSongs, String unused) {
        // Parsing and printing again drops leading zeros: "007" is stored as "7".
        AppState.recentSongs = String.valueOf(Integer.parseInt(recentSongs));
        // Saved at once so the value persists across restarts.
        helper.saveSettings();
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
