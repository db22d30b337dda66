/*
 * Shows one online icon pack: a pager of thumbnail previews, the title, description and download
 * count, a favorite toggle, and a control button whose action follows buttonState. The control
 * button and the menu lead to onControlClick, which asks for storage permission; startDownload
 * then tries the Play Store and, only if that throws, queues a DownloadManager download. A Timer
 * polls the download status and posts each result through handler to the handler's thread, where
 * updateDownloadProgress updates the dialog and, on success, handlePostDownload copies the APK,
 * records the pack and sets the button. onResume recomputes the button state from the current
 * theme and the installed packs.
 */
package com.zenrinor.launcher.theme.detail;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zenrinor.launcher.theme.ScalePageTransformer;
import com.zenrinor.launcher.theme.ThemeFileUtils;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ad.DownloadManagerHelper;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.dao.IconPackDao;
import com.zenrinor.launcher.theme.view.ThemeViewPager;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.PermissionUtils;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IconPackOnlineDetailFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton favoriteButton;

    private ViewPager viewPager;

    private TextView titleText;

    private TextView descriptionText;

    private TextView controlButton;

    private ArrayList<View> previewViews;

    /**
     * Control state: 0 not downloaded, 1 downloading, 2 just downloaded, 3 already present (2 and
     * 3 both show Apply), 4 the current theme. Only setButtonState writes it; onControlClick and
     * the download menu item branch on it.
     */
    private int buttonState = 0;

    private TextView statusText;

    private TextView percentText;

    private TextView retryMessageText;

    private SwipeRefreshGlobalLayout swipeRefreshLayout;

    private View downloadView;

    private ProgressBar progressBar;

    private MenuItem favoriteMenuItem;

    /**
     * Read from the fragment arguments in onCreate; every later method assumes it is set.
     */
    private IconPackBean iconPack;
    private DownloadManagerHelper downloader;
    private android.support.v7.app.AlertDialog downloadDialog;
    /**
     * Id returned by enqueueDownload, used afterwards to poll the status, remove the download and
     * read the downloaded file.
     */
    private long downloadId;
    private ProgressBar previewProgressBar;
    private IconPackDao iconPackDao;
    /**
     * Timer of the latest download, kept so the dialog's cancel button and onDestroy can stop it.
     */
    private Timer progressTimer;

    public static IconPackOnlineDetailFragment newInstance(int index, IconPackBean iconPackBean){
        IconPackOnlineDetailFragment f = new IconPackOnlineDetailFragment();
        Bundle args = new Bundle();
        // Only the bean goes into the arguments, under the key onCreate reads back, so it survives
        // recreation of the fragment.
        args.putSerializable("iconPack", iconPackBean);
        f.setArguments(args);
        return f;
    }


    /**
     * Bound to the looper of the thread that constructs the fragment; it hands each polled status
     * to updateDownloadProgress so that view updates do not run on the Timer thread. Code 1001 is
     * the only message it handles.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                DownloadManagerHelper.DownloadStatus status = (DownloadManagerHelper.DownloadStatus) msg.getData().getSerializable("progressInfo");
                int postDownloadAction = msg.getData().getInt("postDownloadAction");
                updateDownloadProgress(status, postDownloadAction);

            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconPack = (IconPackBean) getArguments().getSerializable("iconPack");
        iconPackDao = IconPackDao.getInstance(getContext());
        downloader = new DownloadManagerHelper(getContext());

        previewViews = new ArrayList<>();
        // With no thumbnails the list stays empty and the preview pager shows no pages.
        if (iconPack.thumbnails != null && iconPack.thumbnails.size() > 0) {
            final int count = iconPack.thumbnails.size();

            for (int i = 0; i < count; i++) {
                // Copied into a final local so the Glide callback can tell whether it is loading
                // the last thumbnail.
                final int position = i;
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.theme_preview_width), (int) getResources().getDimension(R.dimen.theme_preview_height)));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                Glide.with(getContext())
                        .load(iconPack.thumbnails.get(i))
                        .into(new GlideDrawableImageViewTarget(imageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);

                                // The preview spinner is hidden when the last thumbnail loads,
                                // whatever order the others arrive in; with three thumbnails that
                                // is position 2. previewProgressBar stays null until onCreateView
                                // runs, hence the check.
                                if (previewProgressBar != null && position == count - 1) {
                                    previewProgressBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                previewViews.add(imageView);
            }
        }

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Starts a new Timer whose task first runs after interval ms and then every 100 ms on the
     * timer's own thread. Each run queries the status and posts it to handler; the task cancels
     * its timer once the status is successful, failed or paused, after that last status has been
     * posted.
     */
    private void scheduleProgressPolling(long interval, final long downloadId, final int postDownloadAction) {
        final Timer timer = new Timer();
        // Replaces any earlier timer reference; the local copy lets the task cancel exactly its
        // own timer.
        progressTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DownloadManagerHelper.DownloadStatus progressInfo = downloader.queryDownloadStatus(downloadId);

                Message msg = new Message();
                msg.what = 1001;
                Bundle data = new Bundle();
                data.putSerializable("progressInfo", progressInfo);
                data.putInt("postDownloadAction", postDownloadAction);
                msg.setData(data);

                handler.sendMessage(msg);

                if (progressInfo.status == DownloadManager.STATUS_SUCCESSFUL
                        || progressInfo.status == DownloadManager.STATUS_FAILED
                        || progressInfo.status == DownloadManager.STATUS_PAUSED) {
                    timer.cancel();
                }
            }
        }, interval, 100);
    }

    private void updateDownloadProgress(DownloadManagerHelper.DownloadStatus progressInfo, int postDownloadAction) {
        // Progress is shown only while the total size is positive, which also keeps the division
        // from dividing by zero. Example: 512000 of 1024000 bytes gives 50%, and the status reads
        // 500KB/1000KB; the math runs in double before the cast.
        if ((progressInfo.status == DownloadManager.STATUS_SUCCESSFUL || progressInfo.status == DownloadManager.STATUS_RUNNING)
                && progressInfo.totalSize > 0) {
            int percent = (int) (100d * progressInfo.bytesSoFar / progressInfo.totalSize);
            progressBar.setProgress(percent);
            percentText.setText(percent + "%");
            statusText.setText(progressInfo.bytesSoFar / 1024 + "KB/" + progressInfo.totalSize / 1024 + "KB");
        }

        if (progressInfo.status == DownloadManager.STATUS_SUCCESSFUL) {
            Log.d("ppppp", "download success");
            handlePostDownload(postDownloadAction);
        }

        // Failed and paused both end the download here: the timer has already stopped itself for
        // these statuses, and showRetryState removes the download and resets the button.
        if (progressInfo.status == DownloadManager.STATUS_FAILED || progressInfo.status == DownloadManager.STATUS_PAUSED) {
            showRetryState();
        }
    }

    /**
     * Only state 0 (download) and states 2 or 3 (apply) act; in states 1 and 4 a tap does nothing.
     * In state 0 the download starts at once when checkAndRequestPermission returns true,
     * otherwise it waits for onRequestPermissionsResult with request code 10.
     */
    private void onControlClick() {
        switch (buttonState) {
            case 0:
                if (PermissionUtils.checkAndRequestPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        10)) {
                    startDownload(0);
                }
                break;
            case 3:
            case 2:
                applyIconPack();
                break;
            default:
                break;
        }
    }

    /**
     * The Play Store is tried first; the DownloadManager path runs only when openGooglePlay
     * throws, which covers an empty gpUrl and a failed startActivity. postDownloadAction 0 leaves
     * Apply showing after the download, 1 applies the pack at once.
     */
    private void startDownload(int postDownloadAction) {
        try {
            openGooglePlay(iconPack.gpUrl);
        } catch (Exception notInstalled) {
            if (!downloader.isDownloadManagerEnabled()) {
                downloader.showDisabledDialog();
                return;
            }

            setButtonState(1);
            createDownloadDialog();
            // File.getName keeps only the part of pkgName after its last path separator as the
            // download's file name.
            downloadId = downloader.enqueueDownload(iconPack.zipUrl,
                    iconPack.title, iconPack.summary,
                    new File(iconPack.pkgName).getName());
            scheduleProgressPolling(100, downloadId, postDownloadAction);
        }
    }

    /**
     * An empty URL throws, which startDownload handles the same way as the store being
     * unavailable. setPackage limits the intent to the Play Store app, so startActivity throws
     * instead of falling back to another handler.
     */
    private void openGooglePlay(String gpUrl) {
        if (TextUtils.isEmpty(gpUrl)) {
            throw new IllegalArgumentException("gpUrl is null:" + gpUrl);
        }

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
        marketIntent.setPackage("com.android.vending");
        this.startActivity(marketIntent);
    }

    /**
     * Restarts this app from its own launch intent with the pack's package name under theme_apply,
     * then finishes the host activity; handlePostDownload does the same for postDownloadAction 1.
     */
    private void applyIconPack() {
        AnalyticsTracker.trackEvent("theme_online_detail_page_action",
                "apply"
        );

        Intent intent = getActivity().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getPackageName());
        intent.putExtra("theme_apply", iconPack.pkgName);
        this.startActivity(intent);
        getActivity().finish();
    }

    /**
     * Runs on the handler's thread once the polled status is successful. The download is copied
     * out as pkgName plus .apk and the pack is recorded as installed; thumbnails are stored with
     * the theme manager and the DAO only when a theme manager exists.
     */
    private void handlePostDownload(int postDownloadAction) {
        downloadDialog.dismiss();

        exportApk(iconPack.pkgName);
        iconPackDao.addInstalledIconPack(iconPack);

        ThemeManager themeManager = LauncherApp.getInstance(getActivity())
                .getThemeManager();
        if (themeManager != null) {
            themeManager.setIconPackThumbnails(iconPack.pkgName, iconPack.thumbnails);
            iconPackDao.setThumbnails(iconPack.pkgName, iconPack.thumbnails);
        }

        // Action 0 switches the button to Apply (state 2); action 1 applies the pack at once, the
        // same way applyIconPack does.
        switch (postDownloadAction) {
            case 0:
                setButtonState(2);
                break;

            case 1:
                Intent intent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage(getActivity().getPackageName());
                intent.putExtra("theme_apply", iconPack.pkgName);
                this.startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    private void toggleFavorite() {
        AnalyticsTracker.trackEvent("theme_online_detail_page_action",
                "favorite"
        );

        // The button's selected flag drives the rest: it is flipped first, and the bean, the menu
        // title and the DAO follow it. Adding a favorite also caches the first thumbnail.
        favoriteButton.setSelected(!favoriteButton.isSelected());
        if (favoriteButton.isSelected()) {
            iconPack.isFavorite = true;
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            IconPackDao.getInstance(getContext()).addFavorite(iconPack);
            cacheThumbnail();
        } else {
            iconPack.isFavorite = false;
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
            IconPackDao.getInstance(getContext()).removeFavorite(iconPack, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 matches the one onControlClick passes; the download starts only if the
        // one requested permission was granted, so a denial leaves the button in state 0.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(0);
                }
                break;
        }
    }

    /**
     * Builds a new progress dialog for each download that the back key cannot dismiss; its views
     * become the fields that updateDownloadProgress and showRetryState write. The Retry button
     * stays hidden until showRetryState shows it, and a tap on it only closes the dialog.
     */
    private void createDownloadDialog() {
        downloadView = View.inflate(getContext(), R.layout.wallpaper_detail_download, null);
        progressBar = (ProgressBar) downloadView.findViewById(R.id.progress);
        percentText = (TextView) downloadView.findViewById(R.id.percent);
        statusText = (TextView) downloadView.findViewById(R.id.status);
        retryMessageText = (TextView) downloadView.findViewById(R.id.retry_message);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        builder.setView(downloadView);
        builder.setNegativeButton(getString(R.string.download_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancel stops the timer before removing the download, so the removed id is not
                // polled again.
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                downloader.removeDownload(downloadId);
                setButtonState(0);
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.theme_download_dialog_retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

        builder.setCancelable(false);
        downloadDialog = builder.show();
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    private void cacheThumbnail(){
        // Only the first thumbnail is cached; with none there is nothing to fetch.
        if (iconPack.thumbnails == null || iconPack.thumbnails.size() == 0) {
            return;
        }
        // Width and height 0 make Volley decode the image at full size; load errors are ignored,
        // and a failed save shows a toast.
        ImageRequest iconPackGalleryRequest = new ImageRequest(iconPack.thumbnails.get(0),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        try {
                            IconPackDao.getInstance(getContext()).saveThumbnail(iconPack, response);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "Fail download thumbnail", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                0, 0,
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });

        VolleyHelper.
                getRequestQueue(getContext()).
                add(iconPackGalleryRequest);
    }

    @Override
    public void onDestroy() {
        // Stops polling and closes an open dialog so neither outlives the fragment; any exception
        // from dismiss is only logged.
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
     * Pages are the prebuilt preview ImageViews themselves: instantiateItem adds the view at that
     * position to the pager and returns it as the page key, so isViewFromObject is an identity
     * check.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public PreviewPagerAdapter(ArrayList<View> views){
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each preview takes the full width of the pager.
            return 1f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // From the download item, states 2, 3 and 4 only show the already-downloaded toast; the
        // apply item goes straight to onControlClick, which applies the pack in states 2 and 3.
        switch (item.getItemId()) {
            case R.id.action_download:
                if (buttonState == 2 || buttonState == 3
                        || buttonState == 4) {
                    Toast.makeText(getContext(), getString(R.string.theme_the_icon_pack_have_done_download), Toast.LENGTH_SHORT).show();
                } else {
                    onControlClick();
                }
                break;

            case R.id.action_favorite:
                toggleFavorite();
                break;

            case R.id.action_apply_theme:
                onControlClick();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.iconpack_detail_menu, menu);

        // The favorite item is found by position, as the third item in the submenu of the first
        // item in iconpack_detail_menu, so reordering that menu changes which item this is.
        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(2);
        if (iconPack.isFavorite) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        } else {
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills the views from the bean and attaches the preview views built in onCreate to the
        // pager.
        View v = inflater.inflate(R.layout.icon_pack_detail_activity_content, null);
        favoriteButton = (ImageButton) v.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        favoriteButton.getBackground().setAlpha(0xff);
        favoriteButton.setSelected(iconPack.isFavorite);

        viewPager = (ThemeViewPager) v.findViewById(R.id.viewpager);

        titleText = (TextView) v.findViewById(R.id.title);
        previewProgressBar = (ProgressBar) v.findViewById(R.id.preview_progress);
        titleText.setText(iconPack.title);

        descriptionText = (TextView) v.findViewById(R.id.theme_description);
        TextView downloadCountText = (TextView) v.findViewById(R.id.downloads_count);
        downloadCountText.setText(iconPack.downloadNum);

        descriptionText.setText(iconPack.summary);

        controlButton = (TextView) v.findViewById(R.id.controlBtn);
        controlButton.setOnClickListener(this);

        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin));
        viewPager.setAdapter(new PreviewPagerAdapter(previewViews));

        swipeRefreshLayout = (SwipeRefreshGlobalLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only ends the spinner at once.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        viewPager.setPageTransformer(false, new ScalePageTransformer());
        // With exactly three previews the pager opens on the middle one.
        if (previewViews.size() == 3) {
            viewPager.setCurrentItem(1);
        }

        return v;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked again on each resume, since the current theme or the installed packages can
        // change while the fragment is not shown.
        refreshControlState();
    }

    public void refreshControlState() {
        // Sets state 4 when the pack is the current theme, otherwise 3 when its theme file exists
        // or its package is installed; in all other cases the state is left as it is, so a running
        // or finished download keeps its button.
        if (LauncherApp.getInstance(getContext()).getThemeManager().getCurrentThemeName().equals(iconPack.pkgName)) {
            setButtonState(4);
        } else if (ThemeFileUtils.hasTheme(getContext(), iconPack.pkgName, "theme_type_icon_pack") || LauncherUtils.isPackageInstalled(getContext(), iconPack.pkgName)) {
            setButtonState(3);
        }
    }

    private void showRetryState() {
        // Runs for failed or paused downloads: the download is removed, the dialog shows the retry
        // message and its Retry button, and the control goes back to Download.
        downloader.removeDownload(downloadId);
        retryMessageText.setVisibility(View.VISIBLE);
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

        setButtonState(0);
    }

    public void setButtonState(int state) {
        this.buttonState = state;

        // States 0, 1 and 4 change only the text; states 2 and 3 also restyle the button for
        // Apply.
        switch (buttonState) {
            case 0:
                controlButton.setText(R.string.theme_control_download);
                break;

            case 1:
                controlButton.setText(R.string.theme_control_downloading);
                break;

            case 2:
            case 3:
                controlButton.setText(R.string.theme_control_apply);
                controlButton.setTextColor(Color.WHITE);
                controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;

            case 4:
                controlButton.setText(R.string.theme_control_using);
                break;

        }
    }

    public void exportApk(String pkgName) {
        // Opens the finished download through the helper and copies it into the icon packs folder
        // as pkgName plus .apk; with no stream nothing is copied and no error is raised.
        InputStream is = downloader.openDownloadStream(downloadId);
        if (is != null) {
            FileUtils.copyStreamToDir(
                    is,
                    LauncherConfig.ThemeDirs.ICON_PACKS_DIR,
                    pkgName
                            + ".apk"
            );
        }
    }

    @Override
    public void onClick(View v) {
        // The favorite button and the control button share this listener and are told apart by
        // view id.
        switch (v.getId()) {
            case R.id.favorite:
                toggleFavorite();
                break;
            case R.id.controlBtn:
                onControlClick();
                break;
        }
    }
}
