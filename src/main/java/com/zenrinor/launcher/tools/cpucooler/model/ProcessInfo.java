/*
 * Holds one process row taken from top output plus the app label, icon and package that go with
 * it. New entries start checked, so they begin selected. Sorting orders entries by process name
 * and puts the higher CPU value first when names match.
 */
package com.zenrinor.launcher.tools.cpucooler.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ProcessInfo implements Serializable, Comparable {
    public String processName;
    public int pid;
    public String uid;
    public int cpu;

    public String appName;
    public String priority;
    public String niceValue;
    public long memory;
    public boolean checked = true;
    public Drawable icon;
    public int level;
    public String packageName;

    @Override
    public String toString() {
        return "pid: " + pid + ", uid: " + uid + ", appName: " + appName + ", \nprocessName: " + processName;
    }

    /**
     * For equal names, a lower own cpu returns 1; for example, cpu 3 against cpu 7 gives 1, so the
     * cpu 7 entry sorts first.
     */
    public int compareProcess(ProcessInfo a) {
        if (processName.compareTo(a.processName) == 0) {
            if (cpu < a.cpu) {
                return 1;
            } else if (cpu == a.cpu) {
                return 0;
            }
            return -1;
        }
        return processName.compareTo(a.processName);
    }

    @Override
    public int compareTo(Object o) {
        // Any other kind of object makes the cast throw ClassCastException.
        return this.compareProcess((ProcessInfo) o);
    }
}
