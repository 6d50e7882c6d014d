/*
 * Base for simple form screens. onCreate inflates the shared layout, and the submit button checks
 * the fields before calling the subclass's submit. Subclasses hide the fields they do not use, and
 * hidden fields are exempt from the empty check. send runs a request through DataTask, then either
 * runs the caller's completion step or shows an error toast.
 */
package com.fenrevik.songs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.music.asynctask.DataTask;
import app.music.listener.ConfigCallback;

import com.fenrevik.utils.ApiRequester;

/**
 * A screen of up to two fields and a button, with a toolbar and a back arrow. An empty field is
 * refused; submit gets the fields' text.
 */
public abstract class FormActivity extends AppCompatActivity {
    protected EditText field1, field2;
    protected TextView info;
    protected ApiRequester helper;

    /**
     * Receives the trimmed text of both fields, hidden ones included, which a subclass may ignore.
     */
    protected abstract void submit(String first, String second);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper = new ApiRequester(this);
        field1 = findViewById(R.id.et_field1);
        field2 = findViewById(R.id.et_field2);
        info = findViewById(R.id.tv_info);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String first = field1.getText().toString().trim(), second = field2.getText().toString().trim();
                // Only visible fields must be filled, so a form with one visible field passes with
                // the other empty; SettingActivity relies on this by hiding field2.
                if ((field1.getVisibility() == View.VISIBLE && first.isEmpty()) || (field2.getVisibility() == View.VISIBLE && second.isEmpty())) {
                    Toast.makeText(FormActivity.this, R.string.err_empty_field, Toast.LENGTH_SHORT).show();
                } else {
                    submit(first, second);
                }
            }
        });
    }

    // sends a request; on the server's success done runs, else its message shows
    protected void send(String request, final Runnable done) {
        // DataTask reports through ConfigCallback; onStart is left empty because these forms show
        // no progress.
        new DataTask(new ConfigCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message) {
                // Only a success value of exactly "1" counts; any other value, including an empty
                // one, is a failure.
                if (success.equals("1")) {
                    done.run();
                } else {
                    // When result is "1" the server's own message is shown; otherwise the generic
                    // server error string is shown.
                    Toast.makeText(FormActivity.this, result.equals("1") ? message : getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, request).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow only closes the form, returning to the screen beneath it.
        finish();
        return true;
    }
}
