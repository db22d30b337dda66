/*
 * Reports memory use and kills the background processes of other running packages. Total RAM is
 * read once from the first line of /proc/meminfo and cached in MB in mTotalMemory. Available
 * memory comes from ActivityManager, giving used MB and a percentage. CleanMemory fills
 * mCurrentRunPackage from an SDK-dependent source, kills each entry and clears the list.
 * getCleanedPercent is a static calculation that takes a memory percent and a minute count.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemoryManager {
    private static final String TAG = "MemoryManager";
    private static final String TOTAL_MEMORY_PATH = "/proc/meminfo";
    private long mTotalMemory = 0;
    private Context mContext;
    private ActivityManager mActivityManager;
    /**
     * Filled only during CleanMemory and cleared at its end; packages sharing a process or
     * appearing twice are kept as duplicates.
     */
    private ArrayList<String> mCurrentRunPackage = new ArrayList<String>();

    public MemoryManager(Context context) {
        mContext = context;
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Subtracts minutes from the percent, clamped at 0, and returns that when minutes < 65, so 80
     * and 10 give 70. Otherwise the result depends on the memory band and includes a random part.
     * Example: 95 and 70 give result 25 and canClean 30, returning 31 to 41. 75 and 70 give 5 and
     * 15, returning 16 to 21. 65 and 70 give 0 plus 0 to 10.
     */
    public static int getCleanedPercent(int memoryPercent, int minutes) {
        int result = 0;
        int cleanjunkPercent = 65;
        result = memoryPercent - minutes;
        if (result < 0) {
            result = 0;
        }
        Log.d(TAG, "getCleanedPercent: " + memoryPercent + "," + minutes + "," + result);
        if (minutes < 65) {
            return result;
        }

        int canCleanPercent = memoryPercent - cleanjunkPercent;
        int remainCanCleanPercent = canCleanPercent - result;
        if (memoryPercent >= 90) {
            //90 - 100
            if (remainCanCleanPercent < 0) {
                return result;
            }
            // ceil(random*10+1) yields 1 to 11, since Math.random is below 1.
            return (int) ((canCleanPercent + Math.ceil(Math.random() * 10 + 1)));
        } else {
            cleanjunkPercent = 60;
            canCleanPercent = memoryPercent - cleanjunkPercent;
            remainCanCleanPercent = canCleanPercent - result;
            if (memoryPercent < 70) {
                if (result > 10) {
                    return (int) ((result) + Math.ceil(Math.random() * 5));
                } else {
                    return (int) ((result) + Math.ceil(Math.random() * 10));
                }
            } else {
                //70 - 90
                if (remainCanCleanPercent < 0) {
                    return result;
                }
                return (int) ((canCleanPercent + Math.ceil(Math.random() * 5 + 1)));
            }
        }
    }

    private void getRunningAppPackageName() {
        List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = pids.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo next = iterator.next();
            // Each process can host several packages, so every name in pkgList is added.
            String pkgNames[] = next.pkgList;
            for (String pkgName : pkgNames) {
                mCurrentRunPackage.add(pkgName);
            }
        }
    }

    /**
     * From Lollipop on, package names come from the AndroidProcesses library rather than
     * ActivityManager.
     */
    private void getRunningAppPkgName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getRunningPackageAboveLollipop();
        } else {
            getRunningAppPackageName();
        }
    }

    private void getRunningPackageAboveLollipop() {
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        for (AndroidAppProcess process : processes) {
            mCurrentRunPackage.add(process.getPackageName());
        }
    }

    public void CleanMemory() {
        getRunningAppPkgName();
        for (String pkgName : mCurrentRunPackage) {
            try {
                // Skips any package whose name contains "com.zenrinor.", so this app's own
                // processes survive.
                if (!pkgName.contains("com.zenrinor.")) {
                    mActivityManager.killBackgroundProcesses(pkgName);
                }
            } catch (Exception e) {
                // Caught per package, so one failing kill does not stop the rest.
                e.printStackTrace();
            }
        }
        // Clearing stops the next call from killing the same names again on top of the new list.
        mCurrentRunPackage.clear();
    }

    public long getCurrentRunMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        long currentRunMemory = 0;
        // Loads total memory lazily, since both this and the percent use the cached MB value.
        if (0 == mTotalMemory) {
            getTotalMemory();

        }
        // availMem is in bytes, so 3000 MB total with 1073741824 bytes free gives 3000 - 1024 =
        // 1976 MB used.
        currentRunMemory = mTotalMemory - (memoryInfo.availMem / (1024 * 1024));
        return currentRunMemory;
    }

    public int getRunMemoryPercent() {
        // The left operand runs first, so mTotalMemory is loaded before the division;
        // 100*1976/3000 truncates in long arithmetic to 65.
        return (Math.round((100 * getCurrentRunMemory() / mTotalMemory)));
    }

    public long getTotalMemory() {
        String firstLine = null;
        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader(TOTAL_MEMORY_PATH);
            reader = new BufferedReader(fileReader, 1024);
            firstLine = reader.readLine();
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // first line is "MemTotal: <n> kB"; stored in MB
        int colonIndex = firstLine.indexOf(':');
        int unitIndex = firstLine.indexOf('k');
        // "MemTotal: 3072000 kB" parses to 3072000, and integer division by 1024 gives 3000 MB.
        mTotalMemory = Long.parseLong(firstLine.substring(colonIndex + 1, unitIndex).trim()) / 1024;
        return mTotalMemory;
    }
}
