/*
 * Prompts the user to make this app the default launcher. The screen shows a header image sized
 * from the display density and one button, which hands off to DefaultLauncherResolver and closes
 * the guide. A static reference to the live instance lets other code, such as HomeKeyHook, close
 * the guide through clear(). Leaving with back and tapping the button each send a tracking event.
 */
package com.zenrinor.setdefault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenrinor.analyticsutil.AnalyticsTracker;

public class DefaultLauncherGuide extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is stored so the static clear() can finish it; onDestroy resets the
        // reference.
        mInstance = this;
        setContentView(R.layout.setdefault_guide_layout);
        findViewById(R.id.btn_go).setOnClickListener(this);
        ImageView headIcon = (ImageView) findViewById(R.id.set_default_head);
        // The target size of 119.7 by 140 dp is converted to pixels and truncated, so a density of
        // 2.0 asks for 239 by 280 pixels.
        headIcon.setImageBitmap(SetDefaultBitmapUtil.decodeSampledBitmapFromResource(
                getResources(), R.drawable.set_default_head,
                (int) (getResources().getDisplayMetrics().density * 119.7),
                (int) (getResources().getDisplayMetrics().density * 140.0F)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DefaultLauncherGuide.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is required because the activity is started from the application context, which
        // is not an activity.
        context.getApplicationContext().startActivity(intent);
    }

    public static void clear() {
        if (mInstance != null) {
            mInstance.finish();
            mInstance = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.track("setdefault_guide_cancel", "guide");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go) {
            DefaultLauncherResolver.start(this);
            AnalyticsTracker.track("setdefault_from_all", "guide");
            finish();
        }
    }

    /**
     * Holds the visible guide, or null once it is destroyed or cleared.
     */
    private static DefaultLauncherGuide mInstance;
}
