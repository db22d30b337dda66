package com.zenrinor.launcher.leftscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.leftscreen.activity.AppManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N4: the left screen and its cards. */
@RunWith(RobolectricTestRunner.class)
public class LeftScreenTest {
    @Test
    public void appManageListsInstalledAppsAndUninstallsOne() {
        SampleApps.install(RuntimeEnvironment.getApplication(), "com.example.maps", "Maps");
        AppManageActivity activity = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.app_manage_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = (View) Gestures.find(list, TextView.class, "Maps").getParent().getParent();

        row.findViewById(R.id.app_manage_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.maps", uninstall.getDataString());
    }
}
