/*
 * Shows one locally stored wallpaper in detail and lets the user set it, save it, preview it, mark
 * it as a favourite or delete it. Actions that need an image file that is not yet stored start a
 * DownloadManager download through the helper, show a progress dialog, and poll the download's
 * status on a Timer. Each poll posts a message to messageHandler, which updates the dialog on the
 * handler's thread and, once the download succeeds, stores the file and runs the chosen follow-up
 * action. Setting the wallpaper runs on another Timer thread and reports success back through the
 * same handler. Deleting a theme wallpaper either removes a common theme's files directly or
 * starts a system uninstall, whose completion the package-removed receiver handles using the
 * installedTheme that deleteWallpaper saved.
 */
package com.zenrinor.launcher.theme.detail;

import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.font.FontManager;
import com.zenrinor.launcher.theme.ThemeFileUtils;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeResourceModel;
import com.zenrinor.launcher.theme.ThemeShopLocalActivity;
import com.zenrinor.launcher.theme.WallpaperPreviewActivity;
import com.zenrinor.launcher.theme.ad.DownloadManagerHelper;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.dao.ThemeDao;
import com.zenrinor.launcher.theme.dao.WallpaperDao;
import com.zenrinor.launcher.util.WallpaperUtils;
import com.zenrinor.launcher.util.VolleyHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apmem.tools.layouts.FlowLayout;

/**
 * One page per wallpaper; it acts as the click listener for its own buttons and dispatches on view
 * id in onClick.
 */
