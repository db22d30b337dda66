/*
 * Shows one theme's detail page: a swipeable strip of preview images, a title, a description, a
 * download count, a favorite toggle, a single control button, and three recommended themes fetched
 * from a server. The theme arrives as a serialized argument built by newInstance; onCreate builds
 * the preview views, onCreateView binds them, and onResume refreshes the button state and, while
 * no recommendations are held, requests them. The control button and the options menu both route
 * through onControlClick, whose action depends on controlState. A download first tries the store
 * link and otherwise falls back to DownloadManager. A Timer then polls progress off the main
 * thread and posts each status to handler, which updates the dialog and, on success, exports the
 * package and registers the theme.
 */
package com.zenrinor.launcher.theme.detail;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.ThemeDetailActivity;
import com.zenrinor.launcher.theme.ThemeFileUtils;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeResourceModel;
import com.zenrinor.launcher.theme.ScalePageTransformer;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.ad.DownloadManagerHelper;
import com.zenrinor.launcher.theme.ad.RandomUtil;
import com.zenrinor.launcher.theme.dao.ThemeDao;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.theme.view.ThemeViewPager;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.PermissionUtils;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns every view, dialog and timer of the detail page; its state lives in the
 * fields below and is changed only from the click, menu, lifecycle and handler callbacks.
 */
