package com.zenrinor.launcher.allapps;

import android.content.ComponentName;
import android.content.Context;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.model.AppComparators;
import com.zenrinor.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The drawer's apps, sorted by title and grouped into sections by their first letter, and the
 * list of adapter items made from them: the predicted apps, then each section after a break. While
 * a search filter is set, the filtered apps take the place of the predicted ones.
 */
public class AllAppsStore {
    /** Adapter item types: a section break, an app, a predicted app (3, the empty view, is the adapter's). */
    static final int VIEW_TYPE_SECTION_BREAK = 0;
    static final int VIEW_TYPE_ICON = 1;
    static final int VIEW_TYPE_PREDICTION_ICON = 2;

    /** One row of the adapter. */
    public static class AppListItem {
        public int viewType;
        public AppInfo appInfo;
        public AppSection section;
        public String sectionName;
        /** The index of the item within its section. */
        public int sectionAppIndex;
    }

    /** A run of apps drawn as one block; merged sections share one. */
    public static class AppSection {
        public int numApps;
    }

    /** Decides whether the next section joins the current one instead of starting after a break. */
    public abstract static class SpanSizeLookup {
        public abstract boolean continueMerging(int sectionAppCount, int nextSectionAppCount,
                                                int numAppsPerRow, int mergeCount);
    }

    private final AppComparators mComparators;
    private final HashMap<ComponentName, AppInfo> mComponentToAppMap = new HashMap<>();
    private final List<AppInfo> mApps = new ArrayList<>();
    private final List<AppInfo> mFilteredApps = new ArrayList<>();
    private final List<AppInfo> mPredictedApps = new ArrayList<>();
    private final List<ComponentKey> mPredictedAppComponents = new ArrayList<>();
    private final List<AppListItem> mAdapterItems = new ArrayList<>();
    private ArrayList<ComponentKey> mSearchResults;
    private AllAppsAdapter mAdapter;
    private SpanSizeLookup mSpanSizeLookup;
    private int mNumAppsPerRow;
    private int mNumPredictedAppsPerRow;

    public AllAppsStore(Context context) {
        mComparators = new AppComparators(context);
    }

    public void setAdapter(AllAppsAdapter adapter) {
        mAdapter = adapter;
    }

    public void setNumAppsPerRow(int numAppsPerRow, int numPredictedAppsPerRow,
                                 SpanSizeLookup spanSizeLookup) {
        mNumAppsPerRow = numAppsPerRow;
        mNumPredictedAppsPerRow = numPredictedAppsPerRow;
        mSpanSizeLookup = spanSizeLookup;
        refreshApps();
    }

    /** All the drawer's apps, in title order. */
    public List<AppInfo> getApps() {
        return mApps;
    }

    public void setApps(List<AppInfo> apps) {
        mComponentToAppMap.clear();
        addApps(apps);
    }

    public void addApps(List<AppInfo> apps) {
        updateApps(apps);
    }

    public void updateApps(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            mComponentToAppMap.put(app.componentName, app);
        }
        onAppsUpdated();
    }

    public void removeApps(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            mComponentToAppMap.remove(app.componentName);
        }
        onAppsUpdated();
    }

    public void setPredictedApps(List<ComponentKey> apps) {
        mPredictedAppComponents.clear();
        mPredictedAppComponents.addAll(apps);
        onAppsUpdated();
    }

    /** The predicted apps, or the search results while a filter is set. */
    public List<AppInfo> getPredictedApps() {
        return hasFilter() ? mFilteredApps : mPredictedApps;
    }

    /** Shows only the apps of these components, in this order; null shows all apps again. */
    public void setOrderedFilter(ArrayList<ComponentKey> results) {
        mSearchResults = results;
        refreshApps();
    }

    public boolean hasFilter() {
        return mSearchResults != null;
    }

    public boolean hasNoFilteredResults() {
        return hasFilter() && mFilteredApps.isEmpty();
    }

    public List<AppListItem> getAdapterItems() {
        return mAdapterItems;
    }

    private void onAppsUpdated() {
        mApps.clear();
        mApps.addAll(mComponentToAppMap.values());
        Collections.sort(mApps, mComparators.getAppComparator());
        refreshApps();
    }

    /** Builds the adapter items anew from the apps, the predictions and the filter. */
    public void refreshApps() {
        mFilteredApps.clear();
        if (mSearchResults != null) {
            for (ComponentKey key : mSearchResults) {
                AppInfo app = mComponentToAppMap.get(key.componentName);
                if (app != null) {
                    mFilteredApps.add(app);
                }
            }
        }
        mPredictedApps.clear();
        for (ComponentKey key : mPredictedAppComponents) {
            AppInfo app = mComponentToAppMap.get(key.componentName);
            if (app != null && mPredictedApps.size() < mNumPredictedAppsPerRow) {
                mPredictedApps.add(app);
            }
        }

        mAdapterItems.clear();
        List<AppInfo> apps = hasFilter() ? mFilteredApps : mApps;
        if (!hasFilter() && !mPredictedApps.isEmpty()) {
            AppSection predictions = new AppSection();
            for (AppInfo app : mPredictedApps) {
                addItem(VIEW_TYPE_PREDICTION_ICON, app, predictions, "");
            }
        }
        String lastSectionName = null;
        AppSection section = null;
        for (AppInfo app : apps) {
            String sectionName = getSectionName(app.title);
            if (!sectionName.equals(lastSectionName)) {
                lastSectionName = sectionName;
                section = new AppSection();
                AppListItem sectionBreak = new AppListItem();
                sectionBreak.viewType = VIEW_TYPE_SECTION_BREAK;
                sectionBreak.section = section;
                sectionBreak.sectionName = sectionName;
                mAdapterItems.add(sectionBreak);
            }
            addItem(VIEW_TYPE_ICON, app, section, sectionName);
        }
        mergeSections();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addItem(int viewType, AppInfo app, AppSection section, String sectionName) {
        AppListItem item = new AppListItem();
        item.viewType = viewType;
        item.appInfo = app;
        item.section = section;
        item.sectionName = sectionName;
        item.sectionAppIndex = section.numApps++;
        mAdapterItems.add(item);
    }

    /** Joins sections as the span size lookup decides, dropping the breaks between them. */
    private void mergeSections() {
        if (mSpanSizeLookup == null || mNumAppsPerRow == 0 || hasFilter()) {
            return;
        }
        AppSection current = null;
        int mergeCount = 0;
        for (int i = 0; i < mAdapterItems.size(); i++) {
            AppListItem item = mAdapterItems.get(i);
            if (item.viewType != VIEW_TYPE_SECTION_BREAK) {
                continue;
            }
            AppSection next = item.section;
            if (current != null && mSpanSizeLookup.continueMerging(current.numApps, next.numApps,
                    mNumAppsPerRow, mergeCount)) {
                mAdapterItems.remove(i);
                for (int j = i; j < mAdapterItems.size() && mAdapterItems.get(j).section == next; j++) {
                    AppListItem app = mAdapterItems.get(j);
                    app.section = current;
                    app.sectionAppIndex = current.numApps++;
                }
                i--;
                mergeCount++;
            } else {
                current = next;
                mergeCount = 0;
            }
        }
    }

    /** The upper-case first letter of the title, or "#" when it does not start with a letter. */
    static String getSectionName(String title) {
        if (title == null || title.isEmpty() || !Character.isLetter(title.codePointAt(0))) {
            return "#";
        }
        return new String(Character.toChars(title.codePointAt(0))).toUpperCase();
    }
}
