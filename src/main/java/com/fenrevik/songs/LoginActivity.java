/*
 * Login form: email and password go to the server's login method through FormActivity.send. On
 * success, the app is marked as logged in, the settings are saved and the screen closes.
 */
package com.fenrevik.songs;

import android.os.Bundle;
import android.text.InputType;

import com.fenrevik.utils.AppState;

/**
 * Logs in with email and password, checked by the server.
 */
public class LoginActivity extends FormActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.login);
        field1.setHint(R.string.email);
        field2.setHint(R.string.password);
        // Masks the password while it is typed.
        field2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void submit(String email, String password) {
        // Only method, email and password are filled. buildRequest drops the empty fields from the
        // URL, but page is still sent as 0.
        send(helper.buildRequest("login", 0, "", "", "", "", email, password, "", "", "", "", "", "", "", "", "", null), new Runnable() {
            @Override
            public void run() {
                AppState.isLogged = true;
                // Persists the logged-in flag so it survives restarts.
                helper.saveSettings();
                finish();
            }
        });
    }
}
