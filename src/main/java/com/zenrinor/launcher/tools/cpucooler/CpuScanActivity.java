/*
 * Runs a CPU-cooling scan screen: onCreate reads a temperature, starts a looping scan animation
 * and parses top output on a worker thread. The worker stores its list in scanResult and sends
 * message 1 to the main-thread handler, which passes it to onScanCompleted unless the activity is
 * already destroyed. Installed, non-system processes outside the launcher's own packages are
 * sorted by CPU usage and shown in the RecyclerView. clearApps kills the checked entries and
 * empties the adapter. An empty scan, or the showResult callback, replaces this screen with
 * CoolResultActivity; a launch from the lock screen runs the clean by itself after 1.5 seconds.
 */
package com.zenrinor.launcher.tools.cpucooler;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.tools.cpucooler.adapter.CpuProcessAdapter;
import com.zenrinor.launcher.tools.cpucooler.model.ProcessInfo;
import com.zenrinor.launcher.tools.cpucooler.ui.MainTitle;
import com.zenrinor.launcher.tools.cpucooler.ui.RippleBackground;
import com.zenrinor.launcher.tools.cpucooler.ui.ScanAnimDrawable;
import com.zenrinor.launcher.tools.cpucooler.ui.ScanItemAnimator;
import com.zenrinor.launcher.tools.cpucooler.ui.waveview.WaveView;
import com.zenrinor.launcher.tools.cpucooler.util.AppUtils;
import com.zenrinor.launcher.tools.cpucooler.util.CoolerLauncher;
import com.zenrinor.launcher.util.ChargeSettings;
import com.zenrinor.launcher.util.OnSingleClickListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CpuScanActivity extends AppCompatActivity implements CpuProcessAdapter.CheckedChangeListener, ScanItemAnimator.CoolingListener {
    private RippleBackground rippleBackground;
    private RecyclerView recyclerView;
    private CpuProcessAdapter adapter;
    private CollapsingToolbarLayout toolbarLayout;
    private TextView temperatureText;
    private AppBarLayout appBarLayout;
    private Button clearButton;

    private ScanAnimDrawable scanDrawable;
    private ValueAnimator scanAnimator;

    /**
     * Threshold for the red warning look. startScanAnimation runs from onCreate, before onResume
     * calls updateTemperature, so it compares against this initial 40.
     */
    private float warningTemperature = 40;
    private boolean useFahrenheit;
    private WaveView waveView;
    private MainTitle mainTitle;
    /**
     * Sorted scan result; clearApps reads the checked flag of each entry here and kills the
     * checked ones.
     */
    List<ProcessInfo> appList = new ArrayList<>();
    /**
     * Zero means no reading; updateTemperature then displays 37 instead.
     */
    private float temperature = 0;
    /**
     * Makes showResult act once, so repeated callbacks cannot start CoolResultActivity twice.
     */
    private boolean finishRequested = false;
    PackageManager packageManager = null;
    ActivityManager activityManager = null;
    /**
     * Written by the worker thread in startScan before it sends message 1, and read by the handler
     * after that message arrives.
     */
    private List<ProcessInfo> scanResult;
    /**
     * Set when the intent's "from" extra is "newsimplelock"; it hides the clear button's container
     * and makes onScanCompleted clean automatically.
     */
    private boolean fromLock = false;
    private boolean destroyed = false;

    /**
     * Created on the main thread, so messages and delayed runnables run there; the destroyed check
     * drops a scan result that arrives after onDestroy.
     */
    private Handler handler = new Handler() {
       @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1 && !destroyed) {
                onScanCompleted(scanResult);
            }
        };
    };

    /**
     * Passing true only shows and starts the ripple. Passing false hides the ripple only when
     * scanAnimator is still running, after cancelling it.
     */
    private void setScanAnimation(final boolean scan) {
        if (scan) {
            rippleBackground.setVisibility(View.VISIBLE);
            rippleBackground.startRippleAnimation();
        } else {
            if (scanAnimator != null && scanAnimator.isRunning()) {
                scanAnimator.cancel();
                rippleBackground.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initViews() {
        scanDrawable = new ScanAnimDrawable();
        scanDrawable.init(this);
        rippleBackground = (RippleBackground) findViewById(R.id.scan_anim_layout);
        TextView text = (TextView) rippleBackground.findViewById(R.id.text);
        text.setCompoundDrawables(null, scanDrawable, null, null);

        // The adapter starts empty; onScanCompleted fills it through addItems and clearApps
        // empties it.
        adapter = new CpuProcessAdapter(new ArrayList<ProcessInfo>(), this, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This activity implements ScanItemAnimator.CoolingListener and is handed to the item
        // animator.
        recyclerView.setItemAnimator(new ScanItemAnimator(this));
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.appicon_grid_padding_left_right)));

        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        temperatureText = (TextView) findViewById(R.id.temperature_text);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Any collapse or expand offset change forces the temperature text visible.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                temperatureText.setVisibility(View.VISIBLE);
            }
        });
        clearButton = (Button) findViewById(R.id.clear_button);
        // Stores the clean time under "last_cooler_clean_app" before killing, so the timestamp is
        // written even if no entry is checked.
        clearButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                LauncherPreferences.getInstance().putLong("last_cooler_clean_app", System.currentTimeMillis());
                clearApps();
            }
        });
        waveView = (WaveView) findViewById(R.id.wave_view);
        mainTitle = (MainTitle) findViewById(R.id.main_title);
        // Only a click whose view is the left title button closes the screen; the isFinishing
        // check avoids finishing twice.
        mainTitle.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("CleanActivity", "Main title : " + v + (v.getId() == R.id.main_title_left_button));
                if (v.getId() == R.id.main_title_left_button) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        });
    }

    private void startScanAnimation() {
        scanAnimator = ValueAnimator.ofFloat(0f, 1f);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();

                scanDrawable.setProgress(progress);
            }
        });
        scanAnimator.setInterpolator(new AccelerateInterpolator());
        // 1000 repeats of one second keep the scan icon cycling for as long as the scan could
        // take; setScanAnimation(false) cancels it.
        scanAnimator.setRepeatCount(1000);
        scanAnimator.setDuration(1000);
        // Above the threshold, the ripple background fades from the scan color to warning red over
        // four seconds while the scan animation runs alongside it.
        if (temperature > warningTemperature) {
            AnimatorSet animatorSet = new AnimatorSet();

            ValueAnimator bgAnim = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.scan_bg_color),
                    getResources().getColor(R.color.main_page_warning_red));
            bgAnim.setDuration(4000);
            bgAnim.setInterpolator(new AccelerateInterpolator(0.8f));
            bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int color = (int) animation.getAnimatedValue();
                    rippleBackground.setBackgroundColor(color);
                }
            });
            animatorSet.play(bgAnim).with(scanAnimator);
            animatorSet.start();
        } else {
            scanAnimator.start();
        }
    }

    private List<ProcessInfo> scanApps() {
        // Both scratch lists are replaced on each scan, so no rows from an earlier scan carry
        // over.
        processList = new ArrayList<ProcessInfo>();
        Log.d("CleanActivity", "doInBackground: ");
        // Each row is a String array split from top output; the code reads the pid at 0, CPU
        // percent at 2, priority at 3, nice value at 4, memory at 6, user at 8 and name at 9.
        processTable = AppUtils.parseTopOutput(AppUtils.runTopCommand());
        ApplicationInfo appInfo;
        int len = processTable.size();
        for (int i = 0; i < len; i++) {
            String[] item = processTable.get(i);
            // Rows without a pid are skipped.
            if (item[0] == null) {
                continue;
            } else {
                String type = item[8];
                // Rows owned by the root, radio, system or shell users are ignored entirely.
                if (!type.equals("root") && !type.equals("radio") && !type.equals("system") && !type.equals("shell")) {
                    String name = item[9];
                    try {
                        // The process name is looked up as an installed package; a name with no
                        // package falls into the catch block.
                        appInfo = packageManager.getApplicationInfo(name, 0);
                        if (appInfo == null) continue;
                    } catch (PackageManager.NameNotFoundException e) {
                        // Not an installed package: add its CPU usage to an already listed entry
                        for (int j = 0; j < processList.size(); j++) {
                            // An unlisted process merges into the first listed entry whose uid
                            // matches its user or whose process name matches its name; with no
                            // match it is dropped.
                            if (!processList.get(j).uid.equals(item[8])
                                    && !processList.get(j).processName.equals(item[9])) {
                                continue;
                            }
                            // A 0% row still adds 2 to the entry, while other rows add their own
                            // percent; an entry at 5 becomes 7 for "0%" and 8 for "3%".
                            if (item[2].replace("%", "").equals("0")) {
                                processList.get(j).cpu = processList.get(j).cpu + 2;
                                Log.d("CleanActivity", "doInBackground: list.get(j      ).cpu" + processList.get(j).cpu);
                            } else {
                                processList.get(j).cpu = processList.get(j).cpu + Integer.valueOf(item[2].replace("%", ""));

                                Log.d("CleanActivity", "doInBackground: list.get(j).cpu" + processList.get(j).cpu);
                            }
                            Log.d("CleanActivity", "doInBackground: list.get(j).cpu" + processList.get(j).cpu
                                    + "name" + processList.get(j).appName);

                            break;
                        }
                        continue;
                    }
                    // System apps and processes whose name contains "com.zenrinor." or equals this
                    // app's package are left out of the list.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        Log.d("CleanActivity", "checkCpu: isSystem App" + appInfo.processName + appInfo.loadLabel(packageManager));
                    } else if (appInfo.processName.contains("com.zenrinor.") || appInfo.processName.equals(this.getPackageName())) {
                    } else {
                        ProcessInfo process = new ProcessInfo();
                        process.processName = item[9];
                        process.pid = Integer.parseInt(item[0]);
                        // The percent sign is stripped before parsing, so "12%" gives 12.
                        process.cpu = (Integer.valueOf(item[2].replace("%", "")));
                        process.priority = item[3];
                        process.niceValue = item[4];
                        long memSize = 0;
                        // Memory is scaled by the suffix: "12M" gives 12 * 1000 * 1024 = 12288000,
                        // "500K" gives 500000, and a value with no M, K or G suffix stays 0.
                        if (item[6].indexOf("M") != -1) {
                            memSize = Long.parseLong(item[6].replace("M", "")) * 1000;
                            memSize = memSize * 1024;
                        } else if (item[6].indexOf("K") != -1) {
                            memSize = Long.parseLong(item[6].replace("K", "")) * 1000;
                        } else if (item[6].indexOf("G") != -1) {
                            memSize = Long.parseLong(item[6].replace("G", "")) * 1000;
                            memSize = memSize * 1024;
                            memSize = memSize * 1024;
                        }
                        process.memory = memSize;
                        process.uid = item[8];
                        // Icon and label come from the package so the list can show the app rather
                        // than the raw process name.
                        Drawable drawable = appInfo.loadIcon(packageManager);
                        String lname = appInfo.loadLabel(packageManager).toString();
                        process.icon = drawable;
                        process.appName = lname;
                        processList.add(process);
                    }
                }
            }
        }
        return processList;
    }

    /**
     * Builds the header text from the current reading, treating 0 as 37 degrees; with
     * useFahrenheit set to false the Celsius branch with a limit of 40 is the one that runs.
     */
    private void updateTemperature() {
        float temperature = this.temperature;
        useFahrenheit = false;
        String tempText = "";
        if (useFahrenheit) {
            warningTemperature = AppUtils.toFahrenheit(40);
            if (temperature == 0) {
                temperature = AppUtils.toFahrenheit(37.0f);
            } else {
                temperature = AppUtils.toFahrenheit(temperature);
            }
            tempText += temperature + "˚F  ";
        } else {
            warningTemperature = 40;
            if (temperature == 0) {
                temperature = 37;
            }
            tempText += temperature + "˚C  ";
        }
        // The smaller text style spans only the number: for 45.0 the text starts "45.0˚C  " and
        // the span covers its first four characters.
        String degreeStr = "" + temperature;
        if (temperature > warningTemperature) {
            tempText += getResources().getString(R.string.cpu_main_unnormal_des);
        } else {
            tempText += getResources().getString(R.string.cpu_main_normal_des);
        }
        SpannableString spanString = new SpannableString(tempText);
        TextAppearanceSpan span = new TextAppearanceSpan(getApplicationContext(), R.style.temperature_text_small);
        spanString.setSpan(span, 0, degreeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        temperatureText.setText(spanString);
        // Above the limit the title, wave view and collapsed toolbar scrim all switch to warning
        // red; otherwise colors are left as the layout sets them.
        if (temperature > warningTemperature) {
            Log.d("CleanActivity", "initFont: 红");
            mainTitle.setBackgroundColor(getResources().getColor(R.color.main_page_warning_red));
            waveView.setBackgroundColor(getResources().getColor(R.color.main_page_warning_red));
            toolbarLayout.setContentScrimColor(getResources().getColor(R.color.main_page_warning_red));
        } else {
            Log.d("CleanActivity", "initFont: 白");
        }
    }

    /**
     * Finishes this screen and opens CoolResultActivity, passing on whether the launch came from
     * the lock screen.
     */
    @Override
    public void showResult() {
        if (finishRequested) {
            return;
        }
        finishRequested = true;
        finish();
        Intent intent = new Intent(CpuScanActivity.this, CoolResultActivity.class);
        intent.putExtra("from_new_lock", fromLock);
        startActivity(new Intent(intent));
    }

    /**
     * A name like "com.example.app:remote" is cut to "com.example.app" so both calls receive a
     * package name.
     */
    public void killProcess(String appName) {
        if (appName.indexOf(":") != -1) {
            String[] temp = appName.split(":");
            appName = temp[0];
        }
        // Any failure, such as a missing hidden method or a refused permission, is caught and
        // ignored, so a kill never stops clearApps.
        try {
            activityManager.killBackgroundProcesses(appName);
            // Force-stop the package through the hidden ActivityManager method.
            Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(activityManager, appName);
        } catch (Exception e) {
        }
    }

    /**
     * With no processes found, the screen goes straight to CoolResultActivity with the animAction
     * extra and skips the list.
     */
    public void onScanCompleted(List<ProcessInfo> apps) {
        Log.d("CleanActivity", "onScanCompleted: --->");
        appList.clear();
        if (apps.size() == 0) {
            finish();
            Intent intent = new Intent(CpuScanActivity.this, CoolResultActivity.class);
            intent.putExtra("animAction", 97);
            intent.putExtra("from_new_lock", fromLock);
            startActivity(new Intent(intent));
            return;
        }
        appList.addAll(apps);
        setScanAnimation(false);
        // Sorting happens before addItems, so the adapter receives entries in descending CPU
        // order.
        Collections.sort(appList, new CpuUsageComparator());
        adapter.addItems(appList);
        // From the lock screen the clean runs after 1500 ms without user input; onDestroy removes
        // this runnable if the screen closes first.
        if (fromLock) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearApps();
                }
            }, 1500);
        }
    }


    /**
     * With cpu 12 against 30 compare returns 1, so the entry at 30 sorts first; equal usage
     * returns 0 and keeps their order.
     */
    private class CpuUsageComparator implements Comparator {
        /**
         * Sorts by CPU usage, highest first.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            ProcessInfo appc1 = (ProcessInfo) lhs;
            ProcessInfo appc2 = (ProcessInfo) rhs;
            if (appc1.cpu < appc2.cpu) {
                return 1;
            } else if (appc1.cpu == appc2.cpu) {
                return 0;
            } else {
                return -1;
            }
        }

    }

    @Override
    public void onCheckedChanged(boolean checked) {
        // The clear button is enabled or disabled to match the checked state the adapter reports.
        clearButton.setEnabled(checked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.logEvent("clean_screen_visit");
        CoolerLauncher.setupWindowFlags(this);
        setContentView(R.layout.activity_clean);
        activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getApplicationContext().getPackageManager();
        initViews();
        Intent intent = getIntent();
        String from = null;
        if (intent != null) {
            // The temperature arrives as an int extra; 0 means absent, and the temperature
            // manager's current reading is used instead.
            temperature = intent.getIntExtra("temperature", 0);
            if (temperature == 0) {
                temperature = TemperatureManager.getInstance(getApplicationContext()).getCurrentTemperature();
            }
            from = intent.getStringExtra("from");
        }
        // Only "shortcut" and "newsimplelock" are logged as categories; other values leave
        // fromLock false.
        if ("shortcut".equals(from)) {
            AnalyticsTracker.logEvent("memory_clean_category", "shortcut");
        } else if ("newsimplelock".equals(from)) {
            fromLock = true;
            AnalyticsTracker.logEvent("memory_clean_category", "new_lock");
        }
        Log.d("CleanActivity", "onCreate: isFromLock" + fromLock);
        // Hiding the button's parent keeps its space in the layout while the automatic clean runs.
        if (fromLock) {
            ViewGroup parent = (ViewGroup) clearButton.getParent();
            parent.setVisibility(View.INVISIBLE);
        }
        startScan();
    }

    /**
     * The animation starts on the main thread while the top parsing and package lookups run on a
     * new thread; the result returns through the handler.
     */
    public void startScan() {
        startScanAnimation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanResult = scanApps();
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    void clearApps() {
        Log.d("CleanActivity", "clearApp: ");
        ChargeSettings.put(
                getApplicationContext(),
                LauncherApp.getPreferencesName(),
                "clear_time", System.currentTimeMillis());
        // Walks from the last entry to the first and kills each checked process; unchecked ones
        // stay alive.
        int len = appList.size();
        for (int i = len - 1; i >= 0; i--) {
            if (appList.get(i).checked) {
                killProcess(appList.get(i).processName);
                Log.d("CleanActivity", "clearApp: " + "  " + i);
            }
        }
        // The adapter is emptied even when nothing was checked.
        adapter.clearItems();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages and callbacks prevents onScanCompleted and the delayed clean
        // from running on a destroyed activity.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header text and colors are refreshed each time the screen returns to the foreground.
        updateTemperature();
    }

    /**
     * Adds top spacing to every list item except the one at position 0, so space appears only
     * between items.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildPosition(view);
            if (position != 0) {
                outRect.top = spacing;
            }
        }
    }

    /**
     * Scratch lists filled by scanApps on the worker thread; processList is the list that scanApps
     * returns.
     */
    List<ProcessInfo> processList = null;
    List<String[]> processTable = null;
}
