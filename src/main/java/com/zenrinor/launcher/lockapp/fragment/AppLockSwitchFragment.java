/*
 * Shows the app list with its master lock switch through AppLockSwitchAdapter and offers
 * change-password and security-settings menu actions. On every resume it checks usage access. If
 * access is missing it shows PermissionGuideDialog at step 2; if access is present and lock is
 * enabled, it starts the detect service's polling. The presenter comes from the host
 * AppLockManagerActivity and is released in onDestroy.
 */
package com.zenrinor.launcher.lockapp.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.lockapp.AppLockSetPasswordActivity;
import com.zenrinor.launcher.lockapp.SecuritySettingActivity;
import com.zenrinor.launcher.lockapp.adapter.AppLockSwitchAdapter;
import com.zenrinor.launcher.lockapp.picker.LockAppPresenter;
import com.zenrinor.launcher.lockapp.service.AppLockDetectService;
import com.zenrinor.launcher.lockapp.service.ForegroundAppDetector;
import com.zenrinor.launcher.preference.LauncherPreferences;

public class AppLockSwitchFragment extends BaseFragment implements View.OnClickListener {

    private LockAppPresenter lockManager;
    private AppLockSwitchAdapter switchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an AppLockManagerActivity host. setHasOptionsMenu makes the framework call
        // onCreateOptionsMenu and onOptionsItemSelected for this fragment.
        lockManager = ((AppLockManagerActivity) getActivity()).getPresenter();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.app_lock_activity_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lock_app_switch_fragment_layout, null);
        setupRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter obtained from the host once this fragment is destroyed.
        lockManager.release();
    }

    private void showPermissionGuide() {
        PermissionGuideDialog dialog = new PermissionGuideDialog();
        // Step 2 makes the dialog's first back press only show a toast. Being non-cancelable, the
        // dialog is not dismissed by back or an outside touch, and back is handled by its own
        // override.
        dialog.setGuideStep(2);
        dialog.show(((AppLockManagerActivity) getActivity()).getSupportFragmentManager().beginTransaction(), "guide open permission");
        dialog.setCancelable(false);
    }

    private void setupRecyclerView(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        switchAdapter = new AppLockSwitchAdapter((AppLockManagerActivity) getActivity(), lockManager);
        recyclerView.setAdapter(switchAdapter);
    }

    /**
     * Below Lollipop there is no usage access permission, so this returns true. On Lollipop and
     * later it returns the real check only when some activity can handle the usage access settings
     * intent.
     */
    private Boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean canGoUsageSetting = LauncherUtils.isIntentAvailable(getActivity(), new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            if (canGoUsageSetting) {
                return ForegroundAppDetector.hasUsageAccess(getActivity());
            } else {
                // Without a usage access settings screen the permission cannot be requested
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so returning from the settings screen with access still
        // denied shows the guide again.
        if (!hasUsageAccess()) {
            showPermissionGuide();
        } else {
            if (LauncherPreferences.getInstance().isAppLockEnabled()) {
                // Polling is restarted on resume only when access is confirmed and the stored
                // preference says lock is on.
                AppLockDetectService.getInstance().startPolling();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String eventAction;
        switch (item.getItemId()) {
            case R.id.action_change_password:
                // The "action"="change" extra opens the password screen for changing the existing
                // password.
                Intent changePassword = new Intent(getActivity(), AppLockSetPasswordActivity.class);
                changePassword.putExtra("action", "change");
                startActivity(changePassword);
                eventAction = "motify_password";
                AnalyticsTracker.logEvent("lock_apps", eventAction);
                break;
            case R.id.security_settings:
                Intent securitySettings = new Intent(getActivity(), SecuritySettingActivity.class);
                startActivity(securitySettings);
                eventAction = "set_password_question";
                AnalyticsTracker.logEvent("lock_apps", eventAction);
                break;
        }
        // The base Fragment implementation returns false, so handled items are still reported as
        // not consumed.
        return super.onOptionsItemSelected(item);
    }
}
