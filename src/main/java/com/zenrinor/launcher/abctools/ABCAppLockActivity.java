/*
 * Sends an "app lock" analytics event, then forwards to one of two app-lock screens depending on
 * whether a stored password exists, and closes itself. It shows no layout of its own and acts only
 * as a router.
 */
package com.zenrinor.launcher.abctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.lockapp.AppLockEnterPasswordActivity;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.preference.LauncherPreferences;

public class ABCAppLockActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendEvent("abc_tools", "abc_tools_app_lock");
        Intent intent;
        // No password set yet: open the manager, otherwise ask for the password first
        if (TextUtils.isEmpty(LauncherPreferences.getInstance().getAppLockPassword())) {
            intent = new Intent(this, AppLockManagerActivity.class);
            // Only the manager branch adds FLAG_ACTIVITY_NEW_TASK; the password screen opens in
            // the current task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this, AppLockEnterPasswordActivity.class);
            // The "from" = "setting" extra is set only on the password-entry route.
            intent.putExtra("from", "setting");
        }
        startActivity(intent);
        // Finishing here takes this screen out of the back stack, so Back from the target does not
        // return to it.
        finish();
    }
}
