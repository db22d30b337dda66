/*
 * Button that opens the system Settings screen on click and records an analytics event for it.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherUtils;

/**
 * 更多setting控件
 */
public class MoreSettingView extends ImageButton implements View.OnClickListener {

	public MoreSettingView(Context context) {
		this(context, null);
	}

	public MoreSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		// NEW_TASK is required for starting an activity from a non-Activity context, so the launch
		// works whatever context the view holds.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LauncherUtils.startActivitySafely(getContext(), intent);
		AnalyticsTracker.trackEvent("custom_widget", "switcher", "switcher_more");
	}
}
