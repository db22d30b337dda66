/*
 * Shows and toggles mobile data through the shared DataRoamController. The selected state reflects
 * whether data is on; it is read once at construction and then pushed by the controller while the
 * view is attached. A click asks the controller to toggle and records an analytics event whether
 * or not a SIM allows the toggle. Attach and detach add and remove the view as a listener, so they
 * must stay paired.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analyticsutil.AnalyticsTracker;

public class DataRoamView extends ImageButton implements View.OnClickListener,
        DataRoamController.OnDataStateChangeListener {

    public DataRoamView(Context context) {
        this(context, null);
    }

    public DataRoamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        initConnectivityManager();
    }

    private void initConnectivityManager() {
        boolean enabled = DataRoamController.getInstance(getContext()).getMobileDataState();
        setSelected(enabled);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataRoamController.getInstance(getContext()).addOnDataStateChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        DataRoamController.getInstance(getContext()).changeDataEnabledState(getContext());
        AnalyticsTracker.trackEvent("custom_widget", "switcher", "switcher_data");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataRoamController.getInstance(getContext()).removeOnDataStateChangeListener(this);
    }

    @Override
    public void onDataStateChanged(boolean dataRoamState) {
        setSelected(dataRoamState);
    }

}
