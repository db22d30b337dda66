package com.zenrinor.launcher.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.tools.memoryclean.MemoryCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Memory boost. The host runs top as a device does (DeviceTop): the mail app is found and cleaned. */
@RunWith(DeviceTop.class)
public class MemoryBoostTest {

    /** Starts the boost and waits for its result page to be revealed. */
    private static MemoryCleanActivity boost() throws Exception {
        MemoryCleanActivity activity = Robolectric.buildActivity(MemoryCleanActivity.class,
                new Intent().putExtra("from", "shortcut")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radar_anim_view).getVisibility());
        View adPage = activity.findViewById(R.id.ad_main_ll);
        // the scan thread waits 2 s, then the boost steps are posted on the main looper
        for (int i = 0; i < 200 && adPage.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, adPage.getVisibility());
        return activity;
    }

    @Test
    public void boostRunsAndRevealsItsResult() throws Exception {
        SampleApps.install(RuntimeEnvironment.getApplication(), "com.example.mail", "Mail");
        MemoryCleanActivity activity = boost();

        assertEquals(View.GONE, activity.findViewById(R.id.title_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radar_anim_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost_view).getVisibility());
        assertEquals(activity.getString(R.string.clean_memory_string),
                ((TextView) activity.findViewById(R.id.clean_memory_head_text)).getText().toString());
        // the mail app's 50 MB divided by the random 1-10 factor
        int freed = Integer.parseInt(((TextView) activity.findViewById(R.id.clean_memory_size)).getText().toString());
        assertTrue(freed >= 5 && freed <= 50);
        // the page's native ad filled the revealed card
        assertEquals("Ad " + AdUtil.memoryCleanPlacementId,
                ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());

        activity.findViewById(R.id.ad_title_layout).performClick();
        assertEquals(true, activity.isFinishing());
    }

    /** No app of the listing is installed: nothing is cleaned, and the result is still shown. */
    @Test
    public void boostWithNoProcessFoundRevealsItsResult() throws Exception {
        MemoryCleanActivity activity = boost();
        assertEquals("0", ((TextView) activity.findViewById(R.id.clean_memory_size)).getText().toString());
    }
}
