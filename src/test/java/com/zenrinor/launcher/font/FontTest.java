/*
 * Robolectric tests of the font picker and of the typeface on the launcher's icon labels. Before
 * each test, a font file is copied into a Fonts folder on the emulated external storage, and the
 * default sample apps are installed. Each test then either scans the storage from the picker or
 * seeds the kept font list through FontManager.saveFonts, opens FontSettingActivity and checks its
 * rows. Row 0 of the list is the default row and row 1 the first kept font. Picking a row goes
 * through the confirm dialog and forwards the picker's started intent to a running launcher. The
 * test then checks its Mail label by the file name its typeface came from.
 */
package com.zenrinor.launcher.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.abctools.FontSettingActivity;
import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.preference.LauncherPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

/** The font picker scans the storage, lists fonts in their own typeface, and the launcher takes the one picked. */
@RunWith(RobolectricTestRunner.class)
public class FontTest {
    /** A small font file of Android's (from Robolectric's native runtime), named in its name table. */
    private static final String FONT_RESOURCE = "NotoSansLydian-Regular.ttf";
    /**
     * The name the picker is expected to show for the copied file. The scan test compares a row's
     * text with it, and the other tests store it as the kept font's display name.
     */
    private static final String FONT_NAME = "Noto Sans Lydian103uh Regular";
    /**
     * Set before each test. Its path is what the tests store in FontInfo and the preferences, and
     * its file name is what fontFile reports for typefaces built from it.
     */
    private File font;

    @Before
    public void putAFontOnTheStorage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Fonts");
        // The folder must exist before Files.copy writes into it. The boolean result is ignored,
        // so an already existing folder is fine.
        dir.mkdirs();
        font = new File(dir, "NotoSansLydian-Regular.ttf");
        // The resource name has no leading slash, so it is looked up relative to this class's
        // package in the test resources.
        try (InputStream in = FontTest.class.getResourceAsStream(FONT_RESOURCE)) {
            Files.copy(in, font.toPath());
        }
        // The launcher started later needs these apps, since label looks up the Mail icon.
        SampleApps.installDefaults(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs every task due on the main looper. The tests call it after clicks so that posted
        // work, such as dialog handling and list updates, is done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The name of the font file a typeface was made from (the test host's typefaces keep it as their family). */
    private static String fontFile(Typeface typeface) {
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    private static String label(ZenriNor launcher) {
        // Depends on the Mail app installed in putAFontOnTheStorage being on the workspace.
        return fontFile(Gestures.find(launcher.getWorkspace(), BubbleTextView.class, "Mail").getTypeface());
    }

    private static View row(FontSettingActivity picker, int position) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that has no view yet, so only
        // rows laid out on screen work. The tests use positions 0 and 1.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the row, confirms, and brings the launcher forward with the intent the picker started. */
    private static void pick(FontSettingActivity picker, int position, ActivityController<ZenriNor> home) {
        row(picker, position).findViewById(R.id.ll_font).performClick();
        clickDialogOk();
        // The picker must finish itself once the choice is confirmed, before its started intent is
        // forwarded.
        assertTrue(picker.isFinishing());
        // newIntent delivers the intent to the already running launcher instead of building a new
        // one, so the test sees the launcher react in place.
        home.newIntent(shadowOf(picker).getNextStartedActivity());
        idle();
    }

    private static ActivityController<ZenriNor> startHome() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible. idleUntilLoaded
        // then waits for the launcher's loading so the workspace icons exist.
        ActivityController<ZenriNor> home = Robolectric.buildActivity(ZenriNor.class).setup();
        SampleApps.idleUntilLoaded();
        return home;
    }

    /** The scan runs on its own thread and posts its end to the main looper (bounded wait). */
    private static void waitForTheScan(FontSettingActivity picker) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 seconds. The sleep gives the scan thread time, and
        // the idle runs what it posted. The loop stops once the latest dialog is no longer
        // showing. A timeout does not fail here; the asserts after the call do.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void theScanListsAFontFileOfTheStorageInItsOwnTypeface() throws Exception {
        FontSettingActivity picker = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        // The scan button asks for confirmation first, hence the OK before waiting.
        picker.findViewById(R.id.btn_scan_font).performClick();
        clickDialogOk();
        waitForTheScan(picker);
        // After a scan that found a font, the scan button is hidden as GONE, not INVISIBLE.
        assertEquals(View.GONE, picker.findViewById(R.id.btn_scan_font).getVisibility());
        TextView name = row(picker, 1).findViewById(R.id.font_name);
        assertEquals(FONT_NAME, name.getText().toString());
        // The row's text view uses a typeface built from the scanned file itself, not a generic
        // one.
        assertEquals(font.getName(), fontFile(name.getTypeface()));
    }

