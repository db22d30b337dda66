/*
 * Offers a retry dialog when this app is still not the default launcher. start() reads the
 * setdefault_failed flag and the current default. When this app is not current and the flag is
 * unset, start() saves the caller's context in a static field and launches this activity. The
 * activity shows the dialog on that saved context and finishes at once. Tapping Retry restarts
 * DefaultLauncherResolver. Cancel and back only send tracking events. clear() closes an open
 * dialog from elsewhere, as HomeKeyHook does.
 */
package com.zenrinor.setdefault;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.setdefault.prefs.LauncherPrefs;
import com.zenrinor.setdefault.prefs.LauncherSettingsStore;
import com.zenrinor.setdefault.prefs.StateFlag;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;

public class DefaultLauncherRetry extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The dialog is built on the saved context because this activity finishes at once. The
        // field is cleared so a later create without start() shows nothing.
        if (mLauncherContext != null) {
            DefaultLauncherRetry.showRetryDialog(mLauncherContext);
            mLauncherContext = null;
        }
        finish();
    }

    public static void start(Context context) {
        DefaultLauncherUtils.DefaultLauncher defaultLauncher = DefaultLauncherUtils.getDefaultLauncher(context);
        StateFlag stateFlag = LauncherSettingsStore.getInstance(context).getFlag("setdefault_failed");
        // The flag is refreshed before isSet() so the check sees the stored value, not a cached
        // one.
        stateFlag.refresh();
        if (!defaultLauncher.isCurrentLauncher()) {
            if (!stateFlag.isSet()) {
                mLauncherContext = context;
                Intent intent = new Intent(context, DefaultLauncherRetry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            }
            // The package name is recorded whenever this app is not current, even when the failed
            // flag suppresses the dialog.
            LauncherPrefs.getInstance(context).put("default_launcher", defaultLauncher.getPackageName());
        }
    }

    public static void clear() {
        if (mDialogBuilder != null) {
            mDialogBuilder.dismiss();
            mDialogBuilder = null;
        }
    }

    private static void showRetryDialog(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        AnalyticsTracker.track("setdefault_guide_cancel", "retry");
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        DefaultLauncherResolver.start(context);
                        AnalyticsTracker.track("setdefault_from_all", "retry");
                        break;
                    default:
                        break;
                }
                // Both buttons end here, so the static reference is dropped after either choice.
                mDialogBuilder = null;
            }
        };

        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    mDialogBuilder = null;
                    AnalyticsTracker.track("setdefault_guide_cancel", "retry_back");
                }
                // Because setCancelable(false) stops back from cancelling the dialog, this
                // listener dismisses it itself. Returning false leaves the key event unconsumed.
                return false;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.SupportV7Dialog);

        builder.setMessage(R.string.set_default_failed_tips);
        builder.setPositiveButton(R.string.set_default_failed_retry, listener);
        builder.setNegativeButton(R.string.set_default_failed_cancel, listener);
        builder.setOnKeyListener(keyListener);
        builder.setCancelable(false);
        // Showing can throw, for example when the saved context cannot host a window. The
        // exception is logged and no dialog appears.
        try {
            mDialogBuilder = builder.show();
        } catch (Exception e) {
            Log.e(DialogInterface.class.getSimpleName(), e.toString());
        }
    }

    /**
     * The open dialog, kept so clear() can dismiss it from another class.
     */
    private static AlertDialog mDialogBuilder;
    /**
     * The context saved by start() for the next onCreate. It is held statically until that call.
     */
    private static Context mLauncherContext;

}
