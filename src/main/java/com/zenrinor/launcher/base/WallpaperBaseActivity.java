/*
 * Activity base that hands itself back as a Context or as an Activity.
 */
package com.zenrinor.launcher.base;

import android.app.Activity;
import android.content.Context;

public class WallpaperBaseActivity extends Activity {

    public Context asContext() {
        return this;
    }

    public Activity asActivity() {
        return this;
    }
}
