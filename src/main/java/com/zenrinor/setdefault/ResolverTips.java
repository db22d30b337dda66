package com.zenrinor.setdefault;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Tips that stay over the system screen where the user picks the default launcher. One tip is
 * shown at a time; getInstance() returns the tips that getInstance(Context) made last.
 */
public class ResolverTips {

    /** When on, the chooser screens show a tip at the top of the screen. */
    public static boolean isShowTopTips;

    private static ResolverTips sInstance;
    private static Toast sToast;

    private final Context mContext;

    private ResolverTips(Context context) {
        mContext = context;
    }

    public static ResolverTips getInstance(Context context) {
        sInstance = new ResolverTips(context.getApplicationContext());
        return sInstance;
    }

    public static ResolverTips getInstance() {
        return sInstance;
    }

    public void showHuaweiTips() {
        show(R.string.set_default_tips_huawei, Gravity.BOTTOM);
    }

    public void showLollipopTips() {
        show(R.string.set_default_tips_lollipop, Gravity.BOTTOM);
    }

    public void showTopTips() {
        show(R.string.set_default_tips_top, Gravity.TOP);
    }

    public void removeAllTips() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    public static void clear() {
        if (sInstance != null) {
            sInstance.removeAllTips();
        }
    }

    private void show(int text, int gravity) {
        removeAllTips();
        sToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        sToast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, 0);
        sToast.show();
    }
}
