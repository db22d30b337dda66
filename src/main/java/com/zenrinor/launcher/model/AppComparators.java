/*
 * Supplies two comparators that share one default-locale Collator and one rule about a label's
 * first character. The label comparator applies that rule to plain strings. The item comparator
 * orders items by title in the same way. It breaks ties between two AppInfo entries by component
 * name, and only then falls back to LastUsedComparator's user-and-time order. That item comparator
 * is a single reused instance, and its per-user time cache is emptied each time getAppComparator
 * returns it.
 */
package com.zenrinor.launcher.model;

import android.content.Context;

import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.AppInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * 应用排序类  按照字母顺序
 */
public class AppComparators {
    private final Collator collator;
    private final LastUsedComparator<ItemInfo> appComparator;
    private final Comparator<String> labelComparator;

    public AppComparators(Context context) {
        collator = Collator.getInstance();
        // Overrides compareByLastTime, which LastUsedComparator.compare calls, so title order
        // decides first and the base user/time order is reached only through super.
        appComparator = new LastUsedComparator<ItemInfo>(context) {
            @Override
            public final int compareByLastTime(ItemInfo a, ItemInfo b) {
                int result = compareLabels(a.title.toString(), b.title.toString());
                // Equal titles on any pair that is not two AppInfo objects return 0 here.
                if (result == 0 && a instanceof AppInfo && b instanceof AppInfo) {
                    // Order by the component name
                    AppInfo activityInfoA = (AppInfo) a;
                    AppInfo activityInfoB = (AppInfo) b;

                    result = activityInfoA.componentName.compareTo(activityInfoB.componentName);

                    // if the result is still 0, try the default comparison algorithm
                    if (result == 0) {
                        // Base order: an item of the current user sorts first, then the two users'
                        // cached last times are compared.
                        return super.compareByLastTime(a, b);
                    }
                }
                return result;
            }
        };

        labelComparator = new Comparator<String>() {
           
            public int compareLabels(String lhs, String rhs) {
                return AppComparators.this.compareLabels(lhs, rhs);
            }

            @Override
            public int compare(String lhs, String rhs) {
                return compareLabels(lhs, rhs);
            }
        };
    }

    /**
     * A label whose first code point is a letter or digit sorts before one whose first code point
     * is not, whatever the collator says, and an empty label counts as not. Example: "Maps"
     * against "#tag" returns -1. When both labels start that way, or neither does, the collator
     * decides.
     */
    int compareLabels(String lhs, String rhs) {
        boolean isLhsLetterOrDigit = false;
        boolean isRhsLetterOrDigit = false;
        if (lhs.length() > 0) {
            // codePointAt reads a surrogate pair as one character, so a supplementary letter still
            // counts as a letter.
            int c = lhs.codePointAt(0);
            isLhsLetterOrDigit = Character.isLetterOrDigit(c);
        }
        if (rhs.length() > 0) {
            int c = rhs.codePointAt(0);
            isRhsLetterOrDigit = Character.isLetterOrDigit(c);
        }
        if (isLhsLetterOrDigit && !isRhsLetterOrDigit) {
            return -1;
        }
        if (!isLhsLetterOrDigit && isRhsLetterOrDigit) {
            return 1;
        }
        return collator.compare(lhs, rhs);
    }

    public Comparator<ItemInfo> getAppComparator() {
        // Since this is reused, make sure to clear the previous state
        appComparator.clearCache();
        return appComparator;
    }

    public Comparator<String> getLabelComparator() {
        return labelComparator;
    }
}
