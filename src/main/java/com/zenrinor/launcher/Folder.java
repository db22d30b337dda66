package com.zenrinor.launcher;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.base.LauncherBlurBackground;

/**
 * An open folder: its name above its icons, in rows of COLUMNS (the folder grid setting). A
 * folder left with one app gives way to it.
 */
public class Folder extends LinearLayout {
    private int COLUMNS = 3;

    private final TextView mFolderName;
    private final FolderPagedView mContent;
    private FolderIcon mFolderIcon;
    private FolderInfo mInfo;

    public Folder(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.folder_background));
        mFolderName = new TextView(context);
        mFolderName.setGravity(Gravity.CENTER);
        mFolderName.setTextColor(getResources().getColor(R.color.folder_name));
        mContent = new FolderPagedView(context);
        addView(mFolderName);
        addView(mContent);
    }

    /** Shows the folder's title and its apps, in order. */
    void bind(FolderIcon icon, FolderInfo info) {
        mFolderIcon = icon;
        mInfo = info;
        mFolderName.setText(info.title);
        COLUMNS = com.zenrinor.launcher.preference.LauncherPreferences.getInstance().getGridNumber();
        mContent.removeAllViews();
        int rows = Math.max(1, (info.contents.size() + COLUMNS - 1) / COLUMNS);
        mContent.setGridSize(COLUMNS, rows);
        mContent.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                rows * ((Launcher) getContext()).getResources().getDimensionPixelSize(R.dimen.folder_cell_height)));
        for (int rank = 0; rank < info.contents.size(); rank++) {
            ShortcutItemInfo item = info.contents.get(rank);
            item.cellX = rank % COLUMNS;
            item.cellY = rank / COLUMNS;
            mContent.addViewToCellLayout(((Launcher) getContext()).createShortcut(item), item);
        }
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    public FolderPagedView getContent() {
        return mContent;
    }

    public TextView getEditTextRegion() {
        return mFolderName;
    }

    public int getItemCount() {
        return mInfo.contents.size();
    }

    /** Puts the app at the end of the folder, and keeps it there. */
    public void addItem(ShortcutItemInfo item) {
        item.container = mInfo.id;
        item.screenId = 0;
        item.cellX = mInfo.contents.size() % COLUMNS;
        item.cellY = mInfo.contents.size() / COLUMNS;
        mInfo.contents.add(item);
        LauncherModel.moveItemInDatabase(getContext(), item);
        bind(mFolderIcon, mInfo);
    }

    /** Takes the app out of the folder for good; a folder left with one app gives way to it. */
    public void removeItem(ShortcutItemInfo item) {
        mInfo.contents.remove(item);
        LauncherModel.deleteItemFromDatabase(getContext(), item);
        if (mInfo.contents.size() > 1) {
            bind(mFolderIcon, mInfo);
            return;
        }
        close(0);
        Launcher launcher = (Launcher) getContext();
        CellLayout layout = launcher.getCellLayout(mInfo.container, mInfo.screenId);
        layout.removeView(mFolderIcon);
        for (ShortcutItemInfo last : mInfo.contents) {
            last.container = mInfo.container;
            last.screenId = mInfo.screenId;
            last.cellX = mInfo.cellX;
            last.cellY = mInfo.cellY;
            LauncherModel.moveItemInDatabase(launcher, last);
            layout.addViewToCellLayout(launcher.createShortcut(last), last);
        }
        LauncherModel.deleteItemFromDatabase(launcher, mInfo);
    }

    /**
     * Removing an item always lets a folder left with one app give way to it, so there is nothing
     * to remember before a hide or delete.
     */
    public void setHideOrDeleteFromOpenedFolderStatus(boolean status) {
    }

    public void close(int duration) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            ((Launcher) getContext()).setFolderIconOpen(mFolderIcon, false);
            ((LauncherBlurBackground) ((Launcher) getContext()).findViewById(R.id.blur_background))
                    .setFolderBlur(false, duration);
        }
    }
}
