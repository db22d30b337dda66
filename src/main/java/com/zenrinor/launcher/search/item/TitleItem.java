/*
 * Header row for a search section. The title string is resolved once, at construction, from the
 * app context, and iconRes is kept as given.
 */
package com.zenrinor.launcher.search.item;

import com.zenrinor.launcher.LauncherApp;

public class TitleItem implements SearchItem {
    public String title;
    public int iconRes;


    public TitleItem(int titleRes, int iconRes) {
        this.title = LauncherApp.getInstance().getContext().getString(titleRes);
        this.iconRes = iconRes;
    }

    @Override
    public int getType() {

        return 0;
    }

}
