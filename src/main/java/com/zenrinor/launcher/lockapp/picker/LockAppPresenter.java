/*
 * Contract between the app-lock picker screen and its logic: load the apps, toggle rows, query a
 * component's lock state, save changes and release resources.
 */
package com.zenrinor.launcher.lockapp.picker;

import android.content.ComponentName;
import android.view.View;

import com.zenrinor.launcher.AppInfo;

import java.util.ArrayList;

public interface LockAppPresenter {

    public void load();

    public boolean onItemToggled(int position, View v, boolean isLongClick);

    public boolean isLocked(ComponentName componentName);

    public void release();

    public void save();

    public ArrayList<AppInfo> getAppList();
}
