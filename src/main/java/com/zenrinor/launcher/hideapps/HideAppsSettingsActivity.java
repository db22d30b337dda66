/*
 * Settings screen for password protection of the hidden apps. Tapping the switch row toggles the
 * stored enabled flag when a password exists; otherwise it opens SetPasswordActivity to set one.
 * The set-password row opens the same activity to change the password. The password row, its label
 * and its arrow are enabled only while the switch is on, both when the switch changes and on every
 * resume.
 */
package com.zenrinor.launcher.hideapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.util.LayoutUtils;

public class HideAppsSettingsActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Toolbar toolbar;
    private SwitchCompat passwordSwitch;
    private LinearLayout setPasswordRow;
    private EnableTextView changePasswordView;
    private PressedImageView goButton;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.password_switch: {
                // The row, its EnableTextView label, which recolours itself, and the go button
                // follow the switch.
                setPasswordRow.setEnabled(isChecked);
                changePasswordView.setEnabled(isChecked);
                goButton.setEnabled(isChecked);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_password_switch: {
                // Without a stored password, the user has to set one first
                if (!TextUtils.isEmpty(LauncherPreferences.getInstance().getHideAppsPassword())) {
                    // Flipping the switch in code runs onCheckedChanged; the new state is then
                    // saved.
                    passwordSwitch.setChecked(!passwordSwitch.isChecked());
                    LauncherPreferences.getInstance().setHideAppsPasswordEnabled(passwordSwitch.isChecked());
                } else {
                    Intent intent = new Intent(HideAppsSettingsActivity.this, SetPasswordActivity.class);
                    // Passes action "set"; the password row below passes "change" to the same
                    // activity.
                    intent.putExtra("action", "set");
                    startActivity(intent);
                }
                break;
            }

            case R.id.ll_set_password: {
                Intent intent = new Intent(HideAppsSettingsActivity.this, SetPasswordActivity.class);
                intent.putExtra("action", "change");
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_tools_hide_app_settings_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.pref_tools_hide_app_settings));

        findViewById(R.id.ll_password_switch).setOnClickListener(this);
        setPasswordRow = (LinearLayout) findViewById(R.id.ll_set_password);
        changePasswordView = (EnableTextView) findViewById(R.id.change_password);
        goButton = (PressedImageView) findViewById(R.id.btn_go);
        setPasswordRow.setOnClickListener(this);
        passwordSwitch = (SwitchCompat) findViewById(R.id.password_switch);
        passwordSwitch.setOnCheckedChangeListener(this);
        LayoutUtils.applyFonts((ViewGroup) findViewById(R.id.root_view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the switch from preferences on each resume. setChecked fires onCheckedChanged
        // only when the value changes, so the enabling below is repeated here explicitly.
        passwordSwitch.setChecked(LauncherPreferences.getInstance().isHideAppsPasswordEnabled());
        setPasswordRow.setEnabled(passwordSwitch.isChecked());
        changePasswordView.setEnabled(passwordSwitch.isChecked());
        goButton.setEnabled(passwordSwitch.isChecked());
    }
}
