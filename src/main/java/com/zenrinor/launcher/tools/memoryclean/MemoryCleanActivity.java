/*
 * Runs a memory-boost screen: a worker thread collects running processes, the UI counts them up,
 * then each process is stopped and its icon is animated away, and a native ad panel is revealed at
 * the end. onCreate binds the views, starts the ad load and calls startCleaning. The worker fills
 * cleanedApps, posts a count-up runnable for each app, sleeps, then schedules the reset task and
 * one removal runnable per app on the main handler with growing delays. cleanedBytes goes up in
 * addCleanedApp and back down in animateCleanedApp, and the boostFinished flag makes sure the
 * finish and reveal steps happen once. Each posted runnable checks destroyed, which onDestroy sets
 * before it clears the handler.
 */
package com.zenrinor.launcher.tools.memoryclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.FacebookNativeAdClickListener;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.view.BorderTransformation;
import com.zenrinor.launcher.tools.cpucooler.model.ProcessInfo;
import com.zenrinor.launcher.tools.cpucooler.util.AppUtils;
import com.zenrinor.launcher.tools.memoryclean.adapter.CleanedAppAdapter;
import com.zenrinor.launcher.tools.memoryclean.animator.CleanedAppItemAnimator;
import com.zenrinor.launcher.tools.memoryclean.view.BoostAnimView;
import com.zenrinor.launcher.tools.memoryclean.view.RadarShimmerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MemoryCleanActivity extends AppCompatActivity {
    private ImageView bottomCoverImg;
    private ImageView topCoverImg;
    private TextView adTitleText;
    private ImageView fbIcon;
    private TextView adBodyText;
    private RelativeLayout fbLayout;
    private TextView adActionText;
    private ImageView adChoiceImg;

    private RecyclerView cleanedAppRecycler;
    private CleanedAppAdapter adapter;
    /**
     * Created on the main thread during construction, so every runnable the worker thread posts
     * here runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Running total in bytes; it is shown in units of 1000 × 1024 bytes.
     */
    private long cleanedBytes;
    /**
     * Written by the worker thread while it scans and read again by the worker's kill loop and by
     * the count-up runnables.
     */
    private List<ProcessInfo> cleanedApps = new ArrayList<>();
    private TextView cleanMemorySizeText;
    private TextView appCountText;
    private RadarShimmerView radarView;
    private BoostAnimView boostAnimView;
    private TextView appCleanText;
    private LinearLayout titleLayout;
    private View maskView;
    private LinearLayout adMainLayout;
    /**
     * Figure shown while apps are removed; it grows by a random share of each app's memory and is
     * unrelated to cleanedBytes.
     */
    private int cleanedProgress;
    /**
     * Latch that keeps finishBoost and the reveal from running more than once.
     */
    private boolean boostFinished;
    private boolean destroyed;
    private Thread cleaningThread;
    private TextView cleanMemoryHeadText;
    private LinearLayout adTitleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_clean);
        Intent intent = getIntent();
        String from = null;
        if (intent != null) {
            from = intent.getStringExtra("from");
        }
        // Only these two "from" values are logged; any other value, or no intent, logs nothing.
        if ("shortcut".equals(from)) {
            AnalyticsTracker.logEvent("memory_clean_category", "shortcut");
        } else if ("newsimplelock".equals(from)) {
            AnalyticsTracker.logEvent("memory_clean_category", "new_lock");
        }
        findViewById(R.id.activity_memory_clean).setSystemUiVisibility(0x600);
        cleanedAppRecycler = (RecyclerView) findViewById(R.id.cleaned_app_recycler);
        // Icons of found apps are laid out six per row.
        cleanedAppRecycler.setLayoutManager(new GridLayoutManager(this, 6));
        adapter = new CleanedAppAdapter(this, new ArrayList<ProcessInfo>());
        cleanedAppRecycler.setAdapter(adapter);
        cleanedAppRecycler.setItemAnimator(new CleanedAppItemAnimator());
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adTitleLayout = (LinearLayout) findViewById(R.id.ad_title_layout);
        adTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adMainLayout = (LinearLayout) findViewById(R.id.ad_main_ll);
        radarView = (RadarShimmerView) findViewById(R.id.radar_anim_view);
        // The radar keeps spinning through the scan phase until the reset task stops and hides it.
        radarView.startSpinning();
        boostAnimView = (BoostAnimView) findViewById(R.id.boost_view);
        cleanMemorySizeText = (TextView) findViewById(R.id.clean_memory_size);
        appCountText = (TextView) findViewById(R.id.tv_num_app_clean);
        appCleanText = (TextView) findViewById(R.id.tv_app_clean_string);
        maskView = findViewById(R.id.view_anim_mask);
        cleanMemoryHeadText = (TextView) findViewById(R.id.clean_memory_head_text);
        // Views are looked up before the ad load and the cleaning start, because both of their
        // callbacks write to these fields.
        bindViews();
        loadNativeAd();
        startCleaning();
    }

    private void bindViews() {
        bottomCoverImg = (ImageView) findViewById(R.id.bottom_cover_img);
        topCoverImg = (ImageView) findViewById(R.id.top_cover_img);
        adTitleText = (TextView) findViewById(R.id.ad_title);
        fbIcon = (ImageView) findViewById(R.id.fb_icon);
        adBodyText = (TextView) findViewById(R.id.ad_body);
        fbLayout = (RelativeLayout) findViewById(R.id.fb_layout);
        adActionText = (TextView) findViewById(R.id.ad_action);
        adChoiceImg = (ImageView) findViewById(R.id.memory_clean_ad_choice);
    }

    /**
     * Called on the worker thread; the update is posted so that views change only on the UI
     * thread, 200 ms later.
     */
    private void addCleanedApp(final ProcessInfo processInfo) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                cleanedBytes = cleanedBytes + processInfo.memory;
                // Integer division truncates: 52,428,800 bytes / 1,024,000 = 51.2, shown as "51".
                String memorySize = String.valueOf(cleanedBytes / (1000 * 1024)/*MB*/);
                cleanMemorySizeText.setText(memorySize);
                // The size is read when the runnable runs, so it may already count apps found
                // after this one.
                appCountText.setText(String.valueOf(cleanedApps.size()));
                adapter.addItem(processInfo);
            }
        }, 200L);
    }

    /**
     * Reverses addCleanedApp: cleanedBytes falls back toward zero as each app is removed. Once
     * under 1,024,000 bytes, progress is 0, the boost finishes and the reveal plays 500 ms later.
     */
    private void animateCleanedApp(final ProcessInfo processInfo, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                cleanedBytes = cleanedBytes - processInfo.memory;
                // The float division is truncated, so any total below 1,024,000 bytes gives 0; for
                // example 900,000 bytes gives 0.87, which becomes 0.
                int progress = (int) (cleanedBytes * 1f / (1000 * 1024)/*MB*/);
                // The divisor is 1 to 10 units of 1,024,000 bytes. Example: 20,480,000 bytes with
                // a factor of 4 adds 5 to the figure shown.
                cleanedProgress = (int) (cleanedProgress +
                        processInfo.memory / ((Math.random() * 9 + 1) * (1000 * 1024)));
                progress = progress < 0 ? 0 : progress;
                // Each call removes one item from the adapter, whichever app this runnable was
                // created for.
                adapter.removeItem();
                cleanMemorySizeText.setText(String.valueOf(cleanedProgress));
                if (progress == 0 && !boostFinished) {
                    boostFinished = true;
                    boostAnimView.finishBoost();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playRevealAnimation();
                        }
                    }, 500L);
                }
            }
        }, delayMs);
    }

    /**
     * On success the ad's title, body, cover image (shown twice), ad-choices icon and icon with a
     * 2-pixel white border are filled in and made clickable. On a load error the panel keeps its
     * layout defaults.
     */
    private void loadNativeAd() {
        AdUtil.loadFacebookNativeAdBean(this, AdUtil.memoryCleanPlacementId, new FacebookNativeAdClickListener() {
            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean facebookNativeAdBean) {
                Log.d("XXXXXX", "onNativeAdLoaded: -->");
                String title = facebookNativeAdBean.title;
                String imgUrl = facebookNativeAdBean.coverImgUrl;
                String icon = facebookNativeAdBean.iconForAdUrl;
                String body = facebookNativeAdBean.textForAdBody;
                adTitleText.setText(title);
                // Glide is bound to the application context, so these loads do not follow the
                // activity's lifecycle.
                Glide.with(getApplicationContext()).load(facebookNativeAdBean.nativeAd.getAdChoicesIcon().getUrl()).into(adChoiceImg);
                Glide.with(getApplicationContext()).load(imgUrl).into(topCoverImg);
                Glide.with(getApplicationContext()).load(imgUrl).into(bottomCoverImg);
                Glide.with(getApplicationContext()).load(icon).transform(
                        new BorderTransformation(getApplicationContext(), 2, getResources().getColor(R.color.white))).into(fbIcon);
                adBodyText.setText(body);
                adActionText.setText(facebookNativeAdBean.nativeAd.getAdCallToAction());
                adActionText.setVisibility(View.VISIBLE);
                facebookNativeAdBean.nativeAd.registerViewForInteraction(adActionText);
                // The call-to-action, the title and both covers are registered as click targets
                // for the ad.
                List<View> registerViews = new ArrayList<View>();
                registerViews.add(adActionText);
                registerViews.add(adTitleText);
                registerViews.add(topCoverImg);
                registerViews.add(bottomCoverImg);
                facebookNativeAdBean.nativeAd.registerViewForInteraction(adActionText, registerViews);

            }

            @Override
            public void onNativeAdLoadError() {

            }

            @Override
            public void onNativeAdClick(com.facebook.ads.Ad nativeAd) {
                // The clicked ad is destroyed right after the click is reported.
                nativeAd.destroy();
            }
        });
    }

    /**
     * Switches from the scan phase to the boost phase. It zeroes the shown figure, swaps the radar
     * for the boost animation and starts it.
     */
    private Runnable createResetTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                cleanedProgress = 0;
                appCountText.setText("0 ");
                appCleanText.setText(R.string.memory_clean_app_text);
                radarView.stopSpinning();
                cleanMemoryHeadText.setText(R.string.clean_memory_string);
                radarView.setVisibility(View.GONE);
                boostAnimView.setVisibility(View.VISIBLE);
                boostAnimView.startBoost();
            }
        };
    }

    private void startCleaning() {
        cleaningThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Written on the worker thread, before any runnable that updates it is posted.
                cleanedProgress = 0;
                // The kill loop reads cleanedApps as soon as this call returns, so only processes
                // reported before then are stopped and animated.
                AppUtils.getRunningProcesses(getApplicationContext(), new AppUtils.ProcessInfoCallback() {
                    @Override
                    public void onProcessInfo(ProcessInfo processInfo) {
                        cleanedApps.add(processInfo);
                        addCleanedApp(processInfo);
                    }
                });
                long timer = 2000L;
                try {
                    // The pause lets the 200 ms count-up runnables show the found apps. If
                    // onDestroy interrupts the thread here, it returns and schedules nothing.
                    Thread.sleep(timer);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // The reset runs 2000 ms after the pause ends. Each removal delay starts from that
                // same 2000 ms plus a growing random 0–60 ms, so removals follow the reset; random
                // steps of 30, 10 and 50 give 2030, 2040 and 2090 ms.
                handler.postDelayed(createResetTask(), timer);
                for (ProcessInfo processInfo : cleanedApps) {
                    // The process is stopped at once on the worker thread; only its on-screen
                    // removal is delayed.
                    killProcess(processInfo.processName);
                    timer = (long) (timer + Math.random() * 60);
                    animateCleanedApp(processInfo, timer);
                }
                // With no process found nothing is animated away: the boost finishes at once.
                if (cleanedApps.isEmpty()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) return;
                            boostAnimView.finishBoost();
                            playRevealAnimation();
                        }
                    }, timer + 500L);
                }
            }
        });
        cleaningThread.start();
    }

    @Override
    protected void onDestroy() {
        // The flag is set as well as the handler being cleared, because the worker thread may
        // still post runnables after the callbacks are removed.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (cleaningThread != null) {
            cleaningThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Fades the mask in and slides the ad panel up from its own height to its resting place over
     * one second. The height is read when the method is called.
     */
    private void playRevealAnimation() {
        final int height = adMainLayout.getHeight();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f);
        ObjectAnimator ty = ObjectAnimator.ofFloat(adMainLayout, "translationY", height, 0);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(ty);
        animatorSet.setDuration(1000);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the title when the reveal ends leaves the ad title bar as the control
                // that closes the screen.
                titleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The starting values are set here so the panel and mask do not appear in their
                // final state before the first frame.
                maskView.setVisibility(View.VISIBLE);
                adMainLayout.setVisibility(View.VISIBLE);
                maskView.setAlpha(0f);
                adMainLayout.setTranslationY(height);
            }
        });
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    public void killProcess(String packageName) {
        // A process name such as "com.app:remote" is cut to "com.app", so both calls receive a
        // package name.
        int begin = packageName.indexOf(":");
        if (begin != -1) {
            packageName = packageName.split(":")[0];
        }
        // Any exception is swallowed, so failures are silent; if killBackgroundProcesses throws,
        // the forced stop is not attempted.
        try {
            ActivityManager am = (ActivityManager) MemoryCleanActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packageName);
            // forceStopPackage is hidden, so it is called by reflection
            Method forceStopPackage = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(am, packageName);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("XXXXXXXX", "onOptionsItemSelected: ");
        // The toolbar home or up button closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
