package com.zenrinor.launcher.weather.view.model;

import java.util.List;

/** A group row of an ExpandableRecyclerAdapter: its children, and whether it starts expanded. */
public interface ParentListItem {
    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
