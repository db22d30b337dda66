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

    public Folder getFolder() {
        return mFolder;
    }
}
