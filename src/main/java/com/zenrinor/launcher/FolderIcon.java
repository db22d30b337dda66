package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A folder on the desktop: an icon with a title, which opens its Folder.
 */
public class FolderIcon extends BubbleTextView {
    private final Folder mFolder;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFolder = new Folder(context);
    }

    /** Shows the folder's title, and its apps in its Folder. */
    public void bind(FolderInfo info) {
        setTextAndInvalidate(info.title);
        setTag(info);
        mFolder.bind(this, info);
    }

    public Folder getFolder() {
        return mFolder;
    }
}
