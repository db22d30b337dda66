/*
 * Checks a remote endpoint for a newer app version and guides the user to it. A check method sends
 * a Volley GET whose listener compares version codes and posts a message code to the handler,
 * which notifies the callback and shows the update dialog or the latest-version dialog. Confirming
 * an update reuses a running or recent download; otherwise it opens the store app, and failing
 * that starts a DownloadManager download that the handler polls until the archive can be verified
 * and installed. The preferences and the forced flag are static and shared, and from must run
 * first because it sets the preferences the listener reads.
 */
package com.zenrinor.launcher.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.hideapps.PressedImageView;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Static, so these are set by the most recent from call and shared by all instances. They stay
     * null until from has run.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Also static, so a check started on one instance changes how responses still pending on
     * another are handled. Forced checks show progress, report errors and report an up-to-date
     * result. Unforced checks stay quiet unless a new, unskipped version exists.
     */
    private static boolean forceCheck = false;
    private DownloadManager downloadManager;
    private Context context;
    private String updateType;
    private String title;
    private String description;
    private String playStoreUrl;
    private String downloadUrl;
    private String localFilename;
    /**
     * Initial base URL. buildUpdateRequest compares against this exact string so that query
     * parameters are appended only once per instance.
     */
    private String updateUrl = "http://update.example/update/v2/?themeId=s8edge";
    private int downloadStatus;
    /**
     * Stays 1 if the package lookup in the constructor fails.
     */
    private int localVersionCode = 1;
    private int onlineVersionCode;
    private long downloadId;
    private ProgressDialog progressDialog;
    private PackageInfo packageInfo;
    private Dialog updateDialog;
    private Dialog latestVersionDialog;
    private Uri downloadUri;
    /**
     * Message codes: 0 polls the download, 101 reports a failed forced check, 102 shows the update
     * dialog, and 103 shows the latest-version dialog. The Handler binds to the looper of the
     * thread that constructs the instance.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Polls every 2 seconds until the status reads successful. A failed status or an id
            // that is no longer listed ends polling; any other status schedules another poll.
            if (msg.what == 0) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                boolean listed = cursor.moveToFirst();
                if (listed) {
                    downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
                cursor.close();
                if (!listed) {
                    return true;
                }
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    installDownloadedApk();
                } else if (downloadStatus != DownloadManager.STATUS_FAILED) {
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
            } else if (msg.what == 101) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, context.getResources().
                        getString(R.string.failed_check), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onCheckFinished();
                }
            } else if (msg.what == 103) {

                Log.d("message", "handleMessage: " + (callback != null) + silent);
                if (callback != null) {
                    callback.onCheckFinished();
                }
                // Silent forced checks still notify the callback but show no dialog. Code 103 is
                // only ever sent by forced checks.
                if (forceCheck && silent) {
                    return true;
                }
                Log.d("message ", "handleMessage: show dialog");
                showLatestVersionDialog();

            } else if (msg.what == 102) {
                if (callback != null) {
                    callback.onCheckFinished();
                }
                // For 102 the silent flag matters only when the check is forced, so an unforced
                // silent check still shows the update dialog.
                if (forceCheck && silent) {
                    return true;
                }
                showUpdateDialog();
            }
            return true;
        }
    });
    private UpdateCallback callback;
    private boolean silent;

    /**
     * Instances are created only through from, which also sets the shared preferences.
     */
    private UpdateChecker(Context context) {

        this.context = context;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(
                    this.context.getPackageName(),
                    0
            );
            // The installed package's versionCode is the baseline for every comparison in the
            // response listener.
            localVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static UpdateChecker from(Activity activity) {
        // Each call replaces the preferences that every earlier instance uses. The instance starts
        // with the application context; the check methods later replace it with the context they
        // are passed.
        prefs = activity.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        return new UpdateChecker(activity.getApplicationContext());
    }

    private void requestUpdateInfo() {
        VolleyHelper.getInstance(context).addToRequestQueue(buildUpdateRequest());
    }

    private void showProgressIfNeeded() {
        if (forceCheck) {
            showProgressDialog();
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Checking..");
        }
        progressDialog.show();
    }

    private JsonObjectRequest buildUpdateRequest() {
        // Only the untouched base URL gets parameters, so a second request from the same instance
        // reuses the URL built first, random value included. If buildCheckUrl fails, the base URL
        // is sent as is and building is retried on the next request.
        if (updateUrl.equals("http://update.example/update/v2/?themeId=s8edge")) {
            String url = buildCheckUrl();
            if (url!=null) {
                updateUrl = url;
            }
        }

        Map params = new HashMap();
        // An empty JSON object is passed as the request body argument.
        JSONObject jsonObject = new JSONObject(params);

        return new JsonObjectRequest(Request.Method.GET, updateUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.d("CheckUpdateUtils", "onResponse: -->");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            onlineVersionCode = (int) response.get("version_code");

                            // version code the user chose to skip
                            int currentAvailableVersionCode = prefs.getInt("check_up_version_code", -1);

                            Log.d("update", "onResponse2: local--->" + localVersionCode + "" + "online--->" + onlineVersionCode);
                            // Take local 5 as an example. A forced check with online 5 sends 103.
                            // An unforced check with online 7 and skipped 7 stops silently. Online
                            // 7 in any other case fills the fields and sends 102. An unforced
                            // check with online at or below local sends nothing.
                            if (forceCheck && onlineVersionCode <= localVersionCode) {
                                Log.d("update", "onResponse: send message return");
                                handler.sendEmptyMessageDelayed(103, 0);
                                return;
                            }
                            Log.d("update", "onResponse: local--->" + localVersionCode + "" + "online--->" + onlineVersionCode);
                            if (!forceCheck &&
                                    currentAvailableVersionCode == onlineVersionCode) {
                                return;
                            }
                            if (onlineVersionCode > localVersionCode) {
                                // These must be set before 102 is handled: showUpdateDialog reads
                                // the title, description and update type, and the confirm button
                                // reads the two URLs.
                                updateType = (String) response.get("update_type");
                                title = (String) response.get("title");
                                description = (String) response.get("descript");
                                playStoreUrl = (String) response.get("play_store");
                                downloadUrl = (String) response.get("url");
                                handler.sendEmptyMessageDelayed(102, 0);
                            }
                        } catch (JSONException e) {
                            Log.d("CheckUpdateUtils", "onResponse: -->");

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("CheckUpdateUtils", "onErrorResponse: ---->");
                        // Only forced checks post 101. An unforced failure just dismisses any
                        // progress dialog and logs.
                        if (forceCheck) {
                            Log.d("CheckUpdateUtils", "onErrorResponse: ");
                            handler.sendEmptyMessageDelayed(101, 0);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        error.printStackTrace();
                    }
                }
        );
    }

    /**
     * Shown for a forced check that found no newer version. It displays the installed versionName
     * with a v prefix.
     */
    private void showLatestVersionDialog() {
        // Build the dialog
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(context, R.style.NormalDialogStyle);
        View dialogView = View.inflate(
                context, R.layout.check_update_using_latest_version, null);
        LayoutUtils.applyFonts((ViewGroup) dialogView);
        TextView versionTextView = (TextView) dialogView.findViewById(R.id.check_update_latest_version);
        PressedImageView exitButton = (PressedImageView) dialogView.findViewById(R.id.close_dialog);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // latestVersionDialog is assigned from builder.show below, before any click can
                // arrive.
                latestVersionDialog.dismiss();
            }
        });
        View goToOurTeam = dialogView.findViewById(R.id.go_to_our_team);
        goToOurTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFacebookPage();
                latestVersionDialog.dismiss();
            }
        });

        versionTextView.setText("v" + packageInfo.versionName);
        builder.setView(dialogView);
        latestVersionDialog = builder.show();

    }

    /**
     * Opens the team page through the social app's deep link when its package is installed,
     * otherwise in a browser. Any exception, including the failed package lookup, falls through to
     * the plain web URL.
     */
    private void openFacebookPage() {
        String facebookUrl = "https://www.facebook.com/exampleapp/";

        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            Uri uri;

            // The installed app's version code picks between the two link forms.
            if (versionCode >= 3002850) {
                //newer versions of fb app
                uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
            } else {
                //older versions of fb app
                uri = Uri.parse("fb://page/exampleapp");
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);

        } catch (Exception e) {
            Log.e("AboutUsFragment", "Fail find facebook app");
            //normal web url
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
            context.startActivity(intent);
        }
    }

    /**
     * Appends, as query parameters to updateUrl: the version name, the app's version code under
     * os, the manufacturer, the brand, a fixed alias, the language, the country and a random
     * number. Any exception, such as packageInfo being null after a failed lookup, returns null
     * and the caller keeps the base URL.
     */
    private String buildCheckUrl() {
        try {
            String appVersion = packageInfo.versionName;
            String makeFacturer = android.os.Build.MANUFACTURER;
            String brand = android.os.Build.BRAND;
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            double random = Math.random();

            StringBuilder url = new StringBuilder(updateUrl);
            url.append("&ver=");
            url.append(appVersion);
            url.append("&os=");
            url.append(localVersionCode);
            url.append("&facturer=");
            url.append(makeFacturer);
            url.append("&brand=");
            url.append(brand);
            url.append("&alias=gp");
            url.append("&lang=");
            url.append(lang);
            url.append("&country=");
            url.append(country);
            url.append("&r=");
            url.append(random);

            return url.toString();
        } catch (Exception e) {
            Log.d("message packageInfo", "getUrl: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    // Update dialog
    private void showUpdateDialog() {
        if (context == null) {
            return;
        }

        // Build the dialog
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(context, R.style.NormalDialogStyle);
        View dialogView = View.inflate(
                context, R.layout.preference_check_update_dialog_layout, null);
        LayoutUtils.applyFonts((ViewGroup) dialogView);
        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        TextView descriptionView = (TextView) dialogView.findViewById(R.id.description);

        titleView.setText(title);
        descriptionView.setText(description);

        builder.setView(dialogView)
                .setPositiveButton(context.getResources().getString(R.string.confirm_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // queryDownloadStatus returns one of three codes. Code 1 means a
                                // matching download is still pending or running, so only a toast
                                // is shown. Code 2 means a recent finished one exists and is
                                // installed without downloading again. Code 3 tries the store app,
                                // and if starting it throws, a direct download begins. The query
                                // also sets downloadManager, and for code 2 downloadId, both of
                                // which installDownloadedApk needs.
                                switch (queryDownloadStatus()) {
                                    case 1:
                                        Toast.makeText(context, context.getResources().
                                                getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                                        break;

                                    case 2:
                                        installDownloadedApk();
                                        break;

                                    case 3:
                                        try {
                                            openPlayStore();
                                        } catch (Exception e) {
                                            startDownload();
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });

        // If dialog type is default
        if (updateType.equals("default")) {
            builder.setNegativeButton(context.getResources().getString(R.string.skip_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Keep the clicked update version
                            prefsEditor.putInt("check_up_version_code", onlineVersionCode);
                            prefsEditor.commit();
                        }
                    });
        }

        updateDialog = builder.show();
    }

    private void installDownloadedApk() {
        // Needs downloadManager and downloadId from startDownload or queryDownloadStatus. The
        // installer is launched only when the system has a URI for the download and the archive
        // passes matchesInstalledPackage; otherwise nothing happens.
        downloadUri = downloadManager.getUriForDownloadedFile(downloadId);
        if (downloadUri != null && matchesInstalledPackage(getDownloadedFilePath())) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required when starting an activity from a non-activity context, such as
            // the application context this instance may hold.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(downloadUri, "application/vnd.android.package-archive");
            context.startActivity(install);
        }
    }

    /**
     * Returns null when the id is no longer listed.
     */
    private String getDownloadedFilePath() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }
        cursor.close();
        return path;
    }

    // The downloaded archive must be this app, signed with the same certificates
    private boolean matchesInstalledPackage(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Every condition must hold. The archive must parse, its package name must be this
            // app's, it must carry at least one signature, and Arrays.equals must find the same
            // signatures in the same order as the installed package.
            return archive != null
                    && context.getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private DownloadManager getDownloadManager() {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Stores the forced flag in the shared static and replaces the instance context, which every
     * dialog is built with from here on. Only this entry shows the progress dialog, and only when
     * the check is forced.
     */
    public void checkForUpdate(Context context, boolean isForceCheck) {
        forceCheck = isForceCheck;
        this.context = context;
        showProgressIfNeeded();
        requestUpdateInfo();
    }

    /**
     * Unlike checkForUpdate, this shows no progress dialog. The callback gets onCheckStarted now
     * and onCheckFinished from the handler on messages 101, 102 and 103. A null callback keeps any
     * callback set earlier.
     */
    public void checkForUpdateWithCallback(Context context, boolean isForceCheck, UpdateCallback updateCallback) {
        forceCheck = isForceCheck;
        this.context = context;
        if (updateCallback != null) {
            callback = updateCallback;
            updateCallback.onCheckStarted();
        }
        requestUpdateInfo();
    }

    /**
     * Suppresses the result dialogs of forced checks only; the callback is still notified.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public Dialog getUpdateDialog() {
        return updateDialog;
    }

    public Dialog getLatestVersionDialog() {
        return latestVersionDialog;
    }

    /**
     * Throws ActivityNotFoundException when no activity handles the intent, for example when the
     * store app is missing. The confirm handler relies on that to fall back to startDownload.
     */
    public void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(playStoreUrl));
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }

    /**
     * Saves to the public download directory as exampleapp.apk, a name the pattern in
     * queryDownloadStatus matches. Network type 3 combines the mobile and Wi-Fi flags (1 | 2).
     */
    public void startDownload() {
        downloadManager = getDownloadManager();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle("Example App");
        request.setDescription("Downloading Example App");
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir("download", "exampleapp.apk");
        request.setAllowedNetworkTypes(3);
        request.setAllowedOverRoaming(false);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // Add the request to the DownloadManager queue.
        downloadId = downloadManager.enqueue(request);
        // Removing pending poll messages first keeps a single polling chain. The first poll runs
        // after 100 ms and later ones every 2 s.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Scans every download the system lists, considering only entries whose local file name
     * matches the pattern. It returns at the first match that is pending or running (1), or
     * successful under 300 seconds ago with its file still present (2, after recording its id in
     * downloadId). Otherwise it returns 3. Paused, failed and older entries are passed over, and
     * localFilename ends as the last name read.
     */
    public int queryDownloadStatus() {
        downloadManager = getDownloadManager();
        DownloadManager.Query query = new DownloadManager.Query();
        Pattern downloadNamePattern = Pattern.compile(".*exampleapp.*apk$");
        Cursor c = downloadManager.query(query);
        while (c.moveToNext()) {
            localFilename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));

            long lastModified = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));

            if (localFilename != null && downloadNamePattern.matcher(localFilename).matches()) {
                switch (status) {
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        c.close();
                        return 1;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // For example, a download modified 200 s ago gives 200 and qualifies; one
                        // modified 400 s ago is skipped and the scan continues.
                        int downloadInSeconds = (int) ((System.currentTimeMillis() - lastModified) / 1000);
                        File downloadFile = new File(localFilename);
                        // Downloads finished more than 5 minutes ago aren't considered
                        if (downloadInSeconds < 300 &&
                                downloadFile.exists()
                                ) {
                            downloadId = id;
                            c.close();
                            return 2;
                        }
                }
            }
        }
        c.close();
        return 3;
    }

    /**
     * Returns -1 when the package lookup fails.
     */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The first call, when the saved code is -1, stores the current code and returns false. Later
     * calls return true once the installed code exceeds the stored one, which this method never
     * updates afterwards.
     */
    public boolean isNewerVersionAvailable() {
        int savedVersionCode = LauncherPreferences.getInstance().getSavedVersionCode();
        int currentVersionCode = getVersionCode();
        if (savedVersionCode == -1) {
            LauncherPreferences.getInstance().setSavedVersionCode(currentVersionCode);
            return false;
        }
        return currentVersionCode > savedVersionCode;
    }

    public interface UpdateCallback {

        public void onCheckStarted();

        public void onCheckFinished();
    }

}
