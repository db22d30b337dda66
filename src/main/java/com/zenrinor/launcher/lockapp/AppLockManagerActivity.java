/*
 * Hosts the app-lock settings screen. initViews creates a LockAppPresenterImpl and loads it, and
 * fragments reach it through getPresenter. Each onResume reads the lock mode from
 * LockAppRepository and shows AppLockEnableFragment for mode 1000 or AppLockSwitchFragment for any
 * other mode. onPause saves the presenter only when an app-lock password exists. In mode 1000,
 * back can show a one-time set-password dialog instead of leaving.
 */
package com.zenrinor.launcher.lockapp;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseActivity;
import com.zenrinor.launcher.lockapp.apps.LockAppRepository;
import com.zenrinor.launcher.lockapp.fragment.AppLockEnableFragment;
import com.zenrinor.launcher.lockapp.fragment.AppLockSwitchFragment;
import com.zenrinor.launcher.lockapp.picker.LockAppPresenter;
import com.zenrinor.launcher.lockapp.picker.LockAppPresenterImpl;
import com.zenrinor.launcher.preference.LauncherPreferences;

/**
 * Shows the enable fragment or the switch fragment depending on the current lock mode.
 */
public class AppLockManagerActivity extends BaseActivity {

    private Toolbar toolbar;

    private LockAppPresenter lockPresenter;
    private AppLockEnableFragment lockSettingsFragment;
    private AppLockSwitchFragment lockListFragment;
    /**
     * Refreshed in every onResume and read by onBackPressed.
     */
    private int lockMode;

    @Override
    protected int getLayoutId() {
        return R.layout.pref_app_lock_manager_activity_layout;
    }

    @Override
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.pref_lock_apps));
    }

    @Override
    public void readIntentExtras() {

    }

    @Override
    public void initViews() {
        lockPresenter = new LockAppPresenterImpl(this);
        lockPresenter.load();
    }

    public LockAppPresenter getPresenter() {
        return lockPresenter;
    }

    @Override
    public void onBackPressed() {
        // The tip preference is cleared as soon as the dialog appears, so this branch runs at most
        // once per stored flag.
        if (lockMode == 1000 && LauncherPreferences.getInstance().shouldShowSetPasswordTip()) {
            showSetPasswordDialog();
            LauncherPreferences.getInstance().setShowSetPasswordTip(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Kept so onDestroy and the home button can dismiss it; it stays null until
     * showSetPasswordDialog runs.
     */
    private AlertDialog dialog;

    private void showSetPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.app_lock_set_password_des);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                // Uses the dialog field, which builder.show() assigned, and finishes the activity
                // after dismissing it.
                if (dialog != null) {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        dialog = builder.show();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // A dialog still open when the activity is destroyed is dismissed, so its window does not
        // outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When no dialog has been shown, the dismiss and finish step is skipped and only the
            // default handling runs.
            if (dialog != null) {
                dialog.dismiss();
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Changes are not saved while no app-lock password is set.
        if (lockPresenter != null && !TextUtils.isEmpty(LauncherPreferences.getInstance().getAppLockPassword())) {
            lockPresenter.save();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lockMode = LockAppRepository.getInstance().getLockMode();
        FragmentTransaction transaction;
        // Both fragments are created once and reused. replace swaps in the one that fits the
        // current mode on every resume, and commitAllowingStateLoss lets the commit go through
        // even if the state was already saved.
        if (lockMode == 1000) {
            if (lockSettingsFragment == null) {
                lockSettingsFragment = new AppLockEnableFragment();
            }

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, lockSettingsFragment).commitAllowingStateLoss();
        } else {
            if (lockListFragment == null) {
                lockListFragment = new AppLockSwitchFragment();
            }

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, lockListFragment).commitAllowingStateLoss();
        }
    }

}
