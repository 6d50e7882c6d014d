/*
 * Suggestion form: a required title and text are sent with the user and device ids. On success a
 * confirmation shows and the screen closes.
 */
package com.fenrevik.songs;

import android.os.Bundle;
import android.widget.Toast;

import com.fenrevik.utils.AppState;

/**
 * Sends the user's suggestion, a title and a text, to the server.
 */
public class SuggestionActivity extends FormActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.suggest);
        field1.setHint(R.string.title);
        field2.setHint(R.string.suggestion);
    }

    @Override
    protected void submit(String title, String text) {
        // Title and text fill the title and message parameters. user_id and device_id come from
        // AppState, and an empty user id is left out of the URL.
        send(helper.buildRequest("suggestion", 0, "", "", "", "", "", "", "", "", title, text, "", "", "", AppState.userInfo.getUserId(), AppState.deviceInfo.getId(), null), new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SuggestionActivity.this, R.string.suggestion_sent, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
