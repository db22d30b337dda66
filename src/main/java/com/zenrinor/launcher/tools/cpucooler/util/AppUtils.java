/*
 * Builds the list of running apps for the CPU cooler by running top once and parsing its process
 * table. Calls run in this order: runTopCommand, then parseTopOutput, then getRunningProcesses.
 * Rows owned by the root, radio, system or shell users are skipped. A row that resolves to an
 * installed app outside the excluded package names becomes a ProcessInfo. A row that does not
 * resolve has its CPU added to an entry already listed. Each built entry goes to an optional
 * callback. The file also has a Celsius to Fahrenheit helper rounded to one decimal place.
 */
package com.zenrinor.launcher.tools.cpucooler.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrinor.launcher.tools.cpucooler.model.ProcessInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    public static List<ProcessInfo> runningProcesses;

    /**
     * Rounds to tenths: 36.6 becomes 97.88, times ten is 978.8, which rounds to 979 and gives
     * 97.9.
     */
    public static float toFahrenheit(float celsius) {
        return (float) (Math.round((celsius * 9.0F / 5.0F + 32.0F) * 10.0F) / 10.0F);
    }


    /**
     * Returns the whole output with " \n" after each line, or an empty string if anything throws,
     * which parseTopOutput turns into an empty list.
     */
    public static String runTopCommand() {
        StringBuilder result = new StringBuilder();
        Process logcatProc = null;
        BufferedReader mReader = null;

        try {
            logcatProc = Runtime.getRuntime().exec("/system/bin/top -n 1");

            mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 8192);
            String line = "";

            while ((line = mReader.readLine()) != null) {
                result.append(line + " \n");
            }
            Log.d("AppUtils", "runCommandTopN1: " + result.toString());
            return result.toString();
        } catch (Exception e) {
            Log.d("AppUtils", "runCommandTopN1: ");
            return "";
        } finally {
            // Runs on both success and failure, so the reader is closed and the child process is
            // destroyed every time.
            if (mReader != null) {
                try {
                    mReader.close();
                } catch (IOException ignored) {
                }
            }
            if (logcatProc != null) {
                logcatProc.destroy();
            }
        }
    }

    public static List<ProcessInfo> getRunningProcesses(Context context, ProcessInfoCallback callback) {
        PackageManager packageManager = context.getPackageManager();
        List<ProcessInfo> runningProcesses = new ArrayList<ProcessInfo>();
        Log.d("AppUtils", "doInBackground: ");
        List<String[]> processes = parseTopOutput(runTopCommand());
        ApplicationInfo ai = null;
        for (int i = 0, size = processes.size(); i < size; i++) {
            String[] processInfo = processes.get(i);
            // Columns are read by position: 0 pid, 2 CPU percent, 3 and 4 priority and nice, 6
            // memory, 8 user, 9 process name.
            if (processInfo[0] == null) continue;
            if (processInfo[8].equals("root") || processInfo[8].equals("radio") || processInfo[8].equals("system")
                    || processInfo[8].equals("shell")) {
                continue;
            }
            try {

                ai = packageManager.getApplicationInfo(processInfo[9], 0);

            } catch (PackageManager.NameNotFoundException e) {
                // Not an installed app: add its CPU usage to a listed process with the same uid or name
                for (int j = 0; j < runningProcesses.size(); j++) {
                    if (runningProcesses.get(j).uid.equals(processInfo[8])
                            || runningProcesses.get(j).processName.equals(processInfo[9])) {

                        // A helper row showing 0% still adds 2; for example, a listed entry at cpu
                        // 4 becomes 6, or 7 when the row shows 3%. Only entries built from earlier
                        // rows can match, and a row that matches none of them is dropped.
                        if (processInfo[2].replace("%", "").equals("0")) {
                            runningProcesses.get(j).cpu = runningProcesses.get(j).cpu + 2;
                            Log.d("AppUtils", "doInBackground: list.get(j      ).cpu" + runningProcesses.get(j).cpu);
                        } else {
                            runningProcesses.get(j).cpu = runningProcesses.get(j).cpu + Integer.valueOf(processInfo[2].replace("%", ""));
                            Log.d("AppUtils", "doInBackground: list.get(j).cpu" + runningProcesses.get(j).cpu);
                        }
                        Log.d("AppUtils", "doInBackground: list.get(j).cpu" + runningProcesses.get(j).cpu + "name" + runningProcesses.get(j).appName);
                        break;
                    }
                }
                continue;
            }
            // Packages that contain the excluded prefixes, and this app's own package, are left
            // out of the list.
            if (ai == null || ai.processName.contains("com.zenrinor.")
                    || ai.processName.equals(context.getPackageName())
                    || ai.processName.contains("com.android.")) {
                continue;
            }

            String pid = processInfo[0];


            ProcessInfo info = new ProcessInfo();
            info.processName = processInfo[9];
            info.pid = Integer.parseInt(pid);
            info.cpu = Integer.valueOf(processInfo[2].replace("%", ""));
            info.priority = processInfo[3];
            info.niceValue = processInfo[4];
            long memory = 0;
            // Memory uses the suffix letter: "12M" gives 12 × 1000 × 1024 = 12288000, "512K" gives
            // 512000, and a value with no M, K or G suffix stays 0.
            if (processInfo[6].indexOf("M") != -1) {
                memory = Long.parseLong(processInfo[6].replace("M", "")) * 1000 * 1024;
            } else if (processInfo[6].indexOf("K") != -1) {
                memory = Long.parseLong(processInfo[6].replace("K", "")) * 1000;
            } else if (processInfo[6].indexOf("G") != -1) {
                memory = Long.parseLong(processInfo[6].replace("G", "")) * 1000 * 1024 * 1024;
            }

            info.memory = memory;
            info.uid = processInfo[8];

            Drawable processIcon = ai.loadIcon(packageManager);
            String appName = ai.loadLabel(packageManager).toString();
            info.icon = processIcon;
            info.appName = appName;
            info.packageName = ai.packageName;
            // The callback runs before the duplicate check, so it also sees entries for packages
            // that are already in the list.
            if (callback != null) {
                callback.onProcessInfo(info);
            }
            Log.d("AppUtils", "getRunningProcessInfo: " + info.toString() + ",\n"
                    + " isSystemApp: " + ((ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                    + ",uid: " + ai.uid + ",backupAgentName: " + ai.backupAgentName);

            // Add the process once per package
            if (info.packageName != null) {
                boolean alreadyListed = false;
                for (ProcessInfo listedInfo : runningProcesses) {
                    if (info.packageName.equals(listedInfo.packageName)) {
                        alreadyListed = true;
                        break;
                    }
                }
                if (!alreadyListed) {
                    runningProcesses.add(info);
                }
            }
        }
        return runningProcesses;
    }

    /**
     * Lines before the first one that contains "PID" are the summary header and are ignored. After
     * that, a row is kept only when it splits into exactly ten space-separated fields.
     */
    public static List<String[]> parseTopOutput(String topOutput) {
        String[] output = topOutput.split("[\n]+");
        boolean startRead = false;
        List<String[]> ret = new ArrayList<String[]>();
        for (int i = 0; i < output.length; i++) {
            if (output[i].indexOf("PID") != -1) {
                startRead = true;
                continue;
            }
            if (startRead) {
                String[] values = output[i].trim().split("[ ]+");
                if (values.length == 10) {
                    if (!values[9].startsWith("/system/bin/")) { // 根据processName过滤
                        ret.add(values);
                    }
                }
            }
        }
        return ret;
    }

    public interface ProcessInfoCallback {
        void onProcessInfo(ProcessInfo info);
    }
}
