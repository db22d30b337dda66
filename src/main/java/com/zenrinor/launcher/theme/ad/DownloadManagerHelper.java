/*
 * Wraps Android's DownloadManager for APK downloads. It checks whether the system downloads
 * provider is enabled, and if not it can show a dialog that leads to that provider's settings.
 * enqueueDownload returns an id that queryDownloadStatus, removeDownload and openDownloadStream
 * all take. Each query returns a fresh DownloadStatus snapshot. Opening a finished file tries a
 * direct file descriptor first and falls back to the content URI.
 */
package com.zenrinor.launcher.theme.ad;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

public class DownloadManagerHelper {
  private DownloadManager downloadManager;
  private Context context;
  
  public DownloadManagerHelper(Context context) {
    this.context = context;
    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
  }
  /**
   * Filled from a single query row. status holds a DownloadManager STATUS_ constant, and totalSize
   * is -1 while the size is unknown. All three fields stay 0 when no row matches the id.
   */
  static public class DownloadStatus implements Serializable {
    public int status;
    public int totalSize;
    public int bytesSoFar;
  }

  public boolean isDownloadManagerEnabled() {
    int state = context.getPackageManager()
        .getApplicationEnabledSetting("com.android.providers.downloads");
    // The disabled-until-used state is checked only above JELLY_BEAN_MR2; any state not listed,
    // such as default or enabled, counts as enabled.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
          || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
          || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
    } else {
      return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
          || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
    }
  }

  /**
   * The dialog cannot be cancelled, so its only exit is the ok button, which also opens the
   * provider's settings. The padding values are in pixels.
   */
  private static AlertDialog buildDisabledDialog(final Context context) {
    final AppCompatTextView textView = new AppCompatTextView(context);
    textView.setTextSize(16);
    textView.setText("DownloadManager is disabled. Please enable it.");

    AlertDialog dialog =
        new AlertDialog.Builder(context).setView(textView, 50, 30, 50, 30)
            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                openDownloadSettings(context);
              }
            }).setCancelable(false).create();
    return dialog;
  }

  /**
   * Tries the downloads provider's own app-details page first; if no activity handles that intent,
   * it opens the general application list instead.
   */
  private static void openDownloadSettings(Context context) {
    try {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse("package:com.android.providers.downloads"));
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
      context.startActivity(intent);
    }
  }

  public void showDisabledDialog() {
    buildDisabledDialog(context).show();
  }

  /**
   * Only the file name of destPath is used; the file always lands in the public Download
   * directory (API 29+ accepts only the standard directories). Roaming is off. The returned id is the key for query, remove and open.
   */
  public long enqueueDownload(String downloadUrl, String title, String description, String destPath) {
    Log.d("xxxxx", "start download url:" + downloadUrl);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
    request.setTitle(title);
    request.setDescription(description);
    request.setMimeType("application/vnd.android.package-archive");
    // Only the name is kept, so a destPath of "/sdcard/x/theme.apk" ends up as "theme.apk" in the
    // public Download directory.
    File file = new File(destPath);
    request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS,
        file.getName());
    request.setAllowedNetworkTypes(
        DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
    request.setAllowedOverRoaming(false);
    request.setShowRunningNotification(true);
    request.setVisibleInDownloadsUi(true);
    return downloadManager.enqueue(request);
  }

  public DownloadManagerHelper.DownloadStatus queryDownloadStatus(long taskId) {
    DownloadManager.Query query = new DownloadManager.Query();
    DownloadManagerHelper.DownloadStatus downloadStatus = new DownloadManagerHelper.DownloadStatus();
    query.setFilterById(taskId);
    Cursor cursor = downloadManager.query(query);
    // A missing cursor or an unknown id leaves the status at all zeros. The cursor is closed on
    // both paths.
    if (cursor != null && cursor.moveToFirst()) {
      downloadStatus.status =
          cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
      downloadStatus.totalSize =
          cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
      downloadStatus.bytesSoFar =
          cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
    }
    if (cursor != null) {
      cursor.close();
    }
    return downloadStatus;
  }

  public void removeDownload(long taskId) {
    downloadManager.remove(taskId);
  }

  /**
   * A null descriptor returns null at once, without trying the fallback. Only a
   * FileNotFoundException leads to the content-resolver attempt, and a failure there also returns
   * null. The caller owns the returned stream and has to close it. AutoCloseInputStream closes the
   * descriptor along with the stream.
   */
  public InputStream openDownloadStream(long taskId) {
    try {
      ParcelFileDescriptor file = downloadManager.openDownloadedFile(taskId);
      if (file != null) {
        return new ParcelFileDescriptor.AutoCloseInputStream(file);
      }
      return null;
    } catch (FileNotFoundException e) {
    }
    // Fall back to the content resolver when the file cannot be opened directly.
    try {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = downloadManager.getUriForDownloadedFile(taskId);
      return resolver.openInputStream(uri);
    } catch (Exception ignore) {
    }

    return null;
  }
}
