package com.zenrinor.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.swidget.speedup.view.BoostResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * G2's result dialog, as SpeedUpLayout shows it after a clean: the ring counts down to the memory
 * in use, the freed amount shows, and the ad that loaded meanwhile slides in over the result.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostResultDialogTest {
    @Test
    public void resultCountsDownThenRevealsTheAd() throws Exception {
        ZenriNor launcher = SampleApps.startLauncher();
        BoostResultDialog dialog = new BoostResultDialog(launcher);
        dialog.getAdData();
        dialog.show();
        dialog.startProgressAnim(40, false, "300M");
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("40%", ((TextView) dialog.findViewById(R.id.memory_pencent_text)).getText().toString());
        assertEquals("300M", ((TextView) dialog.findViewById(R.id.free_memory_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.boost_ad_parent).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.boost_result_fl).getVisibility());
        assertFalse(((TextView) dialog.findViewById(R.id.boost_ad_title)).getText().toString().isEmpty());
    }
}
