/*
 * Checks that HotWordsManager fetches its words over HTTP from a server started for each test. It
 * then checks that the manager hands out random words that never repeat the previous one. The
 * singleton is cleared before each test, so the fetch goes to this test's server rather than
 * reusing words loaded earlier.
 */
package com.zenrinor.launcher.search;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrinor.launcher.search.item.SearchItemData;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The hot words come from the hot-words service (the local stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class HotWordsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        ReflectionHelpers.setStaticField(HotWordsManager.class, "instance", null);
    }

    @After
    public void stopServer() {
        System.clearProperty("launcher.server");
        server.stop();
    }

    @Test
    public void loadedWordsAreDrawnWithoutRepeatingTheLastOne() throws Exception {
        HotWordsManager manager = HotWordsManager.getInstance();
        manager.loadHotWords();
        // Waits up to 5000 ms for the request to reach the server before polling for the parsed
        // words.
        assertNotNull(server.awaitRequest("/hotwords", 5000));
        // Up to 200 rounds of idling the main looper and sleeping 10 ms, about 2 s, for the loaded
        // words to arrive.
        for (int i = 0; i < 200 && manager.getRandomWord() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        SearchItemData first = manager.getRandomWord();
        assertNotNull(first);
        assertTrue(first.subtitle.startsWith("http://www.google.com/search?q="));
        // Twenty draws in a row, each compared only with the one before it, so a word may return
        // after one other.
        for (int i = 0; i < 20; i++) {
            SearchItemData next = manager.getRandomWord();
            assertNotEquals(first.title, next.title);
            first = next;
        }
    }
}
