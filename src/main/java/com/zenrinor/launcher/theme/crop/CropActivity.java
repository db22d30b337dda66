/*
 * Shows the image from the launching intent's Uri in a crop view, lets the user choose a fixed
 * 9:16 or a scroll 9:8 frame, and sets the cropped bitmap as the wallpaper. onCreate calls
 * initViews, which loads the Uri into the CropImageView and passes the activity itself as its
 * listener. Tapping the set-wallpaper view calls requestCrop, and the crop view hands the bitmap
 * back through onBitmapCropped. cropAndSave then shows a dialog the user cannot cancel and starts
 * CropThread, which sets the wallpaper off the UI thread using cropMode. The thread then posts two
 * delayed messages to CropHandler: the first shows success and the second returns to the launcher.
 * cropMode is written by UI callbacks and read by the worker thread.
 */
package com.zenrinor.launcher.theme.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.view.cropview.CropImageView;
import com.zenrinor.launcher.theme.view.cropview.callback.CropConfirmListener;
import com.zenrinor.launcher.theme.view.cropview.callback.CropProgressListener;
import com.zenrinor.launcher.theme.view.cropview.callback.CropResultListener;
import com.zenrinor.launcher.util.WallpaperUtils;

import java.lang.ref.WeakReference;

/**
 * 图片裁剪设置壁纸的类
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener, CropResultListener, CropProgressListener, CropConfirmListener {

    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper, and
     * messages from CropThread are handled there. It holds the activity only weakly.
     */
    protected CropHandler handler = new CropHandler(this);
    private Toolbar toolbar;
    private CropImageView cropImageView;
    /**
     * 1 means fixed (9:16) and 0 means scroll (9:8). It is passed to WallpaperUtils.setWallpaper
     * and stays 0 until a mode is reported or chosen.
     */
    private int cropMode;
    private TextView fixedModeView;
    private TextView scrollModeView;
    private TextView setWallpaperView;
    private AlertDialog progressDialog;
    private View checkImageView;
    private TextView messageView;
    private View progressView;

    /**
     * 启动该activity的方法
     *
     * @param context 上下文
     * @param uri     图片的Uri
     */
    public static void start2(Context context, Uri uri) {
        // A null Uri starts nothing and gives the caller no signal.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(context, CropActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 显示进度对话框并将图片设置为壁纸
     *
     * @param bitmap 裁剪后的图片
     */
    private void cropAndSave(Bitmap bitmap) {
        // The dialog is shown before the thread starts, so it is already on screen when the
        // handler's messages update or dismiss it.
        progressDialog.show();
        // 启动子线程设置壁纸
        new CropThread(this, bitmap).start();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.crop_toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        cropImageView = (CropImageView) findViewById(R.id.crop_iv);
        fixedModeView = (TextView) findViewById(R.id.crop_fixed_mode_tv);
        scrollModeView = (TextView) findViewById(R.id.crop_scroll_mode_tv);
        setWallpaperView = (TextView) findViewById(R.id.crop_set_wallpaper_tv);


        // The Uri is the intent data that start2 sets.
        Uri uri = getIntent().getData();

        cropImageView.load(uri, this);
        cropImageView.setCropModeCallBack(this);

        fixedModeView.setOnClickListener(this);
        scrollModeView.setOnClickListener(this);
        setWallpaperView.setOnClickListener(this);

        // This must run during setup, because cropAndSave and the handler use progressDialog and
        // its child views.
        initDialog();
    }

    private void initDialog() {
        // The child views are kept in fields so that showSuccess and the animation can change them
        // later.
        View inflate = View.inflate(this, R.layout.wallpaper_set_wallpaper_dialog, null);
        checkImageView = inflate.findViewById(R.id.check_image_view);
        messageView = (TextView) inflate.findViewById(R.id.text);
        progressView = inflate.findViewById(R.id.progress);


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SupportV7Dialog);

        builder.setView(inflate);
        // Back presses cannot close the dialog while the thread runs. It is closed only by
        // returnToLauncher.
        builder.setCancelable(false);
        progressDialog = builder.create();


    }

    /**
     * 播放完成动画
     */
    private void playSuccessAnimation() {
        // Animates from 0 to 1 over 350 ms and applies the value as the scale of both the check
        // mark and the message, so they grow together from nothing. For example, at 175 ms with
        // the default easing both are at roughly half size.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentFloatValue = (float) animation.getAnimatedValue();
                checkImageView.setScaleY(currentFloatValue);
                checkImageView.setScaleX(currentFloatValue);
                messageView.setScaleX(currentFloatValue);
                messageView.setScaleY(currentFloatValue);

            }
        });
        valueAnimator.setDuration(350);
        valueAnimator.setTarget(checkImageView);
        valueAnimator.start();
    }

    /**
     * 成功设置壁纸后显示结果
     */
    private void showSuccess() {
        // The spinner is hidden with INVISIBLE, so the dialog keeps its layout size while the
        // check mark appears.
        checkImageView.setVisibility(View.VISIBLE);
        playSuccessAnimation();
        messageView.setText(R.string.theme_set_wallpaper_success);
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * 返回的Launcher的方法
     */
    private void returnToLauncher() {
        progressDialog.dismiss();
        // Opens this app's own launch entry, then finishes so the crop screen is not left on the
        // back stack.
        startActivity(getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()));
        finish();
    }

    @Override
    public void onConfirm() {

    }

    /**
     * 设置壁纸的线程
     */
    private static class CropThread extends Thread {
        /**
         * Weak references keep a running thread from holding a closed activity in memory.
         */
        private WeakReference<CropActivity> activityRef = null;
        private Bitmap bitmap = null;

        public CropThread(CropActivity ref, Bitmap bitmap) {
            activityRef = new WeakReference<>(ref);
            this.bitmap = bitmap;
        }

        @Override
        public void run() {

            // The activity is looked up once. From then on, the local variable keeps it reachable
            // through both sleeps.
            CropActivity activity = activityRef.get();

            if (activity != null) {
                // cropMode is read here at run time, so a mode changed after the crop but before
                // this line would still take effect.
                WallpaperUtils.setWallpaper(activity, bitmap, activity.cropMode);
                // The 1500 ms wait comes after the wallpaper call returns, and the success state
                // then stays visible for about 800 ms before the dialog closes.
                SystemClock.sleep(1500);
                activity.handler.sendEmptyMessage(CropHandler.MSG_CROP_SUCCESS);
                SystemClock.sleep(800);
                activity.handler.sendEmptyMessage(CropHandler.MSG_DISMISS);
            }
        }
    }

    @Override
    public void onProgress(int ratio) {
        // The crop view may report from any thread, so the UI and cropMode are updated on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ratios other than these two leave the selection and cropMode unchanged.
                if (ratio == CropImageView.AspectRatio.RATIO_9_16.getValue()) {//fixed
                    fixedModeView.setSelected(true);
                    scrollModeView.setSelected(false);
                    cropMode = 1;
                } else if (ratio == CropImageView.AspectRatio.RATIO_9_8.getValue()) {//scroll
                    fixedModeView.setSelected(false);
                    scrollModeView.setSelected(true);
                    cropMode = 0;
                }

            }
        });
    }

    @Override
    public void onBitmapCropped(Bitmap bitmap) {
        cropAndSave(bitmap);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.crop_fixed_mode_tv:
                fixedModeView.setSelected(true);
                scrollModeView.setSelected(false);
                // Each click keeps three things in step: the selected tab, the crop view's frame
                // and cropMode. The pairing (9:16 with 1, 9:8 with 0) must match onProgress.
                cropImageView.setCropMode(CropImageView.AspectRatio.RATIO_9_16);
                cropMode = 1;
                break;
            case R.id.crop_scroll_mode_tv:

                fixedModeView.setSelected(false);
                scrollModeView.setSelected(true);
                cropImageView.setCropMode(CropImageView.AspectRatio.RATIO_9_8);
                cropMode = 0;
                break;
            case R.id.crop_set_wallpaper_tv:
                // The crop view delivers its result later through onBitmapCropped, which starts
                // the save.
                cropImageView.requestCrop(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_crop_imge);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen. The item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from other screens.
        AnalyticsTracker.trackScreen("crop_wallpaper_page");
    }

    /**
     * 裁剪图片相关操作的Handler
     */
    private static class CropHandler extends Handler {
        /**
         * Posted in this order by CropThread. Any other code is ignored.
         */
        public static final int MSG_CROP_SUCCESS = 1001;
        public static final int MSG_DISMISS = 1002;

        private WeakReference<CropActivity> activityRef = null;

        public CropHandler(CropActivity ref) {
            activityRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CropActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped without touching
            // any view.
            if (activity != null) {
                switch (msg.what) {
                    case MSG_CROP_SUCCESS:
                        activity.showSuccess();
                        break;
                    case MSG_DISMISS:
                        activity.returnToLauncher();
                        break;

                    default:
                        break;

                }
            }
        }
    }
}
