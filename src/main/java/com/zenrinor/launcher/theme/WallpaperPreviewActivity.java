/*
 * Shows one downloaded wallpaper full screen and lets the user set it as the device wallpaper.
 * onCreate scales the image to the screen height inside a horizontal scroller, and taps on the
 * image toggle the toolbar and the set button after a short delay. Tapping the button disables it,
 * opens a dialog, and runs WallpaperUtils.setWallpaper once on a Timer thread. That thread reports
 * back through messageHandler: 1001 shows the success check, and 1002 closes the dialog and
 * re-enables the button. On success the thread then relaunches the launcher's own entry activity
 * and finishes this one.
 */
package com.zenrinor.launcher.theme;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.ThemeNavigator;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.util.WallpaperUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class WallpaperPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private AlertDialog progressDialog;
    private View progressView;
    private TextView messageText;
    private View checkImageView;
    private View localWallpaperView;
    private ActionBar actionBar;
    private WallpaperBean wallpaperBean;
    private boolean buttonVisible;
    private Toolbar toolbar;

    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper;
     * messages sent from the Timer thread are therefore handled on the UI thread, where views may
     * be touched.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The success signal. It uses the dialog views that initDialog assigned, so it
                // must only arrive after applyWallpaper has run initDialog.
                case 1001:
                    checkImageView.setVisibility(View.VISIBLE);
                    animateCheckIn();;
                    messageText.setText(R.string.theme_set_wallpaper_success);
                    progressView.setVisibility(View.INVISIBLE);
                    break;
                // 1002 is the failure signal: the dialog closes and the button takes a new tap.
                case 1002:
                    progressDialog.dismiss();
                    localWallpaperView.setClickable(true);
                    Toast.makeText(WallpaperPreviewActivity.this, R.string.other_error_download, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    private final Handler handler = new Handler();
    /**
     * Posted by scheduleToggle; each toggle first removes the opposite runnable, so the two
     * runnables do not fight.
     */
    private final Runnable showButtonRunnable = new Runnable() {
        @Override
        public void run() {
            showButton();
        }
    };

    private final Runnable hideButtonRunnable = new Runnable() {
        @Override
        public void run() {
            hideButton();
        }
    };

    /**
     * Grows the check mark and the message together from scale 0 to full size over 350 ms.
     */
    private void animateCheckIn(){
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                checkImageView.setScaleY(value);
                checkImageView.setScaleX(value);
                messageText.setScaleX(value);
                messageText.setScaleY(value);
            }
        });
        animator.setDuration(350);
        animator.setTarget(checkImageView);
        animator.start();
    }

    /**
     * The direction comes from buttonVisible, which changes only when a posted runnable runs. A
     * second tap inside the 300 ms delay therefore posts the same action again instead of
     * reversing it.
     */
    private void scheduleToggle() {
        final int DELAY_MILLIS = 300;
        if (buttonVisible) {
            handler.removeCallbacks(showButtonRunnable);
            handler.postDelayed(hideButtonRunnable, DELAY_MILLIS);
        } else {
            handler.removeCallbacks(hideButtonRunnable);
            handler.postDelayed(showButtonRunnable, DELAY_MILLIS);
        }
    }

    private void showButton(){
        actionBar.show();
        localWallpaperView.setVisibility(View.VISIBLE);
        // scheduleToggle reads this flag to pick the next direction.
        buttonVisible = true;
    }

    private void hideButton(){
        actionBar.hide();
        localWallpaperView.setVisibility(View.GONE);
        buttonVisible = false;
    }

    /**
     * Assigns the check, text and progress views that messageHandler later updates. Because the
     * dialog is not cancelable, the back key cannot close it while the wallpaper is being set.
     */
    private void initDialog() {
        final View view = View.inflate(this, R.layout.wallpaper_set_wallpaper_dialog, null);
        checkImageView = view.findViewById(R.id.check_image_view);
        messageText = (TextView) view.findViewById(R.id.text);
        progressView = view.findViewById(R.id.progress);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SupportV7Dialog);
        builder.setView(view);
        builder.setCancelable(false);
        progressDialog = builder.show();
    }

    /**
     * The Timer is scheduled with a 100 ms period, but the task cancels the timer as its first
     * step, so run executes exactly once, on the timer's background thread. This keeps the sleeps
     * below off the UI thread.
     */
    private void applyWallpaper() {
        initDialog();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                try {
                    // If this throws, everything below is skipped: the failure message closes the
                    // dialog instead.
                    WallpaperUtils.setWallpaper(WallpaperPreviewActivity.this, wallpaperBean.localFilePath);
                    Intent intent;
                    try{
                        // The 1500 ms sleep keeps the progress view up first. The later 800 ms
                        // sleep leaves time for the 350 ms check animation to play before the
                        // dialog closes.
                        Thread.sleep(1500);
                        Message msg = new Message();
                        msg.what = 1001;
                        messageHandler.sendMessage(msg);
                        Thread.sleep(800);
                        progressDialog.dismiss();
                        // Starts the launch intent of this app's own package, so after success the
                        // user lands back on the launcher.
                        intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                        startActivity(intent);
                        finish();
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(1002);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 0, 100);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_local_wallpaper) {
            // Blocks a second tap while a set is in progress; only the 1002 failure path makes the
            // button clickable again.
            findViewById(R.id.setting_local_wallpaper).setClickable(false);
            applyWallpaper();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the first layout
        // already hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_fullscreen_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        toolbar.setBackgroundColor(0x66000000);
        setSupportActionBar(toolbar);

        // Requires a "wallpaperInfo" extra holding a WallpaperBean. Its localFilePath is read both
        // for the preview and for setting the wallpaper.
        wallpaperBean = (WallpaperBean) getIntent().getExtras().getSerializable("wallpaperInfo");
        getSupportActionBar().setTitle(wallpaperBean.title);
        HorizontalScrollView viewGroup = (HorizontalScrollView) findViewById(R.id.container);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        Matrix matrix = new Matrix();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(wallpaperBean.localFilePath, options);

        ImageView imageView = new ImageView(this);
        // Fits the image to the screen height and lets the width follow. Example: a 2000x1000
        // image on a 1920-pixel-tall screen gives scale 1.92 and a width of 3840, which the
        // horizontal scroller lets the user pan across.
        float scaleHeight = displayMetrics.heightPixels * 1.0f / options.outHeight; // 设置高度
        float scaleWidth = options.outWidth * 1.0f * scaleHeight;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)scaleWidth, displayMetrics.heightPixels);

        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, which a wallpaper
        // preview does not need.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap srcBitmap = BitmapFactory.decodeFile(wallpaperBean.localFilePath, options);
        if (srcBitmap != null) {
            matrix.postScale(scaleHeight, scaleHeight);
            // Makes a scaled copy with the same scale on both axes, so its size matches the layout
            // params computed above.
            Bitmap scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, false);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(scaledBitmap);
            viewGroup.addView(imageView);
        }
        findViewById(R.id.setting_local_wallpaper).setOnClickListener(this);
        localWallpaperView = findViewById(R.id.setting_local_wallpaper);
        actionBar = getSupportActionBar();
        // Posted with no delay, so the toolbar and button appear and buttonVisible starts as true.
        handler.postDelayed(showButtonRunnable,0);
        // The only child is the preview image, and it exists only when the decode succeeded;
        // without it, tapping does not toggle the controls.
        View view = viewGroup.getChildAt(0);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleToggle();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actions, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing, such as during an apply, so its window does not
        // outlive the activity.
        if(progressDialog != null && progressDialog.isShowing()){
            try{
                progressDialog.dismiss();
            }catch (Exception e){
                Log.e("WallpaperPreviewActivit","Fail dismiss dialog");
            }
        }
        super.onDestroy();
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_wallpaper_online_list");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and simply closes the preview.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThemeNavigator.recordStoreVisit(getApplicationContext(), "target_wallpaper_preview");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("wallpaper_preview_page");
    }
}
