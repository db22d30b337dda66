package com.zenrinor.launcher;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The icons of a folder, each tagged with its item. Nothing creates a folder yet.
 */
public class FolderPagedView extends LinearLayout {

    public FolderPagedView(Context context) {
        super(context);
    }
}