public class ThemeDetailFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Static map from a theme tag to the endpoint used to fetch recommendations, shared by every
     * instance; newInstance fills it and loadThemes reads it with the current tag.
     */
    public static HashMap<String, String> tagUrls = new HashMap<>();

    private ViewPager viewPager;
    private TextView titleView;
    private TextView descriptionView;
    private ImageButton favoriteButton;
    private TextView controlButton;
    private ThemeBean theme;
    private ArrayList<View> pageViews;
    private ThemeDao themeStore;
    private DownloadManagerHelper downloader;
    /**
     * Id returned by DownloadManager for the download in progress; the cancel button,
     * onDownloadFailed and exportApk all refer to this same id.
     */
    private long downloadId;
    /**
     * Timer created by the most recent scheduleProgressPoll call, kept so the cancel button and
     * onDestroy can stop polling.
     */
    private Timer progressTimer;
    private View downloadView;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView statusView;
    private AlertDialog downloadDialog;
    private TextView retryMessageView;
    private MenuItem favoriteMenuItem;
    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private ThemeManager themeManager;
    private ProgressBar previewProgress;
    private boolean downloading = false;
    private ImageView recommendedOne;
    private ImageView recommendedTwo;
    private ImageView recommendedThree;
    //recommended desc
    private View recommendedDesc;
    /**
     * One of the CONTROL_STATE_* values; setControlState writes it, and onControlClick and
     * onOptionsItemSelected branch on it.
     */
    private int controlState = CONTROL_STATE_DOWNLOAD;
    /**
     * Recommended themes from the last successful fetch; while it is empty, onResume fetches again
     * and clicks on the recommendation slots are ignored.
     */
    private ArrayList<ThemeBean> themeBeans = new ArrayList<>();
    private ImageView[] recommendedImages = new ImageView[3];
    private TextView[] recommendedTitles = new TextView[3];
    private TextView[] recommendedDownloads = new TextView[3];
    private String tag;
    /**
     * Candidate indexes into themeBeans drawn by pickRandomThemes, before the current theme is
     * removed.
     */
    private ArrayList<Integer> randomIndexes = new ArrayList<Integer>();
    private int[] randomPositions = new int[3+1];//+1是为了防止随机到当前选中的position

    /**
     * Single endpoint registered for every tag in tagUrls by newInstance.
     */
    private static String PROMOTE_URL = "http://api.themes.example:3001/promote";
    private View recommendedContainer;

    public ThemeDetailFragment() {
    }

    /**
     * Builds the fragment with the theme in its arguments, where onCreate reads it back. It also
     * maps the theme's tag to PROMOTE_URL, so loadThemes finds an endpoint for that tag.
     */
    public static ThemeDetailFragment newInstance(int index, ThemeBean theme) {
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("theme", theme);
        fragment.setArguments(args);
        tagUrls.put(theme.tag, PROMOTE_URL);
        return fragment;
    }



    /**
     * Turns the server reply into ThemeBean objects, one per element of its "data" array. Every
     * field is read with getString or getJSONArray, so an entry missing any key throws
     * JSONException and the whole reply is dropped; loadThemes then hides the recommendation
     * section.
     */
    private ArrayList<ThemeBean> parseThemes(JSONObject response) throws JSONException {
        JSONArray entries = response.getJSONArray("data");
        final int length = entries.length();
        ArrayList<ThemeBean> themes = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ThemeBean theme = new ThemeBean();
            JSONObject entry = entries.getJSONObject(i);
            theme.title = entry.getString("title");
            theme.themeCover = entry.getString("promoteImg");
            theme.pkgName = entry.getString("pname");
            theme.author = entry.getString("author");
            theme.summary = entry.getString("summary");
            theme.logo = entry.getString("logo");
            theme.img = entry.getString("timg");
            theme.gpUrl = entry.getString("gpurl");
            theme.zipUrl = entry.getString("zipurl");
            theme.downloadNum = entry.getString("dcount");
            JSONArray images = entry.getJSONArray("dimg");
            theme.tag = entry.getString("tag");
            ArrayList<String> srcImages = new ArrayList<String>();

            // Rewrites each preview URL by replacing the "original.jpg" part with the smaller file
            // name, so the list holds the reduced images rather than the full-size ones.
            for (int index = 0; index< images.length(); index ++) {
                srcImages.add(images.getString(index).replace("original.jpg", "360x640x100x0x0x1.jpg"));
            }

            theme.thumbnails = srcImages;
            // The favorite flag comes from the local store, not from the server, so a recommended
            // theme shows as favorited if the user saved it earlier.
            theme.isFavorite = themeStore.isFavorite(theme.pkgName);
            themes.add(theme);
        }
        return themes;
    }

    /**
     * Button states; APPLY and EXISTS are handled alike everywhere below, and a state not listed
     * in a switch leaves it with no action.
     */
    private static final int CONTROL_STATE_DOWNLOAD = 0;
    private static final int CONTROL_STATE_DOWNLOADING = 1;
    private static final int CONTROL_STATE_APPLY = 2;
    private static final int CONTROL_STATE_USING = 4;
    private static final int CONTROL_STATE_EXISTS = 3;
    /**
     * Handler built with the Looper of the thread that constructs the fragment. It receives the
     * progress messages the polling Timer posts from its own thread, so the dialog views are
     * touched only on this thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Code 1001 carries a DownloadStatus plus the action to run after a successful
            // download, both packed into the Bundle by scheduleProgressPoll.
            if (message.what == 1001) {
                DownloadManagerHelper.DownloadStatus status = (DownloadManagerHelper.DownloadStatus) message.getData().getSerializable("progressInfo");
                int postDownloadAction = message.getData().getInt("postDownloadAction");
                updateDownloadProgress(status, postDownloadAction);
            }

            // Codes 1 and 2 only set the downloading flag, on and off.
            if (message.what == 1) {
                downloading = true;
            }

            if (message.what == 2) {
                downloading = false;
            }

            return false;
        }
    });

    /**
     * Polls the download with the given id, first after delay milliseconds and then every 100 ms.
     * Each poll sends one status message to handler, and polling stops once the status is
     * successful, failed or paused. A paused download is therefore treated as an end state.
     */
    private void scheduleProgressPoll(final long delay, final long id, final int postDownloadAction) {

        // Each call makes a new Timer and overwrites progressTimer, so only the latest poller can
        // be cancelled from outside.
        final Timer timer = new Timer();
        progressTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the query to DownloadManager stays off the main
                // thread; only the resulting message reaches the UI.
                DownloadManagerHelper.DownloadStatus status = downloader.queryDownloadStatus(id);
                Message msg = new Message();
                msg.what = 1001;
                Bundle bundle = new Bundle();
                bundle.putSerializable("progressInfo", status);
                bundle.putInt("postDownloadAction", postDownloadAction);
                msg.setData(bundle);
                handler.sendMessage(msg);

                // The message is sent before the check, so the final status, success or failure,
                // is still delivered exactly once before the timer stops.
                if (status.status == DownloadManager.STATUS_SUCCESSFUL || status.status == DownloadManager.STATUS_FAILED
                        || status.status == DownloadManager.STATUS_PAUSED) {
                    timer.cancel();
                }
            }
        }, delay, 100);
    }

    /**
     * Applies one polled status to the download dialog and dispatches the end states. Progress is
     * drawn only for running or successful downloads whose total size is known. Success leads to
     * onDownloadFinished, while failure or pause leads to onDownloadFailed.
     */
    private void updateDownloadProgress(DownloadManagerHelper.DownloadStatus status, int postDownloadAction) {
        if ((status.status == DownloadManager.STATUS_SUCCESSFUL || status.status == DownloadManager.STATUS_RUNNING)
                && status.totalSize > 0) {
            // The multiplication is done in double, so large byte counts neither overflow nor
            // truncate to zero; for example, 512000 of 2048000 bytes gives 25.
            int percentage = (int)(status.bytesSoFar*100.0/status.totalSize);

            progressBar.setProgress(percentage);
            percentView.setText(percentage + "%");

            // Sizes are shown in whole kilobytes by integer division; for example, 512000 and
            // 2048000 bytes show as 500KB/2000KB.
            statusView.setText(status.bytesSoFar / 1024 + "KB/" + status.totalSize / 1024 + "KB");
        }

        if (status.status == DownloadManager.STATUS_SUCCESSFUL) {
            onDownloadFinished(postDownloadAction);
        }

        if (status.status == DownloadManager.STATUS_FAILED || status.status == DownloadManager.STATUS_PAUSED) {
            Log.d("ThemeDetailFragment", "updateDownloadDialog: " + (status.status == DownloadManager.STATUS_PAUSED));
            onDownloadFailed();
        }
    }

    /**
     * Makes the root view focusable and gives it focus so it can receive key events, then attaches
     * a listener that consumes no key, so back presses keep their default handling.
     */
    private void setupKeyListener() {

        // getView() is non-null only after onCreateView, which is why this runs from onResume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){

                }
                return false;
            }
        });
    }

    /**
     * Fills the three recommendation slots from themeBeans, using the positions pickRandomThemes
     * has just chosen from the first size entries.
     */
    private void bindRecommended(int size) {
        pickRandomThemes(size);
        for (int index = 0; index < recommendedImages.length; index ++) {
            // Slot index i reads randomPositions[i], which is the same position onClick uses for
            // that slot, so the image and the opened theme match.
            ThemeBean recommendedTheme = themeBeans.get(randomPositions[index]);
            DrawableTypeRequest<String> builder;
            // The promotional cover is preferred; without one, the first preview thumbnail is
            // used, which assumes the list is non-empty.
            if (!TextUtils.isEmpty(recommendedTheme.themeCover)) {
                // Glide needs a context, so images load only while the fragment is attached; the
                // texts below are set either way.
                if (getContext() != null) {
                    builder = Glide.with(getContext()).load(recommendedTheme.themeCover);
                    builder.into(recommendedImages[index]);
                }
            } else {
                if (getContext() != null) {
                    builder = Glide.with(getContext()).load(recommendedTheme.thumbnails.get(0));
                    builder.into(recommendedImages[index]);
                }
            }

            recommendedDownloads[index].setText(recommendedTheme.downloadNum);
            recommendedTitles[index].setText(recommendedTheme.title);
        }
    };

    /**
     * Opens the given link in the store app only. An empty link throws IllegalArgumentException,
     * and startDownload relies on that exception to switch to the direct download path.
     */
    private void openGooglePlay(String gpUrl) {
        if (TextUtils.isEmpty(gpUrl)) {
            throw new IllegalArgumentException("gpUrl is null:" + gpUrl);
        }

        Intent gpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
        // Limiting the intent to one package means startActivity throws if that app is absent,
        // which also sends startDownload to its fallback.
        gpIntent.setPackage("com.android.vending");
        startActivity(gpIntent);
    }

    /**
     * Requests recommended themes for the current tag and binds them on success. On a network
     * error or a malformed reply, the recommendation area and its heading are hidden. An empty but
     * valid reply changes nothing.
     */
    private void loadThemes() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    ArrayList<ThemeBean> themes = parseThemes(response);
                    if (themes.size() > 0) {
                        // The fetched list is cached under the current theme's package name and
                        // replaces themeBeans before binding, so onClick reads the same list the
                        // slots show.
                        themeStore.cacheThemes(theme.pkgName, themes);
                        themeBeans.clear();
                        themeBeans.addAll(themes);
                        Log.d("ThemeDetailFragment", "onResponse: size---->" + themeBeans.size());
                        bindRecommended(themes.size());
                    }
                } catch (JSONException e) {
                    recommendedContainer.setVisibility(View.GONE);
                    recommendedDesc.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recommendedContainer.setVisibility(View.GONE);
                recommendedDesc.setVisibility(View.GONE);
                Log.e("ThemeDetailFragment", "fail get themes:" + error.getMessage());
            }
        };

        // The request is a POST to the endpoint registered for this tag, with the JSON body from
        // buildRequestParams and the activity's class name as the request tag.
        JSONObject params = buildRequestParams();
        this.themeStore.requestThemeJson(Request.Method.POST,
                getActivity().getClass().getSimpleName(), tagUrls.get(tag), params, listener, errorListener);
    }

    /**
     * Chooses which themes fill the three slots. One more index than there are slots is drawn, so
     * that if the current theme is among them it can be dropped and three remain. For example,
     * drawing [7, 2, 5, 0] where entry 2 is the shown theme leaves [7, 5, 0].
     */
    private void pickRandomThemes(int max) {
        // The first argument bounds the indexes to the size of the fetched list; the second asks
        // for four of them.
        randomIndexes = RandomUtil.getSomeDiffIntegerList(max, recommendedImages.length+1);
        int found = -1;
        // The package name is compared against every drawn entry, and found ends at the last
        // match.
        for (int index = 0; index < randomIndexes.size(); index++) {
            if (themeBeans.get(randomIndexes.get(index)).pkgName.equals(theme.pkgName)) {
                found = index;
            }
        }

        // found is an int, so remove(int) deletes by position in the list rather than by value.
        if (found != -1) {
            randomIndexes.remove(found);
        }

        // Copies the remaining indexes into randomPositions; when nothing was removed, all four
        // are copied and the fourth is never read.
        for (int index = 0;index < randomIndexes.size(); index++){
            randomPositions[index] = randomIndexes.get(index);
        }
        Log.d("ThemeDetailFragment", "RandomUtil: " + randomPositions[0] + "----" + randomPositions[1] + "------"  + randomPositions[2]);
    }

    /**
     * Builds the request body from the device language, the current tag and a requested count of
     * 10, for example {"language":"en","tag":...,"num":10}.
     */
    private JSONObject buildRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("language", this.getResources().getConfiguration().locale.getLanguage());
        params.put("tag", tag);
        params.put("num", 10);
        JSONObject json = new JSONObject(params);
        Log.d("ThemeDetailFragment", "getUrlParams: " + params);

        return json;
    }

    /**
     * Starts getting the theme. The store page is tried first; only when that throws does the APK
     * download through DownloadManager, with a progress dialog and polling. postDownloadAction is
     * passed through the poll messages to onDownloadFinished.
     */
    private void startDownload(int postDownloadAction) {
        AnalyticsTracker.sendEvent("theme_online_detail_page_action", "download");
        Log.d("ThemeDetailFragment", "startDownload: url " + theme.gpUrl + "\n" + theme.zipUrl);
        try {
            openGooglePlay(theme.gpUrl);
        } catch (Exception e) {
            final boolean enabled = downloader.isDownloadManagerEnabled();
            Log.d("ThemeDetailFragment", "startDownload: url " + enabled);
            // When DownloadManager is disabled, the helper's dialog is shown instead, and the
            // button state and dialog stay untouched.
            if (!enabled) {
                downloader.showDisabledDialog();
            } else {
                setControlState(CONTROL_STATE_DOWNLOADING);
                createDownloadDialog();
                this.downloadId = downloader.enqueueDownload(theme.zipUrl, theme.title,
                        theme.summary, new File(theme.pkgName).getName());
                // The dialog must exist before polling starts, because every poll result writes
                // into its views.
                scheduleProgressPoll(100, downloadId, postDownloadAction);
            }

        }
    }

    /**
     * Action of the main button: in the DOWNLOAD state it checks the storage permission and
     * downloads, and in the APPLY and EXISTS states it applies the theme. In the DOWNLOADING and
     * USING states it does nothing.
     */
    private void onControlClick() {
        switch (controlState) {
            case CONTROL_STATE_DOWNLOAD:
                // When the permission is missing, the request is made with code 10 and the
                // download resumes from onRequestPermissionsResult once it is granted.
                if (PermissionUtils.checkAndRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10)) {
                    startDownload(POST_DOWNLOAD_ACTION_NONE);
                }
                break;
            case CONTROL_STATE_APPLY:
            case CONTROL_STATE_EXISTS:
                applyTheme();
                break;
        }
    }

    /**
     * Runs once, on the single successful poll message. It closes the dialog, copies the
     * downloaded file into the themes directory, records the theme as installed and stores its
     * wallpaper. It then either switches the button to Apply or relaunches the launcher with the
     * theme to apply.
     */
    private void onDownloadFinished(int postDownloadAction) {
        downloadDialog.dismiss();

        // Must run while downloadId still names the finished download, since exportApk reads the
        // file through it.
        exportApk(theme.pkgName);
        themeStore.addInstalledTheme(theme);

        saveThemeWallpaper();
        // NONE only changes the button; APPLY_THEME does what applyTheme does, but without its
        // analytics event.
        switch (postDownloadAction) {
            case POST_DOWNLOAD_ACTION_NONE:
                setControlState(CONTROL_STATE_APPLY);
                break;
            case POST_DOWNLOAD_ACTION_APPLY_THEME:
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                intent.putExtra("theme_apply", theme.pkgName);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    /**
     * Applies the theme by starting this app's own launch intent with the package name in the
     * "theme_apply" extra, then closes the detail activity.
     */
    private void applyTheme() {
        AnalyticsTracker.sendEvent("theme_online_detail_page_action", "apply");
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        intent.putExtra("theme_apply", theme.pkgName);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Flips the favorite state and makes the store and the menu title follow the new selection. On
     * add, it also caches a thumbnail. It relies on favoriteMenuItem, which onCreateOptionsMenu
     * assigns.
     */
    private void toggleFavorite() {
        AnalyticsTracker.sendEvent("theme_online_detail_page_action", "favorite");
        // The button's selected flag is the source of truth here, so the flag is toggled first and
        // then read back to choose add or remove.
        favoriteButton.setSelected(!favoriteButton.isSelected());
        if (favoriteButton.isSelected()) {
            theme.isFavorite = true;
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            ThemeDao.getInstance(getContext()).addFavorite(theme);
            cacheThumbnail();
        } else {
            theme.isFavorite = false;
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
            ThemeDao.getInstance(getContext()).removeFavorite(theme, true);
        }
    }

    /**
     * Builds and shows the progress dialog and keeps references to its views for
     * updateDownloadProgress and onDownloadFailed.
     */
    private void createDownloadDialog() {
        downloadView = View.inflate(getContext(), R.layout.wallpaper_detail_download, null);

        progressBar = (ProgressBar)downloadView.findViewById(R.id.progress);
        percentView = (TextView)downloadView.findViewById(R.id.percent);
        statusView = (TextView)downloadView.findViewById(R.id.status);
        retryMessageView = (TextView)downloadView.findViewById(R.id.retry_message);

        // Cancel stops the poller, removes the download from DownloadManager and returns the
        // button to Download.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        builder.setView(downloadView);
        builder.setNegativeButton(getString(R.string.download_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                downloader.removeDownload(downloadId);
                setControlState(CONTROL_STATE_DOWNLOAD);
                dialog.dismiss();

            }
        });

        // 增加重试窗口
        builder.setPositiveButton(getString(R.string.theme_download_dialog_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        // Not cancelable, so back or an outside tap cannot close the dialog while a download keeps
        // running; only its buttons dismiss it.
        builder.setCancelable(false);

        // The dialog must be shown before getButton is called, because AlertDialog creates its
        // buttons only when shown.
        downloadDialog = builder.show();
        // the retry button stays hidden until a download fails
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * Fetches one picture of the theme and saves it with the favorite entry. The cover is
     * preferred, then the first thumbnail; with neither, nothing is fetched.
     */
    private void cacheThumbnail() {
        final String url = theme.thumbnails == null || theme.thumbnails.isEmpty() ? null : theme.thumbnails.get(0);
        final String thumb = !TextUtils.isEmpty(theme.themeCover) ? theme.themeCover : url;
        if (TextUtils.isEmpty(thumb)) {
            return;
        }

        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try {
                    ThemeDao.getInstance(getContext()).saveThumbnail(theme, bitmap);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Fail download thumbnail", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // A maximum width and height of 0 make Volley decode the image at full size, in ARGB_8888.
        ImageRequest request = new ImageRequest(thumb, listener, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        VolleyHelper.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Handles a failed or paused download. The download is removed, the dialog stays open with the
     * retry text and button shown, and the button returns to Download so the user can start over.
     */
    private void onDownloadFailed() {
        downloader.removeDownload(downloadId);
        retryMessageView.setVisibility(View.VISIBLE);
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        setControlState(CONTROL_STATE_DOWNLOAD);

    }

    /**
     * Copies the theme's bundled wallpaper into the local wallpaper list, marked as a theme
     * wallpaper and keyed by the package name. It only works once the theme can be loaded, which
     * is why it runs after exportApk.
     */
    private void saveThemeWallpaper() {
        WallpaperDao dao = WallpaperDao.getInstance(getActivity());

        ThemeResourceModel themeResModel = (ThemeResourceModel) themeManager.loadTheme(theme.pkgName);
        if (themeResModel != null) {
            WallpaperBean wallpaperBean = new WallpaperBean();
            int wallpaperResId = themeResModel.getWallpaperResId();
            InputStream is = themeResModel.getResources().openRawResource(wallpaperResId);
            // Integer.decode accepts decimal and also 0x or leading-zero forms, so "1200" gives
            // 1200; a count that is not an integer string throws NumberFormatException.
            wallpaperBean.downloadCount = Integer.decode(theme.downloadNum);
            wallpaperBean.title = theme.title;
            wallpaperBean.id = theme.pkgName;
            wallpaperBean.isThemeWallpaper = true;

            dao.addLocalWallpaper(is, wallpaperBean);
        }
    }

    /**
     * Request code 10 matches the permission request in onControlClick; only a grant of the first
     * permission starts the download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(POST_DOWNLOAD_ACTION_NONE);
                }
                break;
        }
    }
    private static final int POST_DOWNLOAD_ACTION_NONE = 0;
    private static final int POST_DOWNLOAD_ACTION_APPLY_THEME = 1;

    /**
     * Sets the button to Using when this theme is the active one, otherwise to Apply when a theme
     * file or an installed package exists. With neither, the current state is kept, so an ongoing
     * download still shows as Downloading.
     */
    public void refreshControlState() {
        LauncherApp app = LauncherApp.getInstance(getContext());
        if (app.getThemeManager().getCurrentThemeName().equals(theme.pkgName)) {
            setControlState(CONTROL_STATE_USING);
        } else if (ThemeFileUtils.hasTheme(getContext(), theme.pkgName, "theme_type_common")
                || LauncherUtils.isPackageInstalled(getContext(), theme.pkgName)) {
            setControlState(CONTROL_STATE_EXISTS);
        }
    }

    /**
     * Stores the state and updates the button. Only the APPLY and EXISTS cases change the text
     * colour and background; the other states change only the text.
     */
    public void setControlState(int state) {
        controlState = state;
        switch (controlState) {
            case CONTROL_STATE_DOWNLOAD:
                controlButton.setText(R.string.theme_control_download);
                break;
            case CONTROL_STATE_DOWNLOADING:
                controlButton.setText(R.string.theme_control_downloading);
                break;
            case CONTROL_STATE_APPLY:
            case CONTROL_STATE_EXISTS:
                controlButton.setText(R.string.theme_control_apply);
                controlButton.setTextColor(Color.WHITE);
                controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;
            case CONTROL_STATE_USING:
                controlButton.setText(R.string.theme_control_using);
                break;
        }
    }

    /**
     * Copies the finished download into the themes directory as the package name plus ".apk"; when
     * DownloadManager has no stream for downloadId, nothing is written.
     */
    public void exportApk(String name) {
        InputStream is = downloader.openDownloadStream(downloadId);
        if (is != null) {
            FileUtils.copyStreamToDir(is, LauncherConfig.ThemeDirs.THEMES_DIR, name + ".apk");
        }
    }

    /**
     * Handles the main button, the favorite button and the three recommendation slots. Each slot
     * opens another detail page for the theme at the matching randomPositions index.
     */
    @Override
    public void onClick(View v) {
        // Recommendation clicks are ignored until themeBeans is filled, since randomPositions
        // would otherwise point into an empty list.
        if (themeBeans.isEmpty() && (v.getId() == R.id.theme_recommended_one
                || v.getId() == R.id.theme_recommended_two || v.getId() == R.id.theme_recommended_three)) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.controlBtn:
                onControlClick();
                break;
            case R.id.favorite:
                toggleFavorite();
                break;
            case R.id.theme_recommended_one:
                AnalyticsTracker.sendEvent("theme_online_detail_page_action", "promote", themeBeans.get(randomPositions[0]).pkgName);

                intent = new Intent(getContext(), ThemeDetailActivity.class);
                intent.putExtra("detailFrom",3);
                // The "tag" extra is given the current theme's package name, and "detailFrom" is 3
                // for every slot.
                intent.putExtra("tag", theme.pkgName);
                intent.putExtra("pkgName",themeBeans.get(randomPositions[0]).pkgName);
                getContext().startActivity(intent);
                break;
            case R.id.theme_recommended_two:
                intent = new Intent(getContext(), ThemeDetailActivity.class);
                intent.putExtra("detailFrom",3);
                intent.putExtra("tag", theme.pkgName);
                intent.putExtra("pkgName", themeBeans.get(randomPositions[1]).pkgName);
                AnalyticsTracker.sendEvent("theme_online_detail_page_action", "promote", themeBeans.get(randomPositions[1]).pkgName);
                getContext().startActivity(intent);
                break;
            case R.id.theme_recommended_three:
                intent = new Intent(getContext(), ThemeDetailActivity.class);
                intent.putExtra("detailFrom",3);
                intent.putExtra("tag", theme.pkgName);
                intent.putExtra("pkgName", themeBeans.get(randomPositions[2]).pkgName);
                AnalyticsTracker.sendEvent("theme_online_detail_page_action", "promote", themeBeans.get(randomPositions[2]).pkgName);
                getContext().startActivity(intent);
                break;
        }
    }

    /**
     * Reads the theme from the arguments and prepares the data-access and download helpers. It
     * builds one preview ImageView per page before any layout exists, so onCreateView can hand the
     * list straight to the pager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = (ThemeBean) getArguments().getSerializable("theme");
        tag = theme.tag;
        themeStore = ThemeDao.getInstance(getContext());
        downloader = new DownloadManagerHelper(getContext());
        pageViews = new ArrayList<>();
        themeManager = LauncherApp.getInstance().getThemeManager();

        // Online themes come with thumbnail URLs loaded through Glide; otherwise the previews come
        // from the locally loaded theme package.
        if (theme.thumbnails != null && theme.thumbnails.size() > 0) {
            final int count = theme.thumbnails.size();
            for (int i = 0; i < count; i++) {
                final ImageView p = new ImageView(getContext());
                final int position = i;
                p.setLayoutParams(new ViewGroup.LayoutParams((int)getResources().getDimension(R.dimen.theme_preview_width),(int)getResources().getDimension(R.dimen.theme_preview_height)));

                p.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each page is sized from the theme_preview dimensions and stretched with FIT_XY;
                // the custom target exists so the progress bar can be hidden on load.
                Glide.with(getContext()).load(theme.thumbnails.get(i)).into(new GlideDrawableImageViewTarget(p) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // hide the progress once the last preview has loaded
                        if (previewProgress != null && position == count - 1) {
                            previewProgress.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                pageViews.add(p);
            }
        } else {
            // Local path: the theme is loaded through ThemeManager and each preview is scaled to
            // 320 dp high, with its width taken from the drawable; null drawables are skipped.
            ThemeResourceModel themeModel = (ThemeResourceModel) themeManager.loadTheme(theme.pkgName);
            DisplayMetrics metrics = getResources().getDisplayMetrics();


            for (int i = 0; i < themeModel.getPreviewIds().size(); i++) {
                final ImageView p = new ImageView(getContext());
                Drawable drawable = themeModel.getScaledDrawable(themeModel.getPreviewIds().get(i), 0, LauncherUtils.dpToPx(320, metrics));
                if(drawable != null) {
                    p.setLayoutParams(new LinearLayout.LayoutParams(drawable.getIntrinsicWidth(), LauncherUtils.dpToPx(320, metrics)));
                    p.setImageDrawable(drawable);
                    pageViews.add(p);
                }
            }
        }

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the detail menu and takes the favorite entry as item 2 of the first item's submenu,
     * setting its title from the theme's favorite flag.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.theme_detail_menu, menu);
        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(2);
        if (theme.isFavorite) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        } else {
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        }

    }

    /**
     * Binds every view, wires the click listeners and attaches the preview pager. The fields set
     * here are what the download, favorite and recommendation code writes to later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        View v = inflater.inflate(R.layout.theme_detail_activity_content, null);

        favoriteButton = (ImageButton)v.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        favoriteButton.getBackground().setAlpha(255);
        favoriteButton.setSelected(theme.isFavorite);

        recommendedDesc = v.findViewById(R.id.recommended_des);

        recommendedOne = (ImageView) v.findViewById(R.id.theme_recommended_one);
        recommendedTwo = (ImageView) v.findViewById(R.id.theme_recommended_two);
        recommendedThree = (ImageView) v.findViewById(R.id.theme_recommended_three);
        recommendedTitles[0] = (TextView) v.findViewById(R.id.title_one);
        recommendedTitles[1] = (TextView) v.findViewById(R.id.title_two);
        recommendedTitles[2] = (TextView) v.findViewById(R.id.title_three);
        recommendedDownloads[0] = (TextView) v.findViewById(R.id.download_one);
        recommendedDownloads[1] = (TextView) v.findViewById(R.id.download_two);
        recommendedDownloads[2] = (TextView) v.findViewById(R.id.download_three);
        recommendedContainer = v.findViewById(R.id.recommended_container);

        recommendedOne.setOnClickListener(this);
        recommendedTwo.setOnClickListener(this);
        recommendedThree.setOnClickListener(this);

        recommendedImages[0] = recommendedOne;
        recommendedImages[1] = recommendedTwo;
        recommendedImages[2] = recommendedThree;

        viewPager = (ThemeViewPager) v.findViewById(R.id.viewpager);
        titleView = (TextView) v.findViewById(R.id.title);
        previewProgress = (ProgressBar) v.findViewById(R.id.preview_progress);

        titleView.setText(theme.title);
        descriptionView = (TextView) v.findViewById(R.id.theme_description);
        TextView downloadCount = (TextView) v.findViewById(R.id.downloads_count);
        downloadCount.setText(theme.downloadNum);
        descriptionView.setText(theme.summary);
        controlButton = (TextView) v.findViewById(R.id.controlBtn);
        controlButton.setOnClickListener(this);

        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin));

        // The adapter shows the views built in onCreate, so pageViews must be filled before this
        // line.
        viewPager.setAdapter(new PreviewAdapter(pageViews));

        swipeRefreshLayout = (SwipeRefreshGlobalLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh only stops the indicator at once; nothing is reloaded.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        viewPager.setPageTransformer(false,new ScalePageTransformer());
        // With exactly three previews, the pager starts on the middle one so that one neighbour
        // shows on each side under the scale transformer.
        if(pageViews.size() == 3){
            viewPager.setCurrentItem(1);
        }
        return v;
    }

    /**
     * Stops polling so no further status reaches views that are going away, and dismisses the
     * download dialog. The dismiss is guarded, so a failure there is only logged.
     */
    @Override
    public void onDestroy() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        try {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("ThemeDetailFragment", "Fail dismiss dialog");
        }

        super.onDestroy();
    }

    /**
     * Menu actions: favorite toggles, download warns when the theme is already present, and apply
     * goes through onControlClick. That means in the Download state, apply starts a download.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                toggleFavorite();
                break;
            case R.id.action_download:
                // Apply, Exists and Using mean the theme is already on the device, so a toast is
                // shown instead of a second download.
                if (controlState == CONTROL_STATE_APPLY || controlState == CONTROL_STATE_EXISTS || controlState == CONTROL_STATE_USING) {
                    Toast.makeText(getContext(), getString(R.string.theme_the_theme_have_done_download), Toast.LENGTH_SHORT).show();
                } else {
                    onControlClick();
                }
                break;
            case R.id.action_apply_theme:
                onControlClick();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter over a fixed list of prebuilt views, where each page object is the view
     * itself.
     */
    class PreviewAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public PreviewAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager)container;
            pager.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes the full pager width.
            return 1.0f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager pager = (ViewPager) container;
            pager.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself.
            return view == object;
        }
    }

    /**
     * Refreshes the button state on every resume, so a theme installed or applied elsewhere is
     * reflected. It fetches recommendations only while none are held, and installs the key
     * listener now that the view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshControlState();
        if(themeBeans.size() == 0) {
            loadThemes();
        }
        Log.d("ThemeDetailFragment", "onResume: " + themeBeans.size());
        setupKeyListener();
        Log.d("ThemeDetailFragment", "xxxonResume: ");
    }
}
