/*
 * Shows one online wallpaper's details and lets the user favourite it, download it, preview it or
 * set it as the wallpaper. Download, preview and set-as-wallpaper share one path. If the local
 * file is missing, storage permission is checked and startDownload enqueues a download. A Timer
 * then polls its status on a background thread and posts each status to the handler, and
 * updateDownloadProgress drives the progress dialog until handleDownloadComplete saves the file
 * and runs the chosen follow-up action. pendingDownloadAction carries that action across the
 * permission request. The fragment must be built through newInstance, and onCreateOptionsMenu must
 * run before the favourite controls are used, because both set state that later calls read.
 */
package com.zenrinor.launcher.theme.detail;

import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.WallpaperCategoriesListActivity;
import com.zenrinor.launcher.theme.WallpaperPreviewActivity;
import com.zenrinor.launcher.theme.ad.DownloadManagerHelper;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.util.PermissionUtils;
import com.zenrinor.launcher.util.VolleyHelper;
import com.zenrinor.launcher.util.WallpaperUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Every clickable view in the detail layout reports to onClick, which dispatches on the view id.
 */
public class WallpaperDetailFragment extends BaseFragment implements View.OnClickListener {
    private WallpaperBean wallpaper;

    private ImageView previewImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView authorNameText;
    private TextView authorHomePageText;
    private TextView authorDescriptionText;
    private FlowLayout tagsLayout;

    private DownloadManagerHelper downloader;
    /**
     * Id returned by enqueueDownload for the current download; polling, Cancel, failure handling
     * and handleDownloadComplete all use it to address the same download.
     */
    private long downloadId;
    /**
     * Follow-up action code (0 save only, 1 apply, 2 preview), set before the permission request
     * so onRequestPermissionsResult can restart the same action.
     */
    private int pendingDownloadAction;
    /**
     * Holds the timer of the most recent download; starting another download replaces the
     * reference.
     */
    private Timer progressTimer;

    private MenuItem favoriteMenuItem;
    private WallpaperDao cache;

    private android.support.v7.app.AlertDialog downloadDialog;
    private android.support.v7.app.AlertDialog setWallpaperDialog;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView statusText;
    private TextView retryMessageText;
    private ImageView favoriteButton;
    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private View downloadView;
    private View checkImageView;
    private View progressView;
    private TextView setWallpaperText;
    /**
     * Created on the thread that constructs the fragment, so its callback runs there; the Timer
     * tasks run on their own threads and reach the views only through these messages. What 1000
     * carries a polled download status, and 1001 switches the set-wallpaper dialog to its success
     * state.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1000) {
                DownloadManagerHelper.DownloadStatus status = (DownloadManagerHelper.DownloadStatus) message.getData().getSerializable("progressInfo");
                int postDownloadAction = message.getData().getInt("postDownloadAction");
                updateDownloadProgress(status, postDownloadAction);
            } else if(message.what == 1001){
                progressView.setVisibility(View.GONE);
                checkImageView.setVisibility(View.VISIBLE);
                playSuccessAnimation();
                setWallpaperText.setText(R.string.theme_set_wallpaper_success);
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    /**
     * Stores the bean under "wallpaper" in the arguments, where onCreate reads it back; arguments
     * are kept when the system re-creates the fragment.
     */
    public static WallpaperDetailFragment newInstance(WallpaperBean wallpaperBean) {
        WallpaperDetailFragment storeFragment = new WallpaperDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("wallpaper", wallpaperBean);
        storeFragment.setArguments(bundle);
        return storeFragment;
    }