    @Test
    public void aFontPickedIsTheLaunchersOneAfterARestartToo() throws Exception {
        ActivityController<ZenriNor> home = startHome();
        // Seeds the kept list directly instead of scanning. The file is the one copied in before
        // the test, so row 1 is a real font.
        FontManager.getInstance(home.get()).saveFonts(
                Collections.singletonList(new FontInfo(font.getPath(), FONT_NAME, false)));
        FontSettingActivity picker = Robolectric.buildActivity(FontSettingActivity.class).setup().get();

        pick(picker, 1, home);
        // Checked twice: on the running launcher that got the intent, and on a freshly started
        // one, which must read the choice back.
        assertEquals(font.getName(), label(home.get()));
        assertEquals(font.getName(), label(SampleApps.startLauncher()));
        picker = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        // A newly opened picker shows the choice too: the default row's mark is INVISIBLE and row
        // 1's is VISIBLE.
        assertEquals(View.INVISIBLE, row(picker, 0).findViewById(R.id.font_checked).getVisibility());
        assertEquals(View.VISIBLE, row(picker, 1).findViewById(R.id.font_checked).getVisibility());
    }

    @Test
    public void theDefaultRowGivesTheLauncherTheDefaultTypefaceBack() throws Exception {
        // Starts with the font already chosen: the preference holds its path, and the kept entry
        // is saved with its flag set to true.
        LauncherPreferences.getInstance().setFontPath(font.getPath());
        FontManager.getInstance(RuntimeEnvironment.getApplication()).saveFonts(
                Collections.singletonList(new FontInfo(font.getPath(), FONT_NAME, true)));
        ActivityController<ZenriNor> home = startHome();
        // The launcher applies the stored font when it starts, with no picker involved.
        assertEquals(font.getName(), label(home.get()));
        FontSettingActivity picker = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        assertEquals(View.INVISIBLE, row(picker, 0).findViewById(R.id.font_checked).getVisibility());
        assertEquals(View.VISIBLE, row(picker, 1).findViewById(R.id.font_checked).getVisibility());

        pick(picker, 0, home);
        // Picking row 0 puts Typeface.DEFAULT back on the label rather than a face built from a
        // file.
        assertEquals(Typeface.DEFAULT, Gestures.find(home.get().getWorkspace(), BubbleTextView.class, "Mail").getTypeface());
    }

    @Test
    public void rescanReplacesTheKeptFontsWithThoseOnTheStorage() throws Exception {
        FontManager.getInstance(RuntimeEnvironment.getApplication()).saveFonts(
                Collections.singletonList(new FontInfo("/gone/Old.ttf", "Old", false)));
        FontSettingActivity picker = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        assertEquals("Old", ((TextView) row(picker, 1).findViewById(R.id.font_name)).getText().toString());

        // No confirm is pressed after the menu item; the wait follows it directly.
        shadowOf(picker).clickMenuItem(R.id.action_rescan);
        waitForTheScan(picker);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Two items: the default row plus the one font found on the storage. The old entry is
        // replaced, not kept alongside.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(FONT_NAME, ((TextView) row(picker, 1).findViewById(R.id.font_name)).getText().toString());
    }
}
