/*
 * Runs two network jobs against a StubServer whose base URL the code under test reads from the
 * launcher.server system property. The config test calls fetchConfig and waits for the request to
 * arrive. It then idles the main looper every 10 ms, at most 200 times, until the ad flag turns
 * on, and checks the values that came back. The referrer test sends the referrer broadcast twice,
 * first without and then with a referrer extra. It expects exactly one report, carrying the
 * version name, version code, language and referrer.
 */
package com.zenrinor.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.stubserver.Endpoint;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Remote config fetch and install report (from the store's referrer broadcast), against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private StubServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports the address that was
        // chosen.
        server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Clearing the property and stopping the server after each test keeps the next test from
        // reaching this one's server.
        System.clearProperty("launcher.server");
        server.stop();
    }

    @Test
    public void fetchConfigKeepsTheServersValues() throws Exception {
        RemoteConfigManager config = RemoteConfigManager.getInstance(context);
        // Before the fetch, the search URI is the built-in default. The https value asserted later
        // can only have come from the server.
        assertEquals("http://www.google.com/search?q=", config.getSearchUri());
        config.fetchConfig();
        assertNotNull(server.awaitRequest("/config/v3/", 5000));
        // The ad flag turning true is taken as the sign that the fetched config has been applied.
        // After about 2 s the loop gives up and leaves the failure to the asserts.
        for (int i = 0; i < 200 && !config.isAdEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the s8edge overrides and the defaults of stubs/data/remote-config.json
        assertEquals("https://www.google.com/search?q=", config.getSearchUri());
        assertEquals("stub_placement_aci", AdUtil.getAciValue(context));
        assertEquals("stub_placement_sp2", AdUtil.getSp2Value(context));
    }

    @Test
    public void installReferrerBroadcastReportsTheInstall() throws Exception {
        String referrer = "utm_source=test&utm_medium=banner";
        // This first broadcast has no referrer extra. The count of 1 asserted below shows that it
        // produces no report.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()));
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        Endpoint.Request request = server.awaitRequest("/installed", 5000);
        assertNotNull(request);
        // The 200 ms pause gives any second, unwanted report time to arrive before the requests
        // are counted.
        Thread.sleep(200);
        assertEquals(1, server.requests("/installed").size());
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        assertEquals(info.versionName, request.param("ver"));
        // The os parameter is compared with versionCode, because that is what the code under test
        // sends in it.
        assertEquals(String.valueOf(info.versionCode), request.param("os"));
        assertEquals(Locale.getDefault().getLanguage(), request.param("lang"));
        assertEquals(referrer, request.param("referrer"));
    }
}
