package com.zenrinor.launcher;

import android.content.Intent;

import com.zenrinor.launcher.lockapp.service.AppLockDetectService;
import com.zenrinor.launcher.service.ControlService;

/**
 * The HOME activity the manifest names; the launcher's behaviour is in Launcher.
 */
public class ZenriNor extends Launcher {

    // Restart and reset (settings)
    /** The launcher about to be recreated is forgotten; the new one registers itself when created. */
    public static void clearPreviousLauncher() {
        LauncherApp.getInstance().setLauncher(null);
    }

    /** The app's background parts start again with the settings as they are now stored. */
    public static void restartApplication() {
        LauncherApp app = LauncherApp.getInstance();
        app.startService(new Intent(app, AppLockDetectService.class));
        ControlService.start(app);
    }
}
