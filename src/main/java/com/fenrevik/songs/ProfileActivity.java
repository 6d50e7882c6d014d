/*
 * Profile screen: reuses the form layout with every input hidden and sends the profile request as
 * soon as it opens, showing the stored user's details on success.
 */
package com.fenrevik.songs;

import android.os.Bundle;
import android.view.View;

import com.fenrevik.utils.AppState;

/**
 * The logged-in user's details, from the server.
 */
public class ProfileActivity extends FormActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.profile);
        field1.setVisibility(View.GONE);
        field2.setVisibility(View.GONE);
        findViewById(R.id.btn_submit).setVisibility(View.GONE);
        // Sends the request at once, since there is no button to press.
        submit("", "");
    }

    @Override
    protected void submit(String first, String second) {
        // Sends only the method, the page and the stored user id as user_id. On success, the text
        // shown comes from AppState.userInfo.
        send(helper.buildRequest("profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", AppState.userInfo.getUserId(), "", null), new Runnable() {
            @Override
            public void run() {
                info.setText(AppState.userInfo.toString());
            }
        });
    }
}
