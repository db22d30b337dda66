/*
 * Shows a text box and a send button. On send, the trimmed text and a fixed subject go into a
 * mailto intent whose address comes from resources, and the screen closes only once that intent is
 * started. The toolbar's up arrow also closes the screen.
 */
package com.zenrinor.launcher.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;

/**
 * The feedback screen (from About and Rate us): the text written is sent as a mail to the
 * launcher's feedback address by the mail app the user picks; an empty text is not sent.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.settings_feedback);
        final EditText text = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means text made only of spaces counts as empty and shows the
                // toast instead.
                String feedback = text.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)) {
                    Toast.makeText(FeedbackActivity.this, R.string.settings_feedback_empty,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // ACTION_SENDTO with a mailto URI offers only apps that handle mail addresses.
                Intent mail = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + getString(R.string.settings_feedback_address)));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject));
                mail.putExtra(Intent.EXTRA_TEXT, feedback);
                // When the call returns false, the screen stays open and keeps the text, so the
                // user can try again.
                if (LauncherUtils.startActivitySafely(FeedbackActivity.this, mail)) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen and claims the event; any other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
