/*
 * Hosts a SecuritySettingFragment in R.id.content under a toolbar titled for security settings.
 * Back presses get one reminder while the fragment's answer field is empty. Because onResume
 * attaches the fragment, passwordFragment is null until then and back acts normally.
 */
package com.zenrinor.launcher.lockapp;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseActivity;
import com.zenrinor.launcher.lockapp.fragment.SecuritySettingFragment;

public class SecuritySettingActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Held per instance and not stored, so a new activity instance prompts again.
     */
    private boolean shouldPromptOnBack = true;
    private SecuritySettingFragment passwordFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.pref_app_lock_manager_activity_layout;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.app_lock_security_settings));
    }

    @Override
    public void readIntentExtras() {
    }

    @Override
    public void onRelease() {
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBackPressed() {
        // The reminder fires only while the answer text is empty and no reminder has shown yet;
        // the next back press leaves the screen.
        if (passwordFragment != null && TextUtils.isEmpty(passwordFragment.getAnswerInput().getText().toString())
                && shouldPromptOnBack) {
            passwordFragment.showReminderDialog();
            shouldPromptOnBack = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is created once, and this field points at it, also after a recreation.
        if (passwordFragment == null) {
            // A fragment the manager already holds in the container is reused before a new one is
            // made, so the container never gets a second copy.
            passwordFragment = (SecuritySettingFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        if (passwordFragment == null) {
            passwordFragment = new SecuritySettingFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content,
                    passwordFragment).commit();
        }
    }
}
