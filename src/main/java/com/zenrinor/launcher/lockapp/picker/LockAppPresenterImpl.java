/*
 * Holds the picker's working state. load fills one list with locked apps first, then unlocked apps
 * sorted by AppSorter, and seeds two sets of component names from the locked apps. Toggles change
 * only the current set. save compares that set with the one from the last load or save, and sends
 * only the additions to lock and the removals to unlock. When no app-lock password exists,
 * getAppList adds the repository's default components to the current set and moves them to the
 * front. load must run first, because it sets the repository and the list.
 */
package com.zenrinor.launcher.lockapp.picker;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.lockapp.apps.LockAppRepository;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.sort.AppSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class LockAppPresenterImpl implements LockAppPresenter {

    private ArrayList<AppInfo> apps;


    //locked state before
    private HashSet<ComponentName> originallyLocked = new HashSet<>();

    /**
     * The working set: toggles and defaults change it, and isLocked reads it.
     */
    private HashSet<ComponentName> currentlyLocked = new HashSet<>();

    private LockAppRepository repository;


    private Context context;

    public LockAppPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void load() {
        repository = LockAppRepository.getInstance();

        ArrayList<AppInfo> appInfos = new ArrayList<>();

        ArrayList<AppInfo> lockedAppInfos = repository.getLockedApps();
        ArrayList<AppInfo> unLockedAppInfos = repository.getUnlockedApps();

        // Only the unlocked part is sorted; the locked apps keep the order the model gave them.
        AppSorter.getInstance(context).sort(unLockedAppInfos);

        if (lockedAppInfos != null) {
            appInfos.addAll(lockedAppInfos);
        }
        if (unLockedAppInfos != null) {
            appInfos.addAll(unLockedAppInfos);
        }

        // Neither set is cleared first, so calling load again adds to the earlier entries instead
        // of replacing them.
        if (lockedAppInfos != null) {
            for (AppInfo appInfo : lockedAppInfos) {
                currentlyLocked.add(appInfo.componentName);
                originallyLocked.add(appInfo.componentName);
            }
        }
        this.apps = appInfos;
    }


    @Override
    public boolean onItemToggled(int position, View v, boolean isLongClick) {
        // The row view's tag must hold its AppInfo. A long click is passed as the remove flag, so
        // it unlocks, and a plain click locks.
        return updateLockState(isLongClick, (AppInfo) v.getTag());
    }

    @Override
    public boolean isLocked(ComponentName app) {
        return currentlyLocked.contains(app);
    }


    /**
     * Returns true only when more than one listed entry shares the package, for example a package
     * with two launcher activities. A null app or component name gives false. Every listed entry
     * needs a non-null componentName, because each one is dereferenced.
     */
    public boolean updateLockState(boolean remove, AppInfo appInfo) {
        // Toggles every listed activity that shares the package of the given app
        int matches = 0;
        if (appInfo != null) {
            if (appInfo.componentName != null) {
                String toggledPackage = appInfo.componentName.getPackageName();
                int len = apps.size();
                for (int i = 0; i < len; i++) {
                    AppInfo a = apps.get(i);

                    String packageName = a.componentName.getPackageName();
                    if (toggledPackage.equals(packageName)) {

                        if (remove) {
                            currentlyLocked.remove(a.componentName);
                        } else {
                            currentlyLocked.add(a.componentName);
                        }
                        matches++;
                    }
                }
            }
        }
        return matches > 1;
    }

    @Override
    public void release() {

    }

    @Override
    public void save() {
        // Example: original {A,B} and current {B,C} lock {C} and unlock {A}; {B,C} is then the
        // original for the next save.
        Context context = this.context;
        HashSet<ComponentName> before = originallyLocked;
        HashSet<ComponentName> lockedActivityNameSet = currentlyLocked;

        HashSet<ComponentName> toUnlock = new HashSet<ComponentName>(before);
        HashSet<ComponentName> toLock = new HashSet<ComponentName>(lockedActivityNameSet);
        toUnlock.removeAll(lockedActivityNameSet);
        toLock.removeAll(before);

        // Empty differences are skipped, so the repository is only called when there is something
        // to change.
        if (toLock.size() != 0) {
            repository.lockComponents(context.getApplicationContext(), toLock);
        }
        if (toUnlock.size() != 0) {
            repository.unlockComponents(context.getApplicationContext(), toUnlock);
        }
        // The baseline becomes a copy, so later toggles to currentlyLocked do not also move it.
        originallyLocked = new HashSet<ComponentName>(lockedActivityNameSet);
    }


    @Override
    public ArrayList<AppInfo> getAppList() {
        LauncherPreferences prefs = LauncherPreferences.getInstance();

        if (TextUtils.isEmpty(prefs.getAppLockPassword())) {
            ArrayList<ComponentName> componentNames = repository.getDefaultLockComponents();
            if (componentNames != null && componentNames.size() != 0) {

                // Defaults go only into the current set, so they are locked on the next save
                // rather than right away.
                currentlyLocked.addAll(componentNames);

                ComponentOrderComparator comparator = new ComponentOrderComparator(componentNames);
                // Sorts the shared list in place. Collections.sort is stable, so apps with equal
                // rank keep their earlier order.
                Collections.sort(apps, comparator);
            }
        }
        return this.apps;
    }

    /**
     * Ranks apps by their component's position in the given list: listed ones come first in list
     * order, and unlisted ones follow, tied with each other. Example: with order [W, Q], W against
     * an unlisted X gives indices 0 and -1, so the result is -1 and W sorts first; two unlisted
     * apps give 0.
     */
    public class ComponentOrderComparator implements Comparator<AppInfo> {

        private List<ComponentName> order;

        public ComponentOrderComparator(List<ComponentName> componentNames) {
            this.order = componentNames;
        }

        public int compareComponents(AppInfo lhs, AppInfo rhs) {
            int lhsIndex = order.indexOf(lhs.componentName);
            int rhsIndex = order.indexOf(rhs.componentName);
            if (lhsIndex == rhsIndex) {
                return 0;
            } else if (rhsIndex == -1 || (lhsIndex != -1 && lhsIndex < rhsIndex)) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return compareComponents(lhs, rhs);
        }
    }
}
