package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zenrinor.launcher.util.FontManager;

/**
 * An app icon: the icon drawn above its label.
 */
public class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTypeface(FontManager.getInstance(context).getTypeface());
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        if (launcher != null && launcher.getDeviceProfile() != null) {
            DeviceProfile grid = launcher.getDeviceProfile();
            setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
            setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
        }
    }

    /** Shows a desktop or hotseat item: its icon, its title, and the item as tag. */
    public void applyFromShortcutInfo(ShortcutItemInfo info, IconCache iconCache, int iconSize) {
        Bitmap icon = info.getIcon(iconCache);
        if (icon != null) {
            setIcon(new BitmapDrawable(getResources(), icon), iconSize);
        }
        setText(info.title);
        setContentDescription(info.title);
        setTag(info);
    }

    /** Shows a drawer app: its icon at the drawer's size, its title, and the app as tag. */
    public void allappsFromApplicationInfo(AppInfo info) {
        Launcher launcher = (Launcher) getContext();
        if (info.iconBitmap != null) {
            setIcon(new BitmapDrawable(getResources(), info.iconBitmap),
                    launcher.getDeviceProfile().allAppsIconSizePx);
        }
        setText(info.title);
        setContentDescription(info.title);
        setTag(info);
    }

    /**
     * The time a press must last to be a long press. The view keeps the system's, which is what
     * its callers give.
     */
    public void setLongPressTimeout(int longPressTimeout) {
    }

    /** Shows a new title, as the rename in the icon context menu gives. */
    public void setTextAndInvalidate(String text) {
        setText(text);
        setContentDescription(text);
        invalidate();
    }

    /** The icon is the top compound drawable, drawn size x size. */
    public void setIcon(Drawable icon, int size) {
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
    }
}
