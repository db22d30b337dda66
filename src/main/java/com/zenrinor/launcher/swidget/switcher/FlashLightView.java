/*
 * Flashlight toggle button backed by the shared FlashlightController: clicks ask the controller to
 * switch the torch, and the controller reports the resulting state back as the view's selected
 * state. The view starts unselected. On attach the controller registers it and immediately calls
 * back with the current state, and on detach it is removed, so a detached view receives no further
 * updates.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analyticsutil.AnalyticsTracker;

public class FlashLightView extends ImageButton implements View.OnClickListener,
        FlashlightController.OnFlashlightSwitchListener {

    public FlashLightView(Context context) {
        super(context);
        initLightService();
    }

    public FlashLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLightService();
    }

    private void initLightService() {
        setSelected(false);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FlashlightController.getInstance().addOnFlashlightSwitchListener(this);
    }

    @Override
    public void onClick(View v) {
        FlashlightController.getInstance().switchFlashlight(getContext());
        AnalyticsTracker.trackEvent("custom_widget", "switcher", "switcher_flashlight");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlashlightController.getInstance().removeOnFlashlightSwitchListener(this);
    }

    @Override
    public void onFlashlightSwitched(boolean opened) {
        setSelected(opened);
    }

}
