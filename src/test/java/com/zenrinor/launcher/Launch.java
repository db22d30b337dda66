package com.zenrinor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zenrinor.stubserver.StubServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts an Activity under Robolectric from a plain main(), no test framework run by Maven:
 *   java -Drobolectric.usePreinstrumentedJars=false -cp <test class path> com.zenrinor.launcher.Launch [ActivityClass] [out.png]
 * The JUnit runner is only the vehicle that builds Robolectric's sandbox. Like a device, it has a
 * few launchable apps installed before the activity starts, and the app's servers are the stand-in
 * server on 127.0.0.1, which the "launcher.server" setting points the app at (and, as the JVM's HTTP
 * proxy, the hosts Glide loads images from).
 */
public final class Launch {
    public static void main(String[] args) {
        // the sandbox has its own class loader: pass arguments through system properties, not statics
        System.setProperty("launch.activity", args.length > 0 ? args[0] : "com.zenrinor.launcher.ZenriNor");
        System.setProperty("launch.png", args.length > 1 ? args[1] : "target/launch.png");
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    // a phone's screen, not Robolectric's small default one
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        @Test
        public void run() throws Exception {
            Class<? extends Activity> cls =
                    Class.forName(System.getProperty("launch.activity", "com.zenrinor.launcher.ZenriNor")).asSubclass(Activity.class);
            StubServer server = StubServer.start(0);
            System.setProperty("launcher.server", server.baseUrl());
            SampleApps.installDefaults(org.robolectric.RuntimeEnvironment.getApplication());
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            // let work started in the background finish and reach the main thread
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            View decor = activity.getWindow().getDecorView();
            dump(decor, "");
            File png = new File(System.getProperty("launch.png", "target/launch.png"));
            Screenshots.writePng(decor, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View dv = dialog.getWindow().getDecorView();
                dump(dv, "[dialog] ");
                File dpng = new File(png.getPath().replace(".png", "-dialog.png"));
                Screenshots.writePng(dv, dpng);
                System.out.println("dialog screenshot: " + dpng.getAbsolutePath());
            }
        }

        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + text);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
