/*
 * Wraps a UserHandle so that equals and hashCode follow the handle, which lets wrappers serve as
 * keys and be compared by value.
 */
package com.zenrinor.launcher.compat;

import android.os.Process;
import android.os.UserHandle;

/**
 * The user an item belongs to; equal when the users are.
 */
public class UserHandleWrapper {
    private final UserHandle user;

    /**
     * The constructor is package-private. Outside this package, wrappers come from myUserHandle or
     * from helpers here such as WidgetProviderHelper.
     */
    UserHandleWrapper(UserHandle user) {
        this.user = user;
    }

    public static UserHandleWrapper myUserHandle() {
        return new UserHandleWrapper(Process.myUserHandle());
    }

    public UserHandle getUser() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserHandleWrapper && user.equals(((UserHandleWrapper) o).user);
    }

    @Override
    public int hashCode() {
        return user.hashCode();
    }

    @Override
    public String toString() {
        return user.toString();
    }
}
