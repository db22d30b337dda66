/*
 * Invisible step for notification clicks: forwards the intent's extras to the launcher activity
 * through NotificationUtils, then finishes at once.
 */
package com.zenrinor.launcher.notification.push;

import android.app.Activity;
import android.os.Bundle;

import com.zenrinor.launcher.ZenriNor;

public class NotificationReceiveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NotificationUtils.startActivity(getApplicationContext(), ZenriNor.class, getIntent().getExtras());
		finish();
		super.onCreate(savedInstanceState);
	}
}