    /**
     * Grows the check mark and the success text together from scale 0 to 1 over 350 ms, so both
     * appear at the same moment.
     */
    private void playSuccessAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (float) animation.getAnimatedValue();
                checkImageView.setScaleY(animatorValue);
                checkImageView.setScaleX(animatorValue);
                setWallpaperText.setScaleX(animatorValue);
                setWallpaperText.setScaleY(animatorValue);
            }
        });
        valueAnimator.setDuration(350);
        valueAnimator.setTarget(checkImageView);
        valueAnimator.start();
    }

    /**
     * Stops with the system's disabled dialog if the download manager is off. Otherwise it opens
     * the progress dialog, enqueues the image URL with the title, the description and the id as a
     * string, and starts polling after 100 ms. The dialog must exist before polling begins,
     * because the first status message writes into its views.
     */
    private void startDownload(final int postDownloadAction) {
        AnalyticsTracker.trackEvent("theme_store", "wallpaper_online_detail_page_action", "download");
        if (!downloader.isDownloadManagerEnabled()) {
            downloader.showDisabledDialog();
            return;
        }

        showDownloadDialog();
        downloadId = downloader.enqueueDownload(wallpaper.image,
                wallpaper.title,wallpaper.description, "" + wallpaper.id);
        scheduleProgressPolling(100, downloadId, postDownloadAction);
    }

    /**
     * Queries the status every 100 ms after the first delay. The timer is cancelled in the first
     * run that sees success, failure or a pause, so exactly one final message is sent per
     * download; Cancel and onDestroy cancel it too.
     */
    private void scheduleProgressPolling(long delay, final long id,final int action) {
        // A fresh Timer per download; storing it in progressTimer lets Cancel and onDestroy stop
        // it.
        final Timer timer = new Timer();
        progressTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DownloadManagerHelper.DownloadStatus downloadStatus = downloader.queryDownloadStatus(id);
                Message message = new Message();
                message.what = 1000;
                Bundle bundle = new Bundle();
                bundle.putSerializable("progressInfo",downloadStatus);
                bundle.putInt("postDownloadAction", action);
                message.setData(bundle);
                // The message is sent before the check below, so the final status still reaches
                // updateDownloadProgress.
                handler.sendMessage(message);

                // Running and pending statuses keep the timer going; a paused download counts as
                // final here and is later treated as a failure.
                if (downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL
                        || downloadStatus.status == DownloadManager.STATUS_FAILED
                        || downloadStatus.status == DownloadManager.STATUS_PAUSED) {
                    timer.cancel();
                }
            }
        }, delay, 100);
    }

    /**
     * Rebuilds the tag buttons from scratch on each bind; removeAllViews keeps a second onResume
     * from duplicating them, and a null tag list leaves the layout empty.
     */
    private void populateTags(final View convertView) {
        final WallpaperBean wallpaperInfo = wallpaper;
        tagsLayout.removeAllViews();
        if (wallpaperInfo.tags == null) return;

        for (int i = 0, wallpaperInfoTagsSize = wallpaperInfo.tags.size(); i < wallpaperInfoTagsSize; i++) {
            final String tag = wallpaperInfo.tags.get(i);
            Button button = new Button(getContext());
            button.setAllCaps(false);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.button_height));
            // All four margins use the same dimension resource.
            params.setMargins((int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin), (int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin), (int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin), (int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin));
            button.setLayoutParams(params);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_text_size));
            button.setTextColor(getResources().getColor(R.color.wallpaper_detail_des_color));
            button.setBackgroundResource(R.drawable.theme_tag_bg_selector);
            button.setText("#" + tag);
            // A tag click opens the category list, passing the tag as both the category and the
            // id.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WallpaperCategoriesListActivity.class);
                    intent.putExtra("categories", tag);
                    intent.putExtra("id", tag);
                    AnalyticsTracker.trackEvent("theme_store", "tag", tag);
                    LauncherUtils.startActivitySafely(getContext(), intent);
                }
            });
            // Inserting at index 0 reverses the order: tags [a, b, c] appear as #c, #b, #a.
            tagsLayout.addView(button, 0);
        }
    }

    /**
     * Picks the label by substring in a fixed order, so the first match wins: "cc-by" gives the cc
     * text. A value with none of the three substrings, or an empty one, leaves the view's text
     * unchanged.
     */
    private void setLicenseText(TextView licenseText) {
        String licenseType = wallpaper.licenseType;
        if (TextUtils.isEmpty(licenseType)) return;

        int text = 0;
        if (wallpaper.licenseType.contains("cc")) {
            text = R.string.theme_license_cc;
        } else if (wallpaper.licenseType.contains("copy")) {
            text = R.string.theme_license_copy;
        } else if (wallpaper.licenseType.contains("public")) {
            text = R.string.theme_license_public;
        } else {
            return;
        }
        licenseText.setText(getString(text));
    }


    /**
     * Runs on the handler's thread for every polled status. Progress is computed in double before
     * truncating: 512000 of 2048000 bytes gives 25, shown as "25%" and "500KB/2000KB". A zero or
     * unknown total skips the display update, so there is no division by zero. Success then
     * completes the download, and paused or failed hands off to onDownloadFailed; polling has
     * already stopped itself in those cases.
     */
    private void updateDownloadProgress(
            DownloadManagerHelper.DownloadStatus status, int postDownloadAction) {
        if ((status.status == DownloadManager.STATUS_SUCCESSFUL || status.status == DownloadManager.STATUS_RUNNING)
                && status.totalSize > 0) {
            int progress = (int) (status.bytesSoFar * 100.0 / status.totalSize);
            progressBar.setProgress(progress);
            percentText.setText(progress + "%");
            // Integer division truncates, so 1500 bytes shows as 1KB.
            statusText.setText(status.bytesSoFar / 1024 + "KB/" + status.totalSize / 1024 + "KB");
        }

        if (status.status == DownloadManager.STATUS_SUCCESSFUL) {
            handleDownloadComplete(postDownloadAction);
        }

        if (status.status == DownloadManager.STATUS_PAUSED
                || status.status == DownloadManager.STATUS_FAILED) {
            onDownloadFailed();
        }
    }

    /**
     * Called from onResume, after onCreateView has set every view field. Rerunning it on each
     * resume reloads the favourite state from the DAO, which other screens may have changed.
     */
    private void bindWallpaperInfo() {
        View v = getView();
        // Restores full opacity on the favourite button's background.
        favoriteButton.getBackground().setAlpha(255);
        favoriteButton.setSelected(cache.isFavorite(wallpaper.id));

        titleText.setText(wallpaper.title);

        descriptionText.setText(wallpaper.description);

        authorNameText.setText(wallpaper.authorName);
        authorHomePageText.setText(wallpaper.authorHomePage);
        authorDescriptionText.setText(wallpaper.authorDescription);

        populateTags(v);
        setupLicenseViews(v);
    }

    /**
     * Dismisses the progress dialog, then reads the downloaded file through downloadId and passes
     * the stream to the DAO to store locally. A null stream shows a failure toast and skips the
     * follow-up action. The getActivity checks skip work that needs a live activity, because this
     * runs from a handler message that may arrive after the fragment is detached.
     */
    private void handleDownloadComplete(int postDownloadAction) {
        downloadDialog.dismiss();

        InputStream stream = downloader.openDownloadStream(downloadId);
        if (stream == null) {
            if(getActivity()!=null){
                Toast.makeText(getContext(), getString(R.string.theme_toast_image_download_fail), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        WallpaperDao.getInstance(getContext()).addLocalWallpaper(stream, wallpaper);
        // 0: save only, 1: apply as wallpaper, 2: open preview
        switch (postDownloadAction) {
            case 0:
                if (getActivity() != null) {
                    Toast.makeText(getContext(), getString(R.string.theme_toast_has_benn_saved),Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case 2:
                if (getActivity() != null) {
                    Intent intent = new Intent(getContext(), WallpaperPreviewActivity.class);
                    intent.putExtra("wallpaperInfo", wallpaper);
                    getContext().startActivity(intent);
                    break;
                }
                break;
            case 1:
                if (getActivity() != null) {
                    applyWallpaperFile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Splits licenseType on "-" and shows the view whose id is "lc_" plus each part. For example,
     * "cc-by-sa" reveals lc_cc, lc_by and lc_sa if those ids exist. getIdentifier returns 0 for an
     * unknown name, and that part is skipped.
     */
    private void setupLicenseViews(View v) {
        String licenseType = wallpaper.licenseType;
        if (!TextUtils.isEmpty(licenseType)) {
            String[] licenses = licenseType.split("-");
            for (int i = 0; i < licenses.length; i++) {
                int licenseViewId = getResources().getIdentifier("lc_"
                        + licenses[i], "id", getContext().getPackageName());
                if(licenseViewId > 0){
                    v.findViewById(licenseViewId).setVisibility(View.VISIBLE);
                }
            }
        }

        setLicenseText((TextView) v.findViewById(R.id.lc_text));
        v.findViewById(R.id.license).setOnClickListener(this);
    }

    /**
     * Save-only action (0). If the file is already stored, it only shows the saved toast. When
     * checkAndRequestPermission returns true, the download starts at once. Request code 10 is the
     * one onRequestPermissionsResult handles: after a grant it starts pendingDownloadAction.
     */
    private void downloadWallpaper() {
        AnalyticsTracker.trackEvent("theme_store", "wallpaper_online_detail_page_action", "download_click");
        pendingDownloadAction = 0;
        if (cache.fileExists(wallpaper.localFilePath)) {
            Toast.makeText(getContext(), getString(R.string.theme_toast_has_benn_saved),Toast.LENGTH_SHORT).show();
            return;
        }
        if (PermissionUtils.checkAndRequestPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    10)) {
            startDownload(0);
        }
    }

    /**
     * Preview action (2): a stored file opens the preview screen directly with the bean; otherwise
     * the file is downloaded first and handleDownloadComplete opens the preview.
     */
    private void previewWallpaper() {
        AnalyticsTracker.trackEvent("theme_store", "wallpaper_online_detail_page_action", "preview");
        pendingDownloadAction = 2;
        if (!cache.fileExists(wallpaper.localFilePath)) {
            if (PermissionUtils.checkAndRequestPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        10)) {
                startDownload(2);
            }
        } else {
            Intent intent = new Intent(getContext(), WallpaperPreviewActivity.class);
            intent.putExtra("wallpaperInfo", wallpaper);
            getContext().startActivity(intent);
        }
    }

    /**
     * Apply action (1): a stored file is applied at once; otherwise it is downloaded first and
     * applied in handleDownloadComplete.
     */
    private void setAsWallpaper() {
        AnalyticsTracker.trackEvent("theme_store", "wallpaper_online_detail_page_action", "setting");
        pendingDownloadAction = 1;
        if (!cache.fileExists(wallpaper.localFilePath)) {
            if (PermissionUtils.checkAndRequestPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    10)) {
                startDownload(1);
            }
        } else {
            applyWallpaperFile();
        }
    }

    /**
     * Shows the blocking dialog, then applies the local file on a Timer thread. The task cancels
     * its own timer on its first run, so the 100 ms period never repeats it. After a successful
     * set it waits 1500 ms and posts 1001 so the handler shows the check mark. It then waits 800
     * ms, longer than the 350 ms animation, before closing the dialog. An exception closes the
     * dialog without the success state.
     */
    private void applyWallpaperFile() {
        showSetWallpaperDialog();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                try {
                    WallpaperUtils.setWallpaper(getActivity(), wallpaper.localFilePath);
                    try {
                        Thread.sleep(1500);
                        Log.e("xxx","hhh");
                        Message message = new Message();
                        message.what = 1001;
                        handler.sendMessage(message);
                        Thread.sleep(800);
                        Log.e("xxx","sleep");
                        setWallpaperDialog.dismiss();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    setWallpaperDialog.dismiss();
                }catch (Exception e) {
                    e.printStackTrace();
                    setWallpaperDialog.dismiss();
                }
            }
        }, 0, 100);
    }

    /**
     * Inflates a new dialog view each time and repoints checkImageView, setWallpaperText and
     * progressView at it, so message 1001 changes the dialog currently shown. The dialog is not
     * cancelable, so it stays until applyWallpaperFile or onDestroy dismisses it.
     */
    private void showSetWallpaperDialog(){
        View view = View.inflate(getContext(), R.layout.wallpaper_set_wallpaper_dialog, null);
        checkImageView = view.findViewById(R.id.check_image_view);
        setWallpaperText = (TextView) view.findViewById(R.id.text);
        progressView = view.findViewById(R.id.progress);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        builder.setView(view);
        builder.setCancelable(false);
        setWallpaperDialog = builder.show();
    }

    /**
     * Reads the bean stored by newInstance; without arguments, getArguments returns null and this
     * method throws. setHasOptionsMenu makes the system call onCreateOptionsMenu, which sets
     * favoriteMenuItem.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        cache = WallpaperDao.getInstance(getContext());
        wallpaper = (WallpaperBean) arguments.getSerializable("wallpaper");
        downloader = new DownloadManagerHelper(getContext());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.wallpaper_detail_viewpager_item, null);
        previewImage = (ImageView) convertView.findViewById(R.id.previewImage);

        // Without a preview URL, the image comes from the local file, and a half-size thumbnail is
        // loaded first.
        if(TextUtils.isEmpty(wallpaper.previewImage)){
            Glide.with(getActivity()).load(wallpaper.localFilePath).thumbnail(0.5f).into(previewImage);
        }else{
            Glide.with(getActivity()).load(wallpaper.previewImage).into(previewImage);
        }

        titleText = (TextView) convertView.findViewById(R.id.title);
        descriptionText = (TextView) convertView.findViewById(R.id.description);

        convertView.findViewById(R.id.set_as_wallpaper).setOnClickListener(this);
        authorNameText = (TextView) convertView.findViewById(R.id.user_name);
        authorHomePageText = (TextView) convertView.findViewById(R.id.user_homepage);
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        authorHomePageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        authorHomePageText.setText(wallpaper.authorHomePage);
        authorDescriptionText = (TextView) convertView.findViewById(R.id.user_description);
        favoriteButton = (ImageView) convertView.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        ((TextView) convertView.findViewById(R.id.downloads_count)).setText("" + wallpaper.downloadCount);
        tagsLayout = (FlowLayout) convertView.findViewById(R.id.tags);
        convertView.findViewById(R.id.license).setOnClickListener(this);
        convertView.findViewById(R.id.download).setOnClickListener(this);
        convertView.findViewById(R.id.user_homepage).setOnClickListener(this);
        convertView.findViewById(R.id.framelayout_wallpaper_preview).setOnClickListener(this);

        swipeRefreshLayout=(SwipeRefreshGlobalLayout)convertView.findViewById(R.id.swipe_refresh_layout);
        // A pull-to-refresh ends at once; nothing is reloaded.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                stopRefreshing();
            }
        });
        return convertView;
    }

    /**
     * Fetches the thumbnail URL through the shared Volley queue and stores the bitmap with the
     * favourite. A maximum width and height of 0 keep the decoded image at full size. A failed
     * request is ignored, which leaves the favourite without a stored thumbnail; an exception
     * while saving shows a toast.
     */
    private void downloadThumbnail() {
        ImageRequest imageRequest = new ImageRequest(wallpaper.thumbnailImage, new Response.Listener() {
            public void saveThumbnail(Bitmap bitmap){
                try{
                    WallpaperDao.getInstance(getContext()).saveFavoriteImage(wallpaper, bitmap);
                }catch (Exception e){
                    Toast.makeText(getContext(),"Fail download thumbnail", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Object response) {
                saveThumbnail((Bitmap) response);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleyHelper.getInstance(getContext()).addToRequestQueue(imageRequest);
    }

    /**
     * Builds a fresh dialog for each download and repoints the progress views at it, so
     * updateDownloadProgress always writes to the current one. Cancel stops polling, removes the
     * download and closes the dialog, while the positive button only closes it. Back and outside
     * touches cannot dismiss it.
     */
    private void showDownloadDialog() {
        downloadView = View.inflate(getContext(), R.layout.wallpaper_detail_download, null);
        progressBar = (ProgressBar) downloadView.findViewById(R.id.progress);
        percentText = (TextView) downloadView.findViewById(R.id.percent);
        statusText = (TextView) downloadView.findViewById(R.id.status);
        retryMessageText = (TextView) downloadView.findViewById(R.id.retry_message);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        builder.setView(downloadView);

        builder.setNegativeButton(getString(R.string.download_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }
                        downloader.removeDownload(downloadId);
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(getString(R.string.theme_download_dialog_retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        downloadDialog = builder.show();
        // the retry button stays hidden until the download fails
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * Handles both failed and paused statuses. It removes the download from the download manager
     * and reveals the retry message and button that showDownloadDialog hid; the dialog stays open.
     */
    private void onDownloadFailed() {
        downloader.removeDownload(downloadId);
        retryMessageText.setVisibility(View.VISIBLE);
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * The favourite case flips the selection first and then reads it, so the DAO and the menu
     * title follow the new state. The homepage case falls through into the license case, which
     * opens whichever intent was built; an unparsable link or a missing viewer app is swallowed.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.favorite:
                AnalyticsTracker.trackEvent("theme_store", "wallpaper_online_detail_page_action", "favorite");
                favoriteButton.setSelected(!favoriteButton.isSelected());
                if (favoriteButton.isSelected()) {
                    wallpaper.isFavorite = true;
                    // favoriteMenuItem comes from onCreateOptionsMenu and must already be set
                    // here.
                    favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
                    WallpaperDao.getInstance(getContext()).addFavorite(wallpaper);
                    // The thumbnail is fetched only when a favourite is added; removal just drops
                    // the DAO entry.
                    downloadThumbnail();
                } else {
                    wallpaper.isFavorite = false;
                    favoriteMenuItem.setTitle(getString(R.string.action_favorite));
                    WallpaperDao.getInstance(getContext()).removeFavorite(wallpaper);

                }
                break;

            case R.id.download:
                downloadWallpaper();
                break;

            case R.id.set_as_wallpaper:
                setAsWallpaper();
                break;

            case R.id.framelayout_wallpaper_preview:
                previewWallpaper();
                break;

            case R.id.user_homepage:
                try {
                    Uri parse = Uri.parse(wallpaper.authorHomePage);
                    intent = new Intent(Intent.ACTION_VIEW, parse);
                } catch (Exception e) {
                    return;
                }
            // Reached directly for license clicks, with intent still null, or by fall-through from
            // the homepage case with its intent already built.
            case R.id.license:
                try {
                    if(intent == null){
                        Uri parse = Uri.parse(wallpaper.licenseLink);
                        intent = new Intent(Intent.ACTION_VIEW, parse);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    // invalid link or no app to open it
                }
                return;

            default:
                return;
        }
    }

    /**
     * favoriteMenuItem is the third entry of the submenu under the first menu item, so the menu
     * resource must keep that position. Its starting title follows wallpaper.isFavorite.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wallpaper_detail_menu, menu);
        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(2);
        if (wallpaper.isFavorite) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        } else {
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        }
    }

    /**
     * The menu's favourite entry repeats the button logic and toggles the on-screen button as
     * well, so the two controls stay in step.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_download:
                downloadWallpaper();
                break;
            case R.id.action_favorite:
                favoriteButton.setSelected(!favoriteButton.isSelected());
                if (favoriteButton.isSelected()) {
                    wallpaper.isFavorite = true;
                    favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
                    WallpaperDao.getInstance(getContext()).addFavorite(wallpaper);
                    downloadThumbnail();
                } else {
                    wallpaper.isFavorite = false;
                    favoriteMenuItem.setTitle(getString(R.string.action_favorite));
                    WallpaperDao.getInstance(getContext()).removeFavorite(wallpaper);
                }
                break;
            case R.id.action_set_as_wallpaper:
                setAsWallpaper();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A granted permission resumes with the action of the button that asked for it.
            case 10: {
                // An empty result array means the request was interrupted, and nothing is started.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    startDownload(pendingDownloadAction);
                }
                return;
            }
        }
    }

    /**
     * Rebinding on every resume refreshes the favourite state and tags after returning from other
     * screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindWallpaperInfo();
    }

    /**
     * Stops polling so no more status messages arrive for views being torn down, then closes any
     * open dialog. A dismiss failure is only logged, and destruction continues.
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
            if(setWallpaperDialog != null && setWallpaperDialog.isShowing()){
                setWallpaperDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("WallpaperDetailFragment","Fail dismiss dialog");
        }
        super.onDestroy();
    }

    /**
     * Records the page view each time the page's menu becomes visible, as happens when a pager
     * shows this page.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible){
            AnalyticsTracker.trackPage("wallpaper_online_detail_page");
        }
    }
}