public class WallpaperLocalDetailFragment extends BaseFragment
implements View.OnClickListener {
  private DownloadManagerHelper downloader;
  private MenuItem favoriteMenuItem;
  private ImageView previewImage;
  private TextView titleText;
  private TextView descriptionText;
  private TextView userNameText;
  private TextView userHomepageText;
  private TextView userDescriptionText;
  private ImageButton favoriteButton;
  private WallpaperBean wallpaper;
  private WallpaperDao wallpaperStore;
  private SwipeRefreshGlobalLayout swipeRefreshLayout;
  private View checkImageView;
  private TextView successText;
  private View progressView;
  private TextView percentText;
  private ProgressBar progressBar;
  private TextView statusText;
  /**
   * Id of the most recent enqueued download; the poll, the cancel button, the failure path and
   * handlePostDownload all act on it.
   */
  private long downloadId;
  private AlertDialog downloadDialog;
  private AlertDialog setWallpaperDialog;
  private TextView retryMessageText;
  private View downloadView;
  /**
   * Set only by deleteWallpaper; stays null until a delete is confirmed, which makes
   * packageReceiver ignore package removals before then.
   */
  private ThemeResourceModel installedTheme;
  /**
   * The latest poll timer, kept so the download dialog's cancel button and onDestroy can stop
   * polling.
   */
  private Timer pollTimer;

  /**
   * The wallpaper travels as a Serializable argument under "ic_wallpaper" and is read back in
   * onCreate, so the fragment gets its copy again when the system recreates it.
   */
  public static WallpaperLocalDetailFragment newInstance(int position,
      WallpaperBean wallpaper) {
    WallpaperLocalDetailFragment fragment = new WallpaperLocalDetailFragment();
    Bundle args = new Bundle();
    args.putInt("position", position);
    args.putSerializable("ic_wallpaper", wallpaper);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Grows the check mark and success text together from scale 0 to 1 over 350 ms; the update
   * listener sets the scales directly on both views.
   */
  private void animateSuccessView() {
    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
    scaleAnimator
        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float value = ((Float) animation.getAnimatedValue())
                .floatValue();
            checkImageView.setScaleY(value);
            checkImageView.setScaleX(value);
            successText.setScaleX(value);
            successText.setScaleY(value);
          }
        });
    scaleAnimator.setDuration(350L);
    scaleAnimator.setTarget(checkImageView);
    scaleAnimator.start();
  }

  /**
   * The dialog is shown on the calling thread before the timer starts. The task runs at once and
   * cancels its own timer first, so the 100 ms period never produces a second run. The wallpaper
   * is set from localFilePath off the main thread. After 1.5 s message 1001 switches the dialog to
   * its success state, and 0.8 s later the dialog is dismissed. Any exception while setting the
   * wallpaper dismisses the dialog without showing success.
   */
  private void applyWallpaper() {
    showSetWallpaperDialog();
    final Timer setWallpaperTimer = new Timer();
    setWallpaperTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        setWallpaperTimer.cancel();
        try {
          WallpaperUtils.setWallpaper(getActivity(),
              wallpaper.localFilePath);
          try {
            Thread.sleep(1500L);
            Message message = new Message();
            message.what = 1001;
            messageHandler.sendMessage(message);
            Thread.sleep(800L);
            setWallpaperDialog.dismiss();
            return;
          } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
            return;
          }
        } catch (IOException ioException) {
          ioException.printStackTrace();
          setWallpaperDialog.dismiss();
          return;
        } catch (Exception exception) {
          exception.printStackTrace();
          setWallpaperDialog.dismiss();
        }
      }
    }, 0L, 100L);
  }

  /**
   * licenseType is a dash-separated list; for example "cc-by" becomes "cc" and "by", which are
   * looked up as view ids lc_cc and lc_by. getIdentifier returns 0 for an unknown name, so parts
   * with no matching view are skipped instead of failing.
   */
  private void bindLicense(View view) {
    if (!TextUtils.isEmpty(wallpaper.licenseType)) {
      String[] licenseTypeArray = wallpaper.licenseType.split("-");
      for (int i = 0; i < licenseTypeArray.length; i++) {
        int licenseImageId = getResources()
            .getIdentifier("lc_" + licenseTypeArray[i], "id",
                getContext().getPackageName());
        if (licenseImageId > 0) {
          view.findViewById(licenseImageId)
              .setVisibility(View.VISIBLE);
        }
      }
    }
    setLicenseText((TextView) view.findViewById(R.id.lc_text));
    view.findViewById(R.id.license).setOnClickListener(this);
  }

  /**
   * Runs on every onResume, so the favourite state and texts are refreshed whenever the page comes
   * back into view. It uses getView(), so it requires onCreateView to have completed.
   */
  private void bindViews() {
    View view = getView();
    favoriteButton.getBackground().setAlpha(255);
    // The favourite state comes from the store rather than from the bean, so changes made
    // elsewhere show up here.
    favoriteButton.setSelected(wallpaperStore.isFavorite(wallpaper.id));
    titleText.setText(wallpaper.title);
    descriptionText.setText(wallpaper.description);
    userNameText.setText(wallpaper.authorName);
    userHomepageText.setText(wallpaper.authorHomePage);
    userDescriptionText.setText(wallpaper.authorDescription);
    populateTags(view);
    bindLicense(view);
  }

  /**
   * Removes both the local-wallpaper record and the favourite entry. It also deletes a file named
   * after the wallpaper id with a .ttf suffix in the font directory if that file exists, then
   * tells FontManager to reload on next use.
   */
  private void deleteLocalFiles() {
    wallpaperStore.removeLocalWallpaper(wallpaper);
    wallpaperStore.removeFavorite(wallpaper);
    File downloadedFont = new File(LauncherConfig.ThemeDirs.fontDir
        + wallpaper.id + ".ttf");
    if (downloadedFont.exists())
      downloadedFont.delete();
    FontManager.getInstance(getActivity()).setNeedsReload(true);
  }

  /**
   * Loads the theme whose id matches this wallpaper and stores it in installedTheme for later use
   * by the delete dialog and packageReceiver.
   */
  private void deleteWallpaper() {
    ThemeManager themeManager = LauncherApp.getInstance(getContext())
        .getThemeManager();
    installedTheme = (ThemeResourceModel) themeManager
        .loadTheme(wallpaper.id);

    // A common theme is removed in-process: its files, the local records and the installed-theme
    // entry go first. If it was the active theme, wallpaper updates are suspended, auto-apply is
    // turned off, and the app's own launch intent is started with the "theme_apply" extra before
    // the activity finishes.
    if (installedTheme.isCommonTheme()) {
      ThemeFileUtils.deleteTheme(getContext(),
          installedTheme.getPackageName(), "theme_type_common");
      deleteLocalFiles();
      ThemeDao.getInstance(getContext()).removeInstalledTheme(
          installedTheme.getPackageName());
      if (themeManager.getCurrentThemeName().equals(
          installedTheme.getPackageName())) {
        themeManager.suspendWallpaperUpdate();
        themeManager.setAutoApply(false);

        Intent launchIntent = getContext().getPackageManager()
            .getLaunchIntentForPackage(getContext().getPackageName());
        launchIntent.putExtra("theme_apply",
            getContext().getPackageName());
        startActivity(launchIntent);
      }
      getActivity().finish();
    } else {
      // Themes installed as separate apps are removed through the system uninstaller
      Uri uri = Uri.parse("package:"
          + installedTheme.getPackageName());
      if (uri != null) {
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, uri);
        startActivity(uninstallIntent);
      }
    }
  }

  /**
   * Fetches the thumbnail with Volley and caches it as the favourite's image. Width and height of
   * 0 mean Volley decodes the image at full size. Network errors are ignored, while a failure to
   * save shows a toast.
   */
  private void downloadThumbnail() {
    ImageRequest thumbnailRequest = new ImageRequest(
        wallpaper.thumbnailImage, new Response.Listener<Bitmap>() {
      public void cacheThumbnail(Bitmap bitmap) {
        try {
          WallpaperDao.getInstance(getContext())
              .saveFavoriteImage(wallpaper, bitmap);
          return;
        } catch (Exception exception) {
          Toast.makeText(getContext(),
              "Fail download thumbnail", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onResponse(Bitmap responseObject) {
        cacheThumbnail(responseObject);
      }
    }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }
    });
    VolleyHelper.getInstance(getContext())
        .addToRequestQueue(thumbnailRequest);
  }

  // postDownloadAction: 0 = save only, 1 = set as wallpaper, 2 = open preview
  private void handlePostDownload(int postDownloadAction) {
    // Order matters here: the dialog closes first, then the finished download's stream is handed
    // to the store. The follow-up action comes last and works from the stored wallpaper.
    downloadDialog.dismiss();
    InputStream downloadStream = downloader
        .openDownloadStream(downloadId);
    WallpaperDao.getInstance(getContext()).addLocalWallpaper(
        downloadStream, wallpaper);
    Log.d("xxxx", "local ic_wallpaper path:"
        + wallpaper.localFilePath);
    // postDownloadAction comes from whichever button started the download: onDownloadClick passes
    // 0, onSetAsWallpaperClick passes 1 and onPreviewClick passes 2.
    switch (postDownloadAction) {
    case 0:
      Toast.makeText(getContext(),
          getString(R.string.theme_toast_has_benn_saved), Toast.LENGTH_SHORT).show();
      break;
    case 1:
      applyWallpaper();
      break;
    case 2:
      Intent intent = new Intent(getContext(),
          WallpaperPreviewActivity.class);
      intent.putExtra("wallpaperInfo", wallpaper);
      getContext().startActivity(intent);
      break;
    }
  }

  /**
   * A non-empty localFilePath means the file is already stored, so the user only gets the "saved"
   * toast and nothing is downloaded again.
   */
  private void onDownloadClick() {
    if (!TextUtils.isEmpty(wallpaper.localFilePath)) {
      Toast.makeText(getContext(),
          getString(R.string.theme_toast_has_benn_saved), Toast.LENGTH_SHORT).show();
      return;
    }
    startDownload(0);
  }

  private void onDownloadFailed() {
    // Drops the download from DownloadManager so that a paused or failed entry does not remain
    // queued.
    downloader.removeDownload(downloadId);
    retryMessageText.setVisibility(View.VISIBLE);
    // The positive button is the retry button that was hidden when the dialog opened.
    downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
  }

  /**
   * Without a local file, a theme wallpaper does nothing on tap; any other wallpaper is downloaded
   * first and then previewed through action 2.
   */
  private void onPreviewClick() {
    if (TextUtils.isEmpty(wallpaper.localFilePath)) {
      if (!wallpaper.isThemeWallpaper) {
        startDownload(2);
      }
    } else {
      Intent intent = new Intent(getContext(),
          WallpaperPreviewActivity.class);
      intent.putExtra("wallpaperInfo", wallpaper);
      getContext().startActivity(intent);
    }
  }

  /**
   * Downloads with action 1 when there is no stored file, and sets the wallpaper directly
   * otherwise.
   */
  private void onSetAsWallpaperClick() {
    AnalyticsTracker.sendEvent("theme_store",
        "wallpaper_local_detail_page_action", "setting");
    if (TextUtils.isEmpty(wallpaper.localFilePath)) {
      startDownload(1);
    } else {
      applyWallpaper();
    }
  }

  /**
   * Theme wallpapers hide the tag area. Otherwise the Boolean.TRUE tag on the layout marks it as
   * filled, so the repeated calls from onResume do not add duplicate buttons.
   */
  private void populateTags(View view) {
    WallpaperBean localThemeWallpaper = wallpaper;
    if (wallpaper.isThemeWallpaper) {
      view.findViewById(R.id.tags).setVisibility(View.GONE);
      return;
    } else {
      FlowLayout tagsLayout = (FlowLayout) view
          .findViewById(R.id.tags);
      if (tagsLayout.getTag(R.id.tags) != null) {
        return;
      }
      tagsLayout.setTag(R.id.tags, Boolean.TRUE);

      int tagCount = localThemeWallpaper.tags != null ? localThemeWallpaper.tags
          .size() : 0;

      // Each button is inserted at index 0, so the tags appear in reverse order: ["sky", "sea"] is
      // shown as "#sea", "#sky".
      for (int i = 0; i < tagCount; ++i) {
        String tag = localThemeWallpaper.tags.get(i);
        Button tagButton = new Button(this.getContext());
        tagButton.setAllCaps(false);
        FlowLayout.LayoutParams tagButtonLayoutParams = new FlowLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            (int) this.getResources().getDimension(
                R.dimen.button_height));
        tagButtonLayoutParams.setMargins((int) this.getResources().getDimension(
            R.dimen.theme_wallpaper_detail_flow_margin),
            (int) this.getResources().getDimension(
                R.dimen.theme_wallpaper_detail_flow_margin),
            (int) this.getResources().getDimension(
                R.dimen.theme_wallpaper_detail_flow_margin),
            (int) this.getResources().getDimension(
                R.dimen.theme_wallpaper_detail_flow_margin));
        tagButton.setLayoutParams(tagButtonLayoutParams);
        tagButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(
            R.dimen.theme_wallpaper_detail_flow_text_size));
        tagButton.setTextColor(this.getResources().getColor(
            R.color.wallpaper_detail_des_color));
        tagButton.setBackgroundResource(R.drawable.theme_tag_bg_selector);
        tagButton.setText("#" + tag);
        tagsLayout.addView(tagButton, 0);
      }
    }
  }

  // Polls the download every 100 ms and posts its progress to the handler until it succeeds,
  // pauses or fails
  private void schedulePoll(final long delay, final long id, final int action) {
    // The timer is stored before scheduling so the cancel button can stop even the first poll. The
    // TimerTask runs on the timer's own thread, so it only posts messages and never touches views.
    final Timer downloadPollTimer = new Timer();
    pollTimer = downloadPollTimer;

    downloadPollTimer.schedule(new TimerTask() {
      public void run() {
        DownloadManagerHelper.DownloadStatus downloadStatus = downloader
            .queryDownloadStatus(id);
        Message message = new Message();
        message.what = 1000;
        Bundle bundle = new Bundle();
        bundle.putSerializable("progressInfo",
            downloadStatus);
        // The post-download action rides along in every message so that the handler still knows
        // what to do when STATUS_SUCCESSFUL arrives.
        bundle.putInt("postDownloadAction", action);
        message.setData(bundle);
        messageHandler.sendMessage(message);
        // The timer is cancelled only after a successful, paused or failed status has been sent, so
        // that message still goes out and no later poll follows it. As a result handlePostDownload runs
        // once per download.
        if (downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL
            || downloadStatus.status == DownloadManager.STATUS_PAUSED
            || downloadStatus.status == DownloadManager.STATUS_FAILED)
          downloadPollTimer.cancel();
      }
    }, delay, 100L);
  }

  /**
   * The checks run in a fixed order, so a type that contains both "cc" and "copy" gets the cc
   * text. A non-empty type that matches none of the three leaves the text view's current text
   * unchanged.
   */
  private void setLicenseText(TextView textView) {
    if (!TextUtils.isEmpty(wallpaper.licenseType)) {
      int textId;
      if (wallpaper.licenseType.contains("cc")) {
        textId = R.string.theme_license_cc;
      } else if (wallpaper.licenseType.contains("copy")) {
        textId = R.string.theme_license_copy;
      } else if (wallpaper.licenseType.contains("public")) {
        textId = R.string.theme_license_public;
      } else {
        return;
      }

      textView.setText(getString(textId));
    }
  }

  /**
   * The message wraps the wallpaper title in quotes between two localized fragments.
   */
  private void showDeleteDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
        R.style.ThemeDialogCustom);
    String deleteDialogDes = getString(R.string.wallpaper_local_detail_delete_dialog_des_one)
        + " \"" + wallpaper.title + "\" " + getString(R.string.wallpaper_local_detail_delete_dialog_des_two);

    builder.setTitle(R.string.wallpaper_local_detail_delete_dialog_title);
    builder.setMessage(deleteDialogDes);
    builder.setNegativeButton(R.string.theme_dialog_cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
              int which) {
            dialog.dismiss();
          }
        });
    builder.setPositiveButton(R.string.theme_dialog_ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
              int which) {
            // deleteWallpaper assigns installedTheme before the check below reads it, so the check
            // always refers to the theme just handled.
            dialog.dismiss();
            deleteWallpaper();
            if (installedTheme.isCommonTheme()) {
              getActivity().finish();
            }
          }
        });
    builder.show();
  }

  /**
   * The progress views are fields because the handler updates them on every poll message. That is
   * why startDownload must call this before polling begins.
   */
  private void showDownloadDialog() {
    downloadView = View.inflate(getContext(),
        R.layout.wallpaper_detail_download, null);
    progressBar = ((ProgressBar) downloadView.findViewById(R.id.progress));
    percentText = ((TextView) downloadView.findViewById(R.id.percent));
    statusText = ((TextView) downloadView.findViewById(R.id.status));
    retryMessageText = ((TextView) downloadView
        .findViewById(R.id.retry_message));

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
        R.style.SupportV7Dialog);

    builder.setView(downloadView);
    // Cancel stops polling before removing the download, so no later poll reports on a removed id.
    builder.setNegativeButton(getString(R.string.download_dialog_cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
              int which) {
            if (pollTimer != null) {
              pollTimer.cancel();
            }
            downloader.removeDownload(downloadId);
            dialog.dismiss();

          }
        });
    builder.setPositiveButton(getString(R.string.theme_download_dialog_retry),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
              int which) {
            dialog.dismiss();
          }
        });
    // The dialog cannot be dismissed with back or an outside tap; it closes only through its
    // buttons or by code.
    builder.setCancelable(false);
    downloadDialog = builder.show();
    // The retry button only appears once the download has failed
    downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
  }

  private void showSetWallpaperDialog() {
    View views = View.inflate(getContext(),
        R.layout.wallpaper_set_wallpaper_dialog, null);
    checkImageView = views.findViewById(R.id.check_image_view);
    successText = ((TextView) views.findViewById(R.id.text));
    progressView = views.findViewById(R.id.progress);

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
        getContext(), R.style.SupportV7Dialog);
    dialogBuilder.setView(views);
    dialogBuilder.setCancelable(false);
    setWallpaperDialog = dialogBuilder.show();
  }

  /**
   * The dialog is shown before enqueuing so its views exist when the first poll message arrives
   * 100 ms later. The id is passed as a string by appending an empty string.
   */
  private void startDownload(int postDownloadAction) {
    showDownloadDialog();
    downloadId = downloader.enqueueDownload(wallpaper.image,
        wallpaper.title, wallpaper.description, wallpaper.id + "");
    schedulePoll(100L, downloadId, postDownloadAction);
  }

  /**
   * Refreshing does nothing on this page except stop the spinner right away.
   */
  private void stopRefreshing() {
    swipeRefreshLayout.setRefreshing(false);
  }

  /**
   * Progress is shown only when totalSize is positive, which also avoids dividing by zero. For
   * example, 524288 of 2097152 bytes gives 25 and "512KB/2048KB"; the KB figures use integer
   * division and so round down.
   */
  private void updateDownloadProgress(
      DownloadManagerHelper.DownloadStatus downloadStatus, int postDownloadAction) {
    if (((downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL)
        || (downloadStatus.status == DownloadManager.STATUS_RUNNING)) && downloadStatus.totalSize > 0) {
      int progress = (int) (100.0D * downloadStatus.bytesSoFar / downloadStatus.totalSize);
      progressBar.setProgress(progress);
      percentText.setText(progress + "%");
      statusText.setText(downloadStatus.bytesSoFar / 1024
          + "KB/" + downloadStatus.totalSize / 1024 + "KB");
    }
    // Success, pause and failure are also the statuses at which schedulePoll stops its timer, so
    // each of these branches runs at most once per download.
    if (downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL)
      handlePostDownload(postDownloadAction);
    if ((downloadStatus.status == DownloadManager.STATUS_PAUSED)
        || (downloadStatus.status == DownloadManager.STATUS_FAILED)) {
      onDownloadFailed();
    }
  }

  // 1000: download progress update, 1001: wallpaper has been set
  private Handler messageHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      if (message.what == 1000) {
        DownloadManagerHelper.DownloadStatus downloadStatus = (DownloadManagerHelper.DownloadStatus) message
            .getData().getSerializable("progressInfo");
        int postDownloadAction = message.getData()
            .getInt("postDownloadAction");
        updateDownloadProgress(downloadStatus, postDownloadAction);
      } else if (message.what == 1001) {
        // Runs 1.5 s after the wallpaper has been set: the check mark appears and grows in, the
        // text switches to success and the progress view is hidden.
        checkImageView.setVisibility(View.VISIBLE);
        animateSuccessView();
        successText.setText(R.string.theme_set_wallpaper_success);
        progressView.setVisibility(View.INVISIBLE);
      }

      // Returning false lets Handler's own handleMessage run after this callback as well.
      return false;
    }
  });

  @Override
  public void onClick(View view) {
    Intent intent;

    switch (view.getId()) {
    case R.id.download:
      onDownloadClick();
      break;
    case R.id.set_as_wallpaper:
      onSetAsWallpaperClick();
      break;
    case R.id.favorite:
      // The button's selected state decides the favourite state: it is toggled first, then the
      // bean flag, the menu title and the store are brought into line with it. favoriteMenuItem
      // must already be set by onCreateOptionsMenu.
      favoriteButton.setSelected(!favoriteButton
          .isSelected());
      if (favoriteButton.isSelected()) {
        wallpaper.isFavorite = true;
        favoriteMenuItem
            .setTitle(getString(R.string.action_remove_favorite));
        WallpaperDao.getInstance(getContext())
            .addFavorite(wallpaper);
        // Caches the thumbnail only when a favourite is added; removing one does not touch the
        // stored image.
        downloadThumbnail();
      } else {
        wallpaper.isFavorite = false;
        favoriteMenuItem
            .setTitle(getString(R.string.action_favorite));
        WallpaperDao.getInstance(getContext())
            .removeFavorite(wallpaper);
      }
      break;
    case R.id.license:
      try {
        // Uri.parse throws on a null link, and startActivity throws when no app can open the URI;
        // the catch below covers both.
        intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(wallpaper.licenseLink));
        startActivity(intent);
      } catch (Exception e) {
        // missing link or no app to open it
      }
      break;
    case R.id.framelayout_wallpaper_preview:
      onPreviewClick();
      break;
    case R.id.user_homepage:
      try {
        intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(wallpaper.authorHomePage));
        startActivity(intent);
      } catch (Exception e) {
        // missing link or no app to open it
      }
      break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the wallpaper back from the arguments, so newInstance must have been used to create
    // the fragment.
    Bundle args = getArguments();
    wallpaperStore = WallpaperDao.getInstance(getContext());
    wallpaper = (WallpaperBean) args.getSerializable("ic_wallpaper");
    downloader = new DownloadManagerHelper(getContext());
    setHasOptionsMenu(true);

    // Listens for any package removal; packageReceiver narrows this down to the theme chosen for
    // deletion. The receiver is registered on the activity here and unregistered in onDestroy.
    IntentFilter packageFilter = new IntentFilter();
    packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    packageFilter.addDataScheme("package");
    getActivity().registerReceiver(packageReceiver, packageFilter);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.wallpaper_local_detail_menu, menu);
    // The favourite entry is taken by position: item 1 of the submenu of the menu's first item. It
    // therefore depends on the order of items in wallpaper_local_detail_menu.
    SubMenu subMenus = menu.getItem(0).getSubMenu();
    favoriteMenuItem = subMenus.getItem(1);

    if (wallpaper.isFavorite) {
      favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
    } else {
      favoriteMenuItem.setTitle(getString(R.string.action_favorite));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {

    // The view is inflated without a parent, so layout params from the root element of the XML are
    // not applied against the container.
    View root = inflater.inflate(
        R.layout.wallpaper_local_detail_viewpager_item, null);
    previewImage = (ImageView) root.findViewById(R.id.previewImage);
    // Loads the stored file with a half-size thumbnail shown first.
    Glide.with(getActivity()).load(wallpaper.localFilePath)
        .thumbnail(0.5F).into(previewImage);
    titleText = ((TextView) root.findViewById(R.id.title));
    descriptionText = ((TextView) root.findViewById(R.id.description));
    root.findViewById(R.id.set_as_wallpaper).setOnClickListener(this);
    userNameText = ((TextView) root.findViewById(R.id.user_name));
    View userView = root.findViewById(R.id.user);
    if (wallpaper.isThemeWallpaper) {
      userView.setVisibility(View.GONE);
    }
    userHomepageText = ((TextView) root.findViewById(R.id.user_homepage));
    // The underline makes the homepage read as a link. setFlags replaces the existing paint
    // flags rather than adding to them.
    userHomepageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    userHomepageText.setText(wallpaper.authorHomePage);
    userDescriptionText = ((TextView) root
        .findViewById(R.id.user_description));
    favoriteButton = ((ImageButton) root.findViewById(R.id.favorite));
    favoriteButton.setOnClickListener(this);
    TextView downloadTextView = (TextView) root
        .findViewById(R.id.downloads_count);
    // Theme wallpapers have no download count, so the count view is hidden for them.
    if (wallpaper.isThemeWallpaper)
      downloadTextView.setVisibility(View.GONE);
    else
      downloadTextView.setText(wallpaper.downloadCount + "");
    root.findViewById(R.id.license).setOnClickListener(this);
    root.findViewById(R.id.user_homepage).setOnClickListener(this);
    root.findViewById(R.id.framelayout_wallpaper_preview)
        .setOnClickListener(this);
    swipeRefreshLayout = ((SwipeRefreshGlobalLayout) root
        .findViewById(R.id.swipe_refresh_layout));
    swipeRefreshLayout
        .setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            stopRefreshing();
          }
        });
    return root;
  }

  /**
   * Completes the uninstall path of deleteWallpaper once the system reports that the theme package
   * is gone.
   */
  private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
        // Only the uninstall of the theme started from this screen is handled here
        if (installedTheme == null || intent.getData() == null || !installedTheme.getPackageName()
            .equals(intent.getData().getSchemeSpecificPart())) {
          return;
        }

        // Clears the installed-theme entry and the local files, as the common-theme path does
        // directly.
        ThemeDao.getInstance(getContext()).removeInstalledTheme(
            installedTheme.getPackageName());

        deleteLocalFiles();
        // If the removed theme was active, the app's launch intent is started. Otherwise the local
        // theme shop opens with "theme" set to 1 and this activity finishes.
        if (installedTheme.getPackageName().equals(
            LauncherApp.getInstance(getContext()).getThemeManager()
                .getCurrentThemeName())) {
          Intent launchIntent = getActivity().getPackageManager()
              .getLaunchIntentForPackage(
                  getActivity().getPackageName());
          startActivity(launchIntent);
        } else {
          Intent themeShopIntent = new Intent(getContext(),
              ThemeShopLocalActivity.class);
          themeShopIntent.putExtra("theme", 1);
          LauncherUtils.startActivitySafely(getContext(), themeShopIntent);
          getActivity().finish();
        }

      }
    }
  };

  @Override
  public void onDestroy() {
    // Stops polling, drops queued handler messages and closes any open dialogs, so nothing tries
    // to update this fragment after it is gone. The whole teardown is wrapped in one try, so an
    // exception in any step is only logged and super.onDestroy still runs.
    try {
      if (pollTimer != null) {
        pollTimer.cancel();
      }
      messageHandler.removeCallbacksAndMessages(null);

      if (downloadDialog != null && downloadDialog.isShowing()) {
        downloadDialog.dismiss();
      }
      if (setWallpaperDialog != null && setWallpaperDialog.isShowing()) {
        setWallpaperDialog.dismiss();
      }
      if (packageReceiver != null) {
        getActivity().unregisterReceiver(packageReceiver);
      }
    } catch (Exception e) {
      Log.e("WallpaperLocalFragment", "Fail dismiss dialog");
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.action_set_as_wallpaper:
      onSetAsWallpaperClick();
      break;
    // Same toggle as the favourite button in onClick, plus an analytics event.
    case R.id.action_favorite:
      AnalyticsTracker.sendEvent("theme_store",
          "wallpaper_local_detail_page_action", "favorite");
      favoriteButton.setSelected(!favoriteButton.isSelected());
      if (favoriteButton.isSelected()) {
        wallpaper.isFavorite = true;
        favoriteMenuItem
            .setTitle(getString(R.string.action_remove_favorite));
        WallpaperDao.getInstance(getContext()).addFavorite(
            wallpaper);
        downloadThumbnail();
      } else {
        wallpaper.isFavorite = false;
        favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        WallpaperDao.getInstance(getContext()).removeFavorite(
            wallpaper);
      }
      break;

    case R.id.action_remove:
      AnalyticsTracker.sendEvent("theme_store",
          "wallpaper_local_detail_page_action", "delete");
      // A theme wallpaper whose id equals this app's package name cannot be deleted; other theme
      // wallpapers need confirmation. A plain wallpaper's record is removed at once and the
      // activity closes.
      if (wallpaper.isThemeWallpaper) {
        if (wallpaper.id.equals(getActivity().getPackageName())) {
          Toast.makeText(getActivity(),
              R.string.wallpaper_local_detail_can_not_delete_defaulr_wallpaper,
              Toast.LENGTH_SHORT).show();
        } else {
          showDeleteDialog();
        }
      } else {
        WallpaperDao.getInstance(getContext()).removeLocalWallpaper(
            wallpaper);
        getActivity().finish();
      }
      break;
    }
    // The superclass result is returned for every item, including those handled above.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    bindViews();
  }

  @Override
  public void setMenuVisibility(boolean menuVisible) {
    super.setMenuVisibility(menuVisible);
    if (menuVisible)
      AnalyticsTracker.sendScreen("wallpaper_local_detail_page");
  }
}
