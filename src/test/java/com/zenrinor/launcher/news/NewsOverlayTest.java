/*
 * Drives the floating news overlay end to end against a local HTTP server, which starts fresh on a
 * free port for each test and whose base URL reaches the app through the launcher.server system
 * property. Each test starts FloatViewService and drags its handle across the screen to open the
 * news page window. It then polls the main looper until text from the server's feed appears.
 * Helpers read the shadow window manager's views, search view trees for visible text, and list
 * which hot-channel pages the server was asked for. This lets tests check both what is drawn and
 * what was requested.
 */
package com.zenrinor.launcher.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.news.newspage.NewsDetailActivity;
import com.zenrinor.launcher.news.newspage.view.NewsContentView;
import com.zenrinor.stubserver.Endpoint;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** News overlay: FloatViewService's handle opens the news page, fed by the local news feed. */
@RunWith(RobolectricTestRunner.class)
public class NewsOverlayTest {
    private StubServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, so the address must be read from baseUrl
        // after start rather than assumed.
        server = StubServer.start(0);
        // Points the app at this test's server before any service starts; stopServer clears it so
        // no later test sees a stopped server's address.
        System.setProperty("launcher.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so the property never outlives the server it names.
        System.clearProperty("launcher.server");
        server.stop();
    }

    /**
     * Polls up to 500 rounds. Each round advances the paused main looper by 20 ms of fake time and
     * sleeps 10 ms of real time so background network threads can deliver. That is about 5 s of
     * real waiting and 10 s of looper time in all. The final assertTrue evaluates the condition
     * once more, so a timeout fails the test instead of passing silently.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Every view added through the window manager, in insertion order; openNewsPage takes index 0
     * as the handle the service added first.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Depth-first search for a shown TextView whose text equals the string exactly; it returns the
     * first match in child order, or null. The isShown check skips text inside hidden parents.
     */
    private static View findText(View view, String text) {
        // contentEquals compares characters against the CharSequence from getText, so styled text
        // still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Page parameters of every /v1/news request for the hot channel, in the order the server
     * recorded them. Requests for other channels are skipped, so a hot page 1 plus another
     * channel's page 1 yields ["1"].
     */
    private List<String> hotPages() {
        List<String> pages = new ArrayList<>();
        for (Endpoint.Request r : server.requests("/v1/news")) {
            if ("hot".equals(r.param("channel"))) {
                pages.add(r.param("page"));
            }
        }
        return pages;
    }

    /** Starts the service and drags its handle open; returns the news page's window. */
    private View openNewsPage() throws Exception {
        // setupService runs the service's creation callbacks, which add the handle as the first
        // window.
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        View handle = windows().get(0);
        assertNotNull(handle.findViewById(R.id.news_float_view));
        // A drag that starts and ends at the full screen width with y 0 is the drop that opens the
        // page. The one-second idle lets the window be added before the scan.
        service.floatView.onDragStart();
        service.floatView.onDragEnd(context.getResources().getDisplayMetrics().widthPixels, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The page is found by its content rather than by index, because the handle window stays
        // in the list.
        for (View window : windows()) {
            if (window.findViewById(R.id.news_content_layout) != null) {
                return window;
            }
        }
        throw new AssertionError("no news page window");
    }

    /**
     * Relies on the pager holding the first channel's NewsContentView as its child 0.
     */
    private static NewsContentView firstChannel(View page) {
        return (NewsContentView) ((ViewGroup) page.findViewById(R.id.viewpager)).getChildAt(0);
    }

    @Test
    public void startedServiceShowsTheFirstChannelFromTheServer() throws Exception {
        final View page = openNewsPage();
        // The header title read next only holds server data once this article has been drawn.
        waitFor(() -> findText(page, "Spring storm closes mountain passes") != null);
        // the newest hot article with an image heads the list
        assertEquals("City opens its first all-night library",
                ((TextView) page.findViewById(R.id.head_image_title)).getText().toString());
        // the pager also loads the next channel, so the requests may come in either order
        assertTrue(hotPages().contains("1"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenSaysNoMore() throws Exception {
        final View page = openNewsPage();
        final RecyclerView list = firstChannel(page).findViewById(R.id.recycler_view);
        waitFor(() -> findText(page, "Spring storm closes mountain passes") != null);
        // Scrolls far past any real content to reach the list's end and start the next-page load.
        list.scrollBy(0, 100000);
        waitFor(() -> hotPages().contains("2"));
        // Scrolling again on each poll matters because the newly loaded page lengthens the list,
        // so the earlier scroll no longer reaches its end.
        waitFor(() -> {
            list.scrollBy(0, 100000);
            return findText(page, "Clock tower chimes again") != null;
        });
        // page 3 of the 14 hot articles is empty
        waitFor(() -> {
            list.scrollBy(0, 100000);
            // Only the latest toast is compared, so the wait ends when the no-more-news message is
            // the newest one shown.
            return context.getString(R.string.news_page_no_more_news).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void tappingAnArticleOpensItInTheOverlaysWebView() throws Exception {
        final View page = openNewsPage();
        waitFor(() -> findText(page, "Spring storm closes mountain passes") != null);
        View row = findText(page, "Spring storm closes mountain passes");
        // Climbs from the title's TextView up through its parents to the row view with id
        // news_item, which handles the click.
        while (row.getId() != R.id.news_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Runs the posted work, so the web view window exists before the scan below.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = null;
        // Keeps the web view of the last window that holds web_content_layout.
        for (View window : windows()) {
            if (window.findViewById(R.id.web_content_layout) != null) {
                web = window.findViewById(R.id.web_view);
            }
        }
        assertNotNull(web);
        // In the server's feed, the tapped article's link is /news/article/n002, resolved against
        // the server's base URL.
        assertEquals(server.baseUrl() + "/news/article/n002", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aFailedFirstLoadShowsRetryWhichLoadsTheChannel() throws Exception {
        // With no server, the channel's first load fails, which shows the error tip.
        server.stop();
        final View page = openNewsPage();
        final NewsContentView channel = firstChannel(page);
        waitFor(() -> channel.findViewById(R.id.tip_error).getVisibility() == View.VISIBLE);
        // The new server takes a new port, so the property must be set again before the retry, or
        // the retry would still call the old address.
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        channel.findViewById(R.id.news_page_retry).performClick();
        waitFor(() -> findText(page, "Spring storm closes mountain passes") != null);
        // Shows that the retry itself requested hot page 1 from the new server.
        assertTrue(hotPages().contains("1"));
    }

    @Test
    public void newsDetailActivityLoadsItsUrl() {
        String url = server.baseUrl() + "/news/article/n015";
        // setup runs the lifecycle through resume, so the web view has loaded the url extra by the
        // time get returns.
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(context, NewsDetailActivity.class).putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(context.getString(R.string.news_detail_title), activity.getSupportActionBar().getTitle());
    }
}
