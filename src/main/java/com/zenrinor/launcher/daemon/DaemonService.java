package com.zenrinor.launcher.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zenrinor.launcher.service.ControlService;

/**
 * Keep-alive service: sticky, so the system brings it back after killing the process, and each
 * start brings ControlService back with it.
 */
public class DaemonService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, DaemonService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ControlService.start(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
