package com.zenrinor.launcher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenrinor.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The local store server for the store tests, and waits on the main looper for its answers. */
final class StoreServer {
    private StoreServer() {
    }

    static StubServer start() throws Exception {
        ThemeSamples.resetThemeEngine();
        StubServer server = StubServer.start(0);
        System.setProperty("launcher.server", server.baseUrl());
        return server;
    }

    static void stop(StubServer server) throws Exception {
        System.clearProperty("launcher.server");
        server.stop();
        ThemeSamples.resetThemeEngine();
    }

    /** Idles the main looper until the condition holds (at most 5 s); false when it never does. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Shows the fragment alone in a plain FragmentActivity. */
    static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
