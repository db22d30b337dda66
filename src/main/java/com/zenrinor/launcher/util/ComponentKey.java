/*
 * Identifies an app component for one user profile so it can serve as a hash key. The hash is
 * fixed at construction from both fields, equals compares the same two fields, and toUniqueString
 * renders the pair as text using the icon cache's user label.
 */
package com.zenrinor.launcher.util;

import android.content.ComponentName;
import android.content.Context;

import com.zenrinor.launcher.compat.IconCache;
import com.zenrinor.launcher.compat.UserHandleWrapper;

import java.util.Arrays;

public class ComponentKey {

    public final ComponentName componentName;

    public final UserHandleWrapper user;

    private final int hash;

    public ComponentKey(ComponentName componentName, UserHandleWrapper user) {
        // assert statements run only when assertions are enabled, so otherwise a null reaches the
        // fields unchecked.
        assert componentName != null;
        assert user != null;

        this.componentName = componentName;
        this.user = user;

        // Arrays.hashCode over two elements gives 31*(31 + componentName.hashCode()) +
        // user.hashCode(). It can be computed once because both fields are final.
        hash = Arrays.hashCode(new Object[] {componentName, user});
    }

    public String toUniqueString(Context context) {
        IconCache iconCache = IconCache.getInstance(context);
        return componentName.flattenToString() + "#" + iconCache.getUserLabel(user);
    }

    @Override
    public boolean equals(Object o) {
        ComponentKey other = (ComponentKey) o;
        return other.componentName.equals(componentName)
                && other.user.equals(user);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
