/*
 * Handles notification clicks delivered as broadcasts: brings up the launcher activity, then hands
 * the intent to the shared click handling.
 */
package com.zenrinor.launcher.notification.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrinor.launcher.ZenriNor;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationUtils.startActivity(context, ZenriNor.class);
		NotificationUtils.handleNotificationClick(context, intent);
	}
}
