package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.zenrinor.launcher.util.FontManager;

/**
 * An app icon: the icon drawn above its label.
 */
public class BubbleTextView extends TextView {
    /** The custom long press: the time an icon's press lasts to be a long press, unless set. */
    private static final int CUSTOM_LONG_PRESS_TIMEOUT = 300;

    private int longPressTimeout = CUSTOM_LONG_PRESS_TIMEOUT;
    private boolean longPressed;
    private final Runnable checkForLongPress = new Runnable() {
        @Override
        public void run() {
            if (isPressed()) {
                cancelLongPress();
                longPressed = performLongClick();
            }
        }
    };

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
     * The time a press must last to be a long press. The view keeps its own, shorter one (the
     * custom long press) unless a caller gives another, as the drawer does with the system's when
     * the custom long press is off.
     */
    public void setLongPressTimeout(int longPressTimeout) {
        this.longPressTimeout = longPressTimeout;
    }

    /**
     * A press that lasts longPressTimeout is a long press, before the system's own when that comes
     * later; lifting the finger after it is no click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            longPressed = false;
            if (longPressTimeout < ViewConfiguration.getLongPressTimeout()) {
                postDelayed(checkForLongPress, longPressTimeout);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(checkForLongPress);
            if (longPressed && action == MotionEvent.ACTION_UP) {
                setPressed(false);
                return true;
            }
        }
        return super.onTouchEvent(event);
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

    // Icon layout
    /** The label's colours while it is hidden (null while it shows). */
    private android.content.res.ColorStateList mShownTextColors;

    /** Shows an icon at the desktop's icon size with its label (the icon layout's preview). */
    public void applyFromIconLayoutSetting(Bitmap icon, String title) {
        setIcon(new BitmapDrawable(getResources(), icon),
                LauncherApp.getInstance().getLauncher().getDeviceProfile().iconSizePx);
        setText(title);
        setContentDescription(title);
    }

    /** Shows or hides the label; a hidden label keeps its room, and shows again in its colour. */
    public void setTextVisibility(boolean visible) {
        if (!visible && mShownTextColors == null) {
            mShownTextColors = getTextColors();
            setTextColor(android.graphics.Color.TRANSPARENT);
        } else if (visible && mShownTextColors != null) {
            setTextColor(mShownTextColors);
            mShownTextColors = null;
        }
    }
}
