/*
 * Drives the launcher's search page end to end under Robolectric. Each test starts a StubServer,
 * publishes its base URL as the launcher.server system property, installs the sample apps and
 * starts the launcher, then opens the page with showByClick and acts on its views. Typed text
 * fills search_result_listview, whose rows are located with row(). The empty page shows
 * suggestions or recent apps in search_result_gridview and past web searches in
 * web_search_history_list. Opened activities are read back from the application shadow's queue of
 * started intents, and tearDown clears the property and stops the server so the next test starts
 * without them.
 */
package com.zenrinor.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.SampleApps;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.theme.ThemeShopPortalActivity;
import com.zenrinor.launcher.util.RemoteConfigManager;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The search page, opened as the launcher offers it (showByClick), and typing in it. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        SampleApps.installDefaults(context);
    }

    @After
    public void tearDown() {
        // Both the property and the server are cleared, so the property does not outlive this
        // test's server.
        System.clearProperty("launcher.server");
        server.stop();
    }

    /**
     * Retries through SampleApps.await until a TextView with the given text is in the list, then
     * returns that TextView's parent, which is the row the test clicks; the result is null if the
     * text was never seen.
     */
    private static View row(final RecyclerView list, final String text) throws Exception {
        // A one-element array is used because the anonymous Callable can only read effectively
        // final locals, not assign them.
        final View[] found = new View[1];
        SampleApps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is measured and laid out at a fixed 1080 x 5000 on every try, because a
                // RecyclerView creates its row views only during layout; the tall height lets
                // every row of a short list be bound at once.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 5000);
                TextView view = Gestures.find(list, TextView.class, text);
                // The parent is returned because the test clicks the row that holds the label, not
                // the label itself.
                found[0] = view == null ? null : (View) view.getParent();
                return view != null;
            }
        });
        return found[0];
    }

    @Test
    public void theSearchPageFindsAnInstalledAppByPartOfItsName() throws Exception {
        ZenriNor launcher = SampleApps.startLauncher();
        SearchPage page = launcher.getSearchPage();
        page.showByClick();
        // Idling runs the page's posted work, so isShown and the suggestion header reflect the
        // opened state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isShown());
        // The workspace stays shown beneath the open page.
        assertTrue(launcher.getWorkspace().isShown());
        // nothing opened from here yet: the suggestions
        assertEquals(context.getString(R.string.search_suggest),
                ((TextView) page.findViewById(R.id.search_suggest)).getText().toString());

        ((EditText) page.findViewById(R.id.search_input)).setText("amer");
        RecyclerView results = (RecyclerView) page.findViewById(R.id.search_result_listview);
        // Idling lets the typed text be processed before any rows are looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // 'amer' is a middle part of 'Camera' (c-amer-a), so the match is on any part of the name,
        // not only its start.
        View camera = row(results, "Camera");
        assertNotNull(camera);
        camera.performClick();
        // The click's started intent is the next one queued on the application shadow; its
        // component is the sample camera app's main activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.camera.Main", started.getComponent().getClassName());

        // opened again with no text: the app is among the recent ones
        page.close();
        // The close is idled first, and then the text is cleared so the reopened page is in its
        // empty state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getWorkspace().isShown());
        ((EditText) page.findViewById(R.id.search_input)).setText("");
        page.showByClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no text, and one app launched from search, the header switches from search_suggest
        // to record_apps and the grid lists Camera.
        assertEquals(context.getString(R.string.record_apps),
                ((TextView) page.findViewById(R.id.search_suggest)).getText().toString());
        assertNotNull(Gestures.find(page.findViewById(R.id.search_result_gridview), TextView.class, "Camera"));
    }

    @Test
    public void theWallpaperSuggestionOpensTheStoreOnItsWallpapers() throws Exception {
        ZenriNor launcher = SampleApps.startLauncher();
        SearchPage page = launcher.getSearchPage();
        page.showByClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) page.findViewById(R.id.search_result_gridview);
        // performItemClick is given the view built for position 1, the position 1 and the id 1, so
        // the grid's listener sees the item at position 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThemeShopPortalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("wallPaper", started.getStringExtra("start_key"));
        // Opening the store also hides the search page.
        assertTrue(!page.isShown());
    }

    @Test
    public void aTypedWordBringsWebSuggestionsAndOneOpensTheBrowser() throws Exception {
        // a browser: http links resolve to it
        ComponentName browser = SampleApps.install(context, "com.example.browser", "Browser");
        // ACTION_VIEW with CATEGORY_DEFAULT and the http scheme is registered so that implicit
        // http view intents resolve to the browser, as they would on a device that has one.
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, http);
        ZenriNor launcher = SampleApps.startLauncher();
        SearchPage page = launcher.getSearchPage();
        page.showByClick();
        ((EditText) page.findViewById(R.id.search_input)).setText("weath");
        RecyclerView results = (RecyclerView) page.findViewById(R.id.search_result_listview);
        // 'weather today' was never typed, so its row comes from the completion the page asked the
        // server for.
        View suggestion = row(results, "weather today");
        assertNotNull(suggestion);
        // The first request recorded on /complete/search carried the typed text as its q
        // parameter.
        assertEquals("weath", server.requests("/complete/search").get(0).param("q"));

        suggestion.performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The address is the remote config's search URI with the suggestion appended, its space
        // written as '+': 'weather today' becomes 'weather+today'.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(RemoteConfigManager.getInstance(context).getSearchUri() + "weather+today",
                view.getData().toString());

        // the word is kept in the web history shown on the empty page
        ((EditText) page.findViewById(R.id.search_input)).setText("");
        // Clearing the text brings back the empty page, whose history list now holds the phrase
        // just searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = (RecyclerView) page.findViewById(R.id.web_search_history_list);
        assertNotNull(row(history, "weather today"));
    }
}
