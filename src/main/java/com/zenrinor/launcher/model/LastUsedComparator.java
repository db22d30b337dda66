/*
 * Orders launcher items so that items of the current user come first, then by a time for each
 * item's user taken from IconCache.getLastTime. Each user's time is fetched once and kept in a map
 * until clearCache is called. The time depends only on the item's user, so two items of the same
 * user compare equal here.
 */
package com.zenrinor.launcher.model;

import android.content.Context;

import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.compat.UserHandleWrapper;
import com.zenrinor.launcher.compat.IconCache;

import java.util.Comparator;
import java.util.HashMap;

public abstract class LastUsedComparator<T extends ItemInfo> implements Comparator<T> {

    private final IconCache usageStats;
    private final UserHandleWrapper currentUser;
    private HashMap<UserHandleWrapper, Long> lastTimes = new HashMap<>();

    public LastUsedComparator(Context context) {
        usageStats = IconCache.getInstance(context);
        currentUser = UserHandleWrapper.myUserHandle();
    }

    /**
     * Looks in the map first and asks IconCache only on a miss, so a sort queries each user at
     * most once.
     */
    private Long getLastTime(UserHandleWrapper user) {
        Long time = lastTimes.get(user);
        if (time == null) {
            time = usageStats.getLastTime(user);
            lastTimes.put(user, time);
        }
        return time;
    }

    public void clearCache() {
        lastTimes.clear();
    }

    @Override
    public int compare(T lhs, T rhs) {
        return compareByLastTime(lhs, rhs);
    }

    public int compareByLastTime(T lhs, T rhs) {
        if (currentUser.equals(lhs.user) && !currentUser.equals(rhs.user)) {
            return -1;
        }
        if (currentUser.equals(rhs.user) && !currentUser.equals(lhs.user)) {
            return 1;
        }
        // Reached when both items are of the current user or neither is; times sort ascending.
        return getLastTime(lhs.user).compareTo(getLastTime(rhs.user));
    }
}
