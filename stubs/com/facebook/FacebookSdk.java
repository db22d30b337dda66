// Stand-in for the Facebook core SDK's FacebookSdk: the application context. Like the real SDK,
// which initialises itself at app start, it takes the running Application.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("FacebookSdk is not initialized", e);
        }
    }
}
