package com.zenrinor.launcher;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An open folder: its name above its icons. Nothing creates a folder yet, so
 * Workspace.getOpenFolder() is always null.
 */
public class Folder extends LinearLayout {
    private final TextView mFolderName;
    private final FolderPagedView mContent;
    private boolean mHideOrDeleteFromOpenedFolder;

    public Folder(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mFolderName = new TextView(context);
        mContent = new FolderPagedView(context);
        addView(mFolderName);
        addView(mContent);
    }

    public FolderPagedView getContent() {
        return mContent;
    }

    public TextView getEditTextRegion() {
        return mFolderName;
    }

    public int getItemCount() {
        return mContent.getChildCount();
    }

    public void removeItem(ShortcutItemInfo item) {
        mContent.removeView(mContent.findViewWithTag(item));
    }

    /** Set before an item is hidden or deleted out of the open folder. */
    public void setHideOrDeleteFromOpenedFolderStatus(boolean status) {
        mHideOrDeleteFromOpenedFolder = status;
    }

    public void close(int duration) {
        setVisibility(GONE);
    }
}
