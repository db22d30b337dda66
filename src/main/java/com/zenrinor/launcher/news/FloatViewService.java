/*
 * Keeps the news overlay alive for as long as the service runs. onCreate builds the controller,
 * shows the edge handle without animation, registers a broadcast receiver and starts listening to
 * call state. onDestroy stops the listener, removes the overlay windows and unregisters the
 * receiver. A ringing call hides the news page with animation. Closing system dialogs or the
 * screen turning off hides it without animation. The static instance field refers to the service
 * between onCreate and onDestroy.
 */
package com.zenrinor.launcher.news;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class FloatViewService extends Service {
    private static final String TAG = "FloatViewService";
    private CallStateListener phoneStateListener;

    private static FloatViewService instance;
    public NewsFloatController floatView;
    private ScreenReceiver screenReceiver;
    private TelephonyManager telephonyManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh LocalBinder that only wraps this service.
        return new LocalBinder(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = FloatViewService.this;
        // Built on the application context, since its windows are added through WindowManager and
        // belong to no activity.
        floatView = new NewsFloatController(getApplicationContext());
        // The handle goes on screen when the service starts; a drag on it opens the news page.
        floatView.showFloatView(false);
        screenReceiver = new ScreenReceiver();
        screenReceiver.register(getApplicationContext());
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new CallStateListener();
        // Must be matched by the LISTEN_NONE call in onDestroy, or the telephony service keeps
        // calling this listener after the service is gone.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // Stops call-state callbacks before the controller's views are removed, so no callback
        // touches them afterward.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        floatView.removeViews();
        screenReceiver.unregister(getApplicationContext());
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns Service's default start mode unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                //来电响铃时 state＝1
                case TelephonyManager.CALL_STATE_RINGING:
                    // Animated close that goes on past an open drawer, because onlyCloseDrawer is
                    // false.
                    floatView.hideNewsView(true,false);
                    break;
                default:
                    break;
            }
        }

    }

    class ScreenReceiver extends BroadcastReceiver {
        /**
         * Lets unregister run more than once; unregisterReceiver throws IllegalArgumentException
         * for a receiver that is not registered.
         */
        private boolean registered = false;

        public void register(Context context) {
            IntentFilter localIntentFilter1 = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            IntentFilter localIntentFilter2 = new IntentFilter("android.intent.action.SCREEN_OFF");
            context.registerReceiver(this, localIntentFilter1);
            // One receiver registered under two filters; the single unregisterReceiver call
            // removes both registrations.
            context.registerReceiver(this, localIntentFilter2);
            registered = true;
        }

        public void unregister(Context context) {
            if (registered) {
                registered = false;
                context.unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent
                    .getAction())
                    || "android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                // Hides at once, with no slide; hideNewsView still skips the page if an open or
                // close animation is running.
                floatView.hideNewsView(false,false);
            }
        }
    }


    public class LocalBinder extends Binder {
        private FloatViewService service;

        public LocalBinder(FloatViewService service) {
            this.service = service;
        }
    }

}
