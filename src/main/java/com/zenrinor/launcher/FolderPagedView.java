package com.zenrinor.launcher;

import android.content.Context;

/**
 * The icons of a folder in rows of its grid, each tagged with its item.
 */
public class FolderPagedView extends CellLayout {

    public FolderPagedView(Context context) {
        super(context);
    }
}
