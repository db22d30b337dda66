/*
 * Shows the list of lockable apps through AppLockAdapter together with an enable-protection
 * button. The presenter comes from the hosting AppLockManagerActivity. Pressing the button opens
 * AppLockSetPasswordActivity in "set" mode and logs the step.
 */
package com.zenrinor.launcher.lockapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.lockapp.AppLockSetPasswordActivity;
import com.zenrinor.launcher.lockapp.adapter.AppLockAdapter;
import com.zenrinor.launcher.lockapp.picker.LockAppPresenter;

public class AppLockEnableFragment extends BaseFragment implements View.OnClickListener {

    private LockAppPresenter lockManager;
    private AppLockAdapter appListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be an AppLockManagerActivity or the cast throws. The presenter is fetched
        // in onCreate, which runs before onCreateView hands it to the adapter.
        lockManager = ((AppLockManagerActivity) getActivity()).getPresenter();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the layout's root are not applied
        // against the container.
        View rootView = inflater.inflate(R.layout.lock_app_enable_protection_fragment_layout, null);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setupViews(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter shares this fragment's presenter, so item toggles go to the same presenter
        // the activity holds.
        appListAdapter = new AppLockAdapter((AppLockManagerActivity) getActivity(), lockManager);
        recyclerView.setAdapter(appListAdapter);
        rootView.findViewById(R.id.btn_enable_protection).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String eventAction;
        switch (v.getId()) {
            case R.id.btn_enable_protection:
                // The extras "action"="set" and "from"="button" are passed to the password screen.
                Intent intent = new Intent(getActivity(), AppLockSetPasswordActivity.class);
                intent.putExtra("action", "set");
                intent.putExtra("from", "button");
                startActivity(intent);
                eventAction = "set_password";
                // Logs "set_password" under the "lock_apps" category.
                AnalyticsTracker.logEvent("lock_apps", eventAction);
                break;
        }

    }
}
