/*
 * Fetches a random wallpaper description from a web service, downloads its full-size image, saves
 * it to internal storage and sets it as the device wallpaper, reporting the outcome to one
 * registered callback. Control runs from loadWallPaperInfo, which parses the JSON response into
 * mWallpaperBean, to downloadImageWithSetWallpaper, and then to switchWallpaperByThread, whose
 * worker thread saves and applies the bitmap. When the callback is a SwitchWallPaperLayout, the
 * wallpaper already in place is first copied to a file so that changeBack can restore it. Both
 * network requests share one tag and one retry policy, and isWallpaperSwitching is true only while
 * a worker thread applies a wallpaper.
 */
package com.zenrinor.launcher.swidget.switchwallpaper;

import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.util.WallpaperUtils;
import com.zenrinor.launcher.util.VolleyHelper;
import com.zenrinor.launcher.util.FileUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public final class SwitchWallpaperManager {
    private final static String RANDOM_WALLPAPER_URL = "http://theme.example/v1/wallpapers/random";
    public final static String URL = "http://summer.bghcdn.ogqcorp.com/media/images/image/Nonex1280/5/13405.jpg";

    /**
     * Description from the latest successful JSON response; cleared when a new load begins.
     */
    private WallpaperBean mWallpaperBean;
    private RandomWallpaperCallback mSwitchWallpaperListener;

    public static final String CACHE_PATH = "/switchwallpaper";
    private static final String CURRENT_BITMAP = "current_bitmap.jpg";
    private static final String LAST_WALLPAPER = "last_wallpaper.jpg";
    /**
     * File holding the last downloaded image, written on every switch and read by
     * saveWallpaperToLocal.
     */
    private File mCurWallpaperPath;
    /**
     * Copy of the wallpaper in place before the latest switch. It stays null until a switch with a
     * SwitchWallPaperLayout callback saves one, and changeBack does nothing while it is null.
     */
    private File mLastWallpaperPath;
    private static final String DOWNLOAD_TAG = "loadWallPaper";
    /**
     * Volley timeout of 2500 ms with one retry; the backoff multiplier 2.0 raises the retry's
     * timeout to 2500 + 2500 × 2 = 7500 ms.
     */
    private static RetryPolicy mLoadRetryPolicy = new DefaultRetryPolicy(2500, 1, 2.0f);
    private static SwitchWallpaperManager sInstance;

    /**
     * Set and cleared by the background threads started in switchWallpaperByThread and changeBack.
     */
    private boolean isWallpaperSwitching = false;

    public void updateWallpaper() {
        loadWallPaperInfo();
    }

    /**
     * Starts an asynchronous two-step download whose results reach only the callback; a null JSON
     * body ends the chain with no callback at all.
     */
    public void loadWallPaperInfo() {
        mWallpaperBean = null;
        // The current time as a query value makes each request URL distinct, so Volley's URL-keyed
        // cache cannot answer with an earlier random pick.
        String requestParams =
                RANDOM_WALLPAPER_URL + "?"
                        + "a=" + System.currentTimeMillis();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.d(DOWNLOAD_TAG, "onResponse  :" + jsonObject);
                    try {
                        mWallpaperBean = WallpaperDao.parseWallpaper(LauncherApp.getInstance().getContext(), jsonObject);
                        if (mWallpaperBean != null) {
                            // The largest image variant is fetched; a bean without one is reported
                            // as a failure by downloadImageWithSetWallpaper.
                            downloadImageWithSetWallpaper(mWallpaperBean.maxImage);
                        }
                    } catch (JSONException e) {
                        String otherError = LauncherApp.getInstance().getContext().getResources().getString(R.string.other_error_download);
                        if (mSwitchWallpaperListener != null) {
                            mSwitchWallpaperListener.onChangeFailed(otherError);
                        }
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley error, including a timeout after the retry, is reported with the
                // no-internet message.
                String noInternetError = LauncherApp.getInstance().getContext().getResources().getString(R.string.no_internet_error);
                if (mSwitchWallpaperListener != null) {
                    mSwitchWallpaperListener.onChangeFailed(noInternetError);
                }
                volleyError.printStackTrace();
            }
        });
        jsonRequest.setRetryPolicy(mLoadRetryPolicy);
        // The shared tag lets cancelLastRequest drop whichever of the two requests is still
        // pending.
        jsonRequest.setTag(DOWNLOAD_TAG);
        VolleyHelper.getInstance(LauncherApp.getInstance().getContext().getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    private void downloadImageWithSetWallpaper(final String url) {
        if (url == null) {
            String otherError = LauncherApp.getInstance().getContext().getResources().getString(R.string.other_error_download);
            if (mSwitchWallpaperListener != null) {
                mSwitchWallpaperListener.onChangeFailed(otherError);
            }
            return;
        }
        // Max width and height of 0 ask Volley for the image at full size; RGB_565 stores two
        // bytes per pixel, so a 1280 × 720 image takes 1,843,200 bytes instead of 3,686,400 with
        // ARGB_8888.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (mSwitchWallpaperListener instanceof SwitchWallPaperLayout && bitmap != null) {
                    SwitchWallPaperLayout switchWallPaperLayout = (SwitchWallPaperLayout) mSwitchWallpaperListener;
                    boolean animating = switchWallPaperLayout.isAnimating();
                }

                switchWallpaperByThread(bitmap, url);
            }
        }, 0, 0,
                Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String noInternetError = LauncherApp.getInstance().getContext().getResources().getString(R.string.no_internet_error);
                if (mSwitchWallpaperListener != null) {
                    mSwitchWallpaperListener.onChangeFailed(noInternetError);
                }
                volleyError.printStackTrace();
            }
        });
        imageRequest.setRetryPolicy(mLoadRetryPolicy);
        imageRequest.setTag(DOWNLOAD_TAG);
        VolleyHelper.getInstance(LauncherApp.getInstance().getContext().getApplicationContext()).addToRequestQueue(imageRequest);
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static SwitchWallpaperManager getInstance() {
        if (sInstance == null) {
            sInstance = new SwitchWallpaperManager();
        }
        return sInstance;
    }

    public void setWallpaperListener(RandomWallpaperCallback switchWallpaperListener) {
        mSwitchWallpaperListener = switchWallpaperListener;
    }

    /**
     * Cancels pending JSON and image requests that carry DOWNLOAD_TAG; a bitmap already handed to
     * the worker thread is still applied.
     */
    public void cancelLastRequest() {
        VolleyHelper.cancelRequests(DOWNLOAD_TAG, null);
    }

    /**
     * Implemented by the UI that starts a switch; the shown code always passes true to
     * onChangeSuccess, and onChangeFailed receives a localized message.
     */
    public interface RandomWallpaperCallback {
        void onChangeSuccess(boolean isSuccess);

        void onChangeFailed(String msg);
    }

    /**
     * A null bitmap returns without any callback. Success is reported from the worker thread
     * itself, and the bitmap is recycled only after its file has been written and applied.
     */
    private void switchWallpaperByThread(final Bitmap bitmap, final String uri) {
        if(bitmap == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isWallpaperSwitching = true;
                    updateDownLoadImage(bitmap);
                    if (mSwitchWallpaperListener != null) {
                        mSwitchWallpaperListener.onChangeSuccess(true);
                    }
                    // The image now lives in its own file, so the copy cached under its URL is
                    // evicted.
                    VolleyHelper.getInstance(LauncherApp.getInstance().getContext()).getCache().remove(uri);
                    bitmap.recycle();
                } catch (Exception e) {
                    final RandomWallpaperCallback listener = mSwitchWallpaperListener;
                    if (listener != null) {
                        final String otherError = LauncherApp.getInstance().getContext().getResources().getString(R.string.other_error_download);
                        // The listener's views belong to the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onChangeFailed(otherError);
                            }
                        });
                    }
                    e.printStackTrace();
                }

                isWallpaperSwitching = false;
            }
        }).start();
    }

    /**
     * The old wallpaper must be copied before setWallpaper replaces it; otherwise changeBack would
     * restore the new image.
     */
    private void updateDownLoadImage(Bitmap bitmap) {
        if (mSwitchWallpaperListener instanceof SwitchWallPaperLayout) {
            saveCurrentBitmap();
        }
        mCurWallpaperPath = FileUtils.saveBitmapToInternal(bitmap, CACHE_PATH, CURRENT_BITMAP);
        try {
            WallpaperUtils.setWallpaper(LauncherApp.getInstance().getLauncher(), mCurWallpaperPath.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown unchecked so the catch in switchWallpaperByThread reports a failure instead
            // of a success.
            throw new RuntimeException(e);
        }
    }

    /** Runs on the caller's thread (the download's worker), so it ends before the new wallpaper is set. */
    private void saveCurrentBitmap() {
        new Runnable() {
            @Override
            public void run() {
                try {
                    // Throws if the current wallpaper is not a BitmapDrawable; the catch then
                    // leaves mLastWallpaperPath at its previous value and the switch goes on.
                    BitmapDrawable drawable = (BitmapDrawable) WallpaperManager.getInstance(LauncherApp.getInstance().getContext()).getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    mLastWallpaperPath = FileUtils.saveBitmapToInternal(bitmap, CACHE_PATH, LAST_WALLPAPER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.run();
    }

    /**
     * Reapplies the saved previous wallpaper on a new thread; nothing happens if no copy was saved
     * or its file is gone, and no callback is made.
     */
    public void changeBack() {
        if (mLastWallpaperPath != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLastWallpaperPath.exists()) {
                            isWallpaperSwitching = true;
                            WallpaperUtils.setWallpaper(LauncherApp.getInstance().getLauncher(), mLastWallpaperPath.getPath());
                            isWallpaperSwitching = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isWallpaperSwitching = false;
                    }
                }
            }).start();
        }
    }

    public boolean isWallpaperSwitching() {
        return isWallpaperSwitching;
    }

    /**
     * Adds the current downloaded file to the local wallpaper store together with mWallpaperBean.
     * The bean is cleared when a new load starts, so a call made during a load skips the store. A
     * missing file is only logged, and the stream is closed in every case.
     */
    public void saveWallpaperToLocal() {
        WallpaperDao dao = WallpaperDao.getInstance(LauncherApp.getInstance().getContext());
        FileInputStream in = null;
        try {
            in = new FileInputStream(mCurWallpaperPath);
            if (mWallpaperBean != null) {
                dao.addLocalWallpaper(in, mWallpaperBean);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE has been granted.
     */
    public boolean cachePermissionCheck() {
        boolean success = false;
        int permissionCheck = ContextCompat.checkSelfPermission(LauncherApp.getInstance().getContext(), WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            success = true;
        }
        return success;
    }
}
