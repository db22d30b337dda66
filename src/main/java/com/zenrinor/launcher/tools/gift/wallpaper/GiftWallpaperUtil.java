/*
 * Keeps a lottery allowance that resets each day, sets up a full-screen window that can show over
 * the lock screen, and fetches one random wallpaper through Volley. getLotteryTimes and
 * saveLotteryTimes share two preference keys: the remaining count and the day of the month it was
 * saved. A read compares that day with today and falls back to 10 when they differ.
 * loadRandomWallpaper queues a GET request and sends the parsed result, a parse failure or a
 * network error to the caller's WallpaperCallback.
 */
package com.zenrinor.launcher.tools.gift.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.util.ChargeSettings;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftWallpaperUtil {

    /**
     * Tag set on every wallpaper request, so the Volley queue can find or cancel them as a group.
     */
    private static final Object TAG = "Gift_wallpaper";

    /**
     * Returns the day of the month, 1 to 31, from a calendar in the default time zone; it is the
     * only date stamp stored.
     */
    private static int getDayOfMonth() {
        Calendar c = new GregorianCalendar();
        return c.get(Calendar.DATE);
    }

    /**
     * The reset is not written back, so the stored count stays unchanged until saveLotteryTimes
     * runs. Example: 3 saved on day 14 reads as 3 on day 14 and as 10 on day 15.
     */
    public static int getLotteryTimes(Context context) {
        int lotteryTimes = ChargeSettings.getInt(context.getApplicationContext(), LauncherApp.getPreferencesName(),
                "lottery_times", 10);
        int lastSaveTime = ChargeSettings.getInt(context.getApplicationContext(), LauncherApp.getPreferencesName(),
                "last_save_time", -1);
        int currentTime = getDayOfMonth();
        // The default of -1 never equals a day of the month, so a first read with nothing saved
        // also yields 10.
        if (currentTime != lastSaveTime) {
            lotteryTimes = 10;
        }

        return lotteryTimes;
    }

    /**
     * Stamps today's day beside the count, so a later read on the same day returns this value
     * instead of resetting it.
     */
    public static void saveLotteryTimes(Context context, int lotteryTimes) {
        ChargeSettings.put(context.getApplicationContext(), LauncherApp.getPreferencesName(),
                "lottery_times", lotteryTimes);
        ChargeSettings.put(context.getApplicationContext(), LauncherApp.getPreferencesName(),
                "last_save_time", getDayOfMonth());
    }


    /**
     * Adds the flags that dismiss the keyguard and show the window over it, hides the status bar,
     * and on API 21+ extends the layout under transparent system bars.
     */
    public static void makeImmersive(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setStatusBarColor and setNavigationBarColor only exist from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Without this flag the window does not draw the bar backgrounds, and the transparent
            // colors below have no effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.transparent));
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.transparent));
        }
    }

    public static void loadRandomWallpaper(final Context context, final WallpaperCallback callback) {
        // The current time as a query value makes each URL unique, so a cached response is not
        // reused and each call gets a fresh random pick.
        String url = "http://theme.example/v1/wallpapers/random?a=" + System.currentTimeMillis();
        // Method 0 is GET in Volley; no request body is sent.
        JsonObjectRequest wallpaperRequest = new JsonObjectRequest(0,
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null response ends here without reaching the callback.
                if (jsonObject != null) {
                    try {
                        // Both a null result from the parser and a JSONException end in
                        // onWallpaperFailed, so the caller only needs the two callback methods.
                        WallpaperBean wallpaperBeans = WallpaperDao.parseWallpaper(context.getApplicationContext(), jsonObject);
                        if (callback != null) {
                            if (wallpaperBeans != null) {
                                Log.d("XXXXX", "onResponse: loadWallpaperInfo success!" + wallpaperBeans.title);
                                callback.onWallpaperLoaded(wallpaperBeans);
                            } else {
                                callback.onWallpaperFailed(new Exception("parse wallpaperBeans error!"));
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onWallpaperFailed(e);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onWallpaperFailed(error);
                }
            }
        });
        wallpaperRequest.setTag(TAG);
        VolleyHelper.getInstance(context.getApplicationContext()).addToRequestQueue(wallpaperRequest);
    }

    /**
     * Volley delivers responses on the main thread, so both methods may touch views directly.
     */
    public interface WallpaperCallback {
        void onWallpaperLoaded(WallpaperBean wallpaperBean);

        void onWallpaperFailed(Exception exception);
    }
}
