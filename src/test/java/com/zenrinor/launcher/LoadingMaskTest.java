package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The loading mask covers the launcher until the model has loaded the apps. */
@RunWith(RobolectricTestRunner.class)
public class LoadingMaskTest {

    @Test
    public void loadingMaskCoversTheLauncherUntilTheAppsAreLoaded() throws Exception {
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
        // create() leaves the main looper alone, so the loader's result can't be bound yet
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class).create();
        View mask = controller.get().findViewById(R.id.loading_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());

        controller.start().resume().visible();
        SampleApps.idleUntilLoaded();
        assertEquals(View.GONE, mask.getVisibility());
        assertNotNull(Gestures.icon(controller.get(), "Mail"));
    }
}
