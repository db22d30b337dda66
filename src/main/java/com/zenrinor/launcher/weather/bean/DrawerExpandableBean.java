/*
 * Parent row model for the expandable drawer list: pairs a label with its untyped child list and
 * reports itself as expanded from the start.
 */
package com.zenrinor.launcher.weather.bean;

import com.zenrinor.launcher.weather.view.model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class DrawerExpandableBean implements ParentListItem {
    private String mBtnName;
    private List mExpandableList;

    public DrawerExpandableBean(String name, List childList) {
        mBtnName = name;
        mExpandableList = childList;
    }

    @Override
    public List getChildItemList() {
        // A null child list yields a new empty list on every call, so callers can iterate without
        // a null check, but anything added to that list is not kept.
        if (mExpandableList == null)
            return new ArrayList();
        return mExpandableList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }

    public String getName() {
        return mBtnName;
    }
}
