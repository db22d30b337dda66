/*
 * Sorts a mixed list of widget providers and ResolveInfo entries by label with the default-locale
 * Collator. Entries from users other than the current one go last. Any object that is not a
 * LauncherAppWidgetProviderInfo is cast to ResolveInfo. Each object's label is loaded and trimmed
 * once, then kept in a map for the rest of this comparator's life.
 */
package com.zenrinor.launcher.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zenrinor.launcher.LauncherAppWidgetProviderInfo;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.compat.UserHandleWrapper;
import com.zenrinor.launcher.compat.WidgetProviderHelper;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Widget 排序类 (按字母排 分用户)
 */
public class WidgetLabelComparator implements Comparator<Object> {
    private final WidgetProviderHelper providerHelper;
    private final PackageManager packageManager;
    /**
     * Keyed by the compared objects themselves and never cleared, so a label changed after its
     * first lookup is not seen by this instance.
     */
    private final HashMap<Object, String> labelCache;
    private final Collator collator;
    private final UserHandleWrapper currentUser;

    public WidgetLabelComparator(Context context) {
        providerHelper = WidgetProviderHelper.getInstance(context);
        packageManager = context.getPackageManager();
        labelCache = new HashMap<Object, String>();
        collator = Collator.getInstance();
        currentUser = UserHandleWrapper.myUserHandle();
    }

    @Override
    public final int compare(Object a, Object b) {
        String labelA, labelB;
        // A sort compares each object many times, so the cache spares repeated label loads from
        // the provider helper or the PackageManager.
        if (labelCache.containsKey(a)) {
            labelA = labelCache.get(a);
        } else {
            // A non-provider object that is not a ResolveInfo makes this cast throw
            // ClassCastException.
            labelA = LauncherUtils.trim((a instanceof LauncherAppWidgetProviderInfo)
                    ? providerHelper.getLabel((LauncherAppWidgetProviderInfo) a)
                    : ((ResolveInfo) a).loadLabel(packageManager));
            labelCache.put(a, labelA);
        }
        if (labelCache.containsKey(b)) {
            labelB = labelCache.get(b);
        } else {
            labelB = LauncherUtils.trim((b instanceof LauncherAppWidgetProviderInfo)
                    ? providerHelper.getLabel((LauncherAppWidgetProviderInfo) b)
                    : ((ResolveInfo) b).loadLabel(packageManager));
            labelCache.put(b, labelB);
        }

        // Only provider entries can count as another user's; a ResolveInfo entry is always grouped
        // with the current user.
        final boolean aIsFromWorkUser = (a instanceof LauncherAppWidgetProviderInfo) &&
                !currentUser.equals(
                        providerHelper.getUser((LauncherAppWidgetProviderInfo) a));
        final boolean bIsFromWorkUser = (b instanceof LauncherAppWidgetProviderInfo) &&
                !currentUser.equals(
                        providerHelper.getUser((LauncherAppWidgetProviderInfo) b));
        // The user group outranks the label: another user's provider "Alarm" sorts after the
        // current user's "Zoom".
        if (aIsFromWorkUser && !bIsFromWorkUser) {
            return 1;
        } else if (!aIsFromWorkUser && bIsFromWorkUser) {
            return -1;
        }

        // Same user group on both sides, so the collator orders the trimmed labels.
        return collator.compare(labelA, labelB);
    }
}
