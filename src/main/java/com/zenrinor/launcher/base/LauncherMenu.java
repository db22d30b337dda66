/*
 * A full-screen launcher menu whose item panel is pinned to the bottom and slides up over a
 * blurred, darkened copy of the wallpaper with the current screen laid on top. setLauncher must be
 * called before the menu is shown or clicked, since nearly every path dereferences launcher.
 * setMenuShown refreshes the badges, rebuilds the background through captureDownscaledRoot and
 * applyBlurBackground, then either switches visibility at once or hands off to animateMenu. state
 * moves from STATE_CLOSE through STATE_ANIMATING to STATE_OPEN and back, and toggleMenu ignores
 * requests while an animation runs. Each item click logs an analytics event, runs its action and
 * closes the menu without animation.
 */
package com.zenrinor.launcher.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.BaseContainerView;
import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.theme.ThemeShopPortalActivity;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.widget.WidgetsContainerView;
import com.zenrinor.setdefault.DefaultLauncherResolver;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;
import com.enrique.stackblur.StackBlurManager;

public class LauncherMenu extends InsettableFrameLayout implements View.OnClickListener {
    private static final int STATE_CLOSE = 0;
    private static final int STATE_ANIMATING = 1;
    private static final int STATE_OPEN = 2;

    private LinearLayout menuContainer;
    private Launcher launcher;
    private WidgetsContainerView widgetsView;
    private TextView widgetsItem;
    private TextView settingItem;
    private LinearLayout wallpaperItem, themeItem;
    private TextView desktopSettingItem;
    private TextView setDefaultItem;
    private TextView feedbackItem;
    private TextView screenEditItem;
    private ImageView themeRedPoint, wallpaperRedPoint;

    private Bitmap wallpaperOverlay;
    private Drawable blurDrawable;
    private WallpaperManager wallpaperManager;
    private int backgroundAlpha;

    /**
     * Built in onFinishInflate: scales the set-default item 1 → 1.2 → 1 over 500 ms with a bounce,
     * and is started each time an opening animation ends.
     */
    Animator bounceAnimator;

    /**
     * Holds one of the STATE_* values; isMenuOpen and toggleMenu read it.
     */
    private int state;
    /**
     * The state before the current animation began; the animator listeners use it to decide which
     * final state to apply.
     */
    private int previousState;
    private int menuHeight;

    public LauncherMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenu();
    }

    // returns whether the blurred background was applied
    private boolean applyBlurBackground(int iteration) {
        // The overlay is captured by setMenuShown just before this call; without it the current
        // background is left as it is and the caller falls back to the lower alpha.
        if (wallpaperOverlay == null) return false;

        Bitmap blurredWallpaper = launcher.getWallpaperBitmap(4);
        if (blurredWallpaper == null) return false;

        Canvas c = new Canvas(blurredWallpaper);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        c.drawBitmap(blurredWallpaper, 0, 0, paint);
        // Both bitmaps are drawn at the origin, so the screen snapshot covers the top-left of the
        // wallpaper bitmap before blurring.
        c.drawBitmap(wallpaperOverlay, 0, 0, paint);

        // setMenuShown passes 10 as the blur iteration value.
        blurredWallpaper = new StackBlurManager(blurredWallpaper).process(iteration);

        blurDrawable = new BitmapDrawable(getResources(), blurredWallpaper);
        blurDrawable.setAlpha(255);
        // Multiplying by Color.GRAY (0x88 per channel) scales each channel to about 53%, so the
        // blur is darkened behind the menu items.
        blurDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        // This drawable is the one animateMenu fades in and out through setAlpha.
        setBackground(blurDrawable);
        return true;
    }

    /**
     * Takes the window's root view and shrinks it by divider on each axis; for example a 1080×1920
     * root with divider 4 yields 270×480, so the root must already be laid out. Shrinking produces
     * a new bitmap, which remains valid after the drawing cache is switched off again.
     */
    private Bitmap captureDownscaledRoot(int divider) {
        final View root = launcher.getWindow().getDecorView().getRootView();
        final int tvOffset = root.getHeight() / divider;
        final int newWidth = root.getWidth() / divider;

        root.setDrawingCacheEnabled(true);
        Bitmap capturedCanvas = Bitmap.createScaledBitmap(root.getDrawingCache(), newWidth, tvOffset, false);
        root.setDrawingCacheEnabled(false);
        return capturedCanvas;
    }

    /**
     * Called from the constructor, so launcher is still null here; it only inflates the panel and
     * sets the defaults.
     */
    public void initMenu() {
        menuContainer = (LinearLayout) inflate(getContext(), R.layout.menu_launcher, null);
        FrameLayout.LayoutParams params = generateDefaultLayoutParams();
        // Bottom gravity keeps the panel at the screen's lower edge, which is where the slide-in
        // translation is measured from.
        params.gravity = Gravity.BOTTOM;
        addView(menuContainer, params);
        state = STATE_CLOSE;
        // Fade target for the background when no blur could be applied; setMenuShown raises it to
        // 255 when the blur succeeds.
        backgroundAlpha = 220; // 0.86 of 255
        wallpaperManager = WallpaperManager.getInstance(getContext());
    }

    public void closeWidgetsIfShown(BaseContainerView containerView) {
        // A null widgetsView fails the instanceof check, so the call then does nothing.
        if (containerView instanceof WidgetsContainerView) {
            launcher.pubshowWidgetsView(false, true);
        }
    }

    /**
     * showByUser is forwarded as the animated flag: user toggles slide, while other callers switch
     * at once.
     */
    public void toggleMenu(boolean showByUser) {
        boolean shouldShow;
        if (state == STATE_CLOSE) {
            shouldShow = true;
        } else if (state == STATE_OPEN) {
            shouldShow = false;
        } else {
            return;
        }
        setMenuShown(shouldShow, showByUser);
    }

    public void setMenuShown(boolean shown, boolean animated) {
        // Requests that arrive while the workspace is switching state are dropped, not queued.
        if (launcher.getWorkspace().isSwitchingState()) {
            return;
        }

        if (shown) {
            updateBadges();

            // capture the screen at a quarter of its size to lay over the blurred wallpaper
            wallpaperOverlay = captureDownscaledRoot(4);
            if (!applyBlurBackground(10)) {
                backgroundAlpha = 220; // 0.86 of 255
            } else {
                backgroundAlpha = 255;
            }
        }

        // Without animation, state is assigned directly and STATE_ANIMATING is skipped.
        if (!animated) {
            if (shown) {
                setVisibility(View.VISIBLE);
                state = STATE_OPEN;
            } else {
                setVisibility(View.GONE);
                state = STATE_CLOSE;
            }
        } else {
            animateMenu(shown);
        }
    }

    /**
     * Starts the default-launcher flow, notifies the launcher that it has begun, and logs the
     * event with the label "menu".
     */
    public void setAsDefaultLauncher(){
        DefaultLauncherResolver.start(launcher);
        launcher.onSetDefaultStarted();
        String label = "menu";
        AnalyticsTracker.track("setdefault_from_all", label);
    }

    public void animateMenu(boolean shouldOpen) {
        // Returns while another animation is running, and also when the menu is already in the
        // requested state.
        if (state == STATE_ANIMATING) {
            return;
        }

        if (shouldOpen && state == STATE_OPEN) {
            return;
        } else if (!shouldOpen && state == STATE_CLOSE) {
            return;
        }

        previousState = state;
        state = STATE_ANIMATING;
        // The panel height sets the slide distance. With a height of 600 and an animated value of
        // 0.25, the offset is 450 and the alpha is (int)(0.25×255) = 63.
        final float tvOffset = menuContainer.getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());

        if (!shouldOpen) {
            // Closing runs the same update logic with values going 1 → 0, so the panel slides down
            // while the background fades out.
            animator.setFloatValues(1.0f, 0.0f);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                int alpha = (int) (value * backgroundAlpha);
                float offset = (1.0F - value) * tvOffset;
                // Relies on blurDrawable being set, either from the layout background in
                // onFinishInflate or by applyBlurBackground.
                blurDrawable.setAlpha(alpha);
                menuContainer.setTranslationY(offset);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When opening, the view has to be visible from the first frame or the slide-in
                // would not be seen.
                if (previousState == STATE_CLOSE) setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (previousState == STATE_CLOSE) {
                    state = STATE_OPEN;
                    bounceAnimator.start();
                } else if (previousState == STATE_OPEN) {
                    state = STATE_CLOSE;
                    setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation settles into the same final state as a finished one,
                // without the bounce, so state never stays at STATE_ANIMATING.
                if (previousState == STATE_CLOSE) {
                    state = STATE_OPEN;
                } else if (previousState == STATE_OPEN) {
                    state = STATE_CLOSE;
                    setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void updateBadges() {
        // The set-default item appears only while this launcher is not the default one; the red
        // points appear only when their update counts are above zero.
        boolean currentIsDefault = DefaultLauncherUtils.getDefaultLauncher(launcher).isCurrentLauncher();
        if (!currentIsDefault) {
            setDefaultItem.setVisibility(View.VISIBLE);
        } else {
            setDefaultItem.setVisibility(View.GONE);
        }

        int themeUpdateCount = LauncherPreferences.getInstance().getThemeUpdateCount();
        if (themeUpdateCount > 0) {
            themeRedPoint.setVisibility(View.VISIBLE);
        } else {
            themeRedPoint.setVisibility(View.GONE);
        }

        int wallpaperUpdateCount = LauncherPreferences.getInstance().getWallpaperUpdateCount();
        if (wallpaperUpdateCount > 0) {
            wallpaperRedPoint.setVisibility(View.VISIBLE);
        } else {
            wallpaperRedPoint.setVisibility(View.GONE);
        }
    }

    public boolean isMenuOpen() {
        return state == STATE_OPEN;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's resource name serves as the analytics label.
        AnalyticsTracker.track("launcher_menu_click", launcher.getResources().getResourceName(v.getId()));
        switch (v.getId()) {
            case R.id.menu_desktop_setting:
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.menu_feedback:
                getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.menu_screen_edit:
                // The menu is closed at once before overview mode opens, and the return skips the
                // shared close at the end.
                setMenuShown(false, false);
                launcher.showOverviewMode(true);

                return;
            case R.id.menu_theme:
                // An extra event is logged only when a theme update is pending; the wallpaper case
                // below does the same.
                if (LauncherPreferences.getInstance().getThemeUpdateCount() > 0) {
                    AnalyticsTracker.track("launcher_menu_click", "click_theme_update");
                }

                Intent intentTheme = new Intent(getContext(), ThemeShopPortalActivity.class);
                // The theme and wallpaper items open the same activity and differ only in the
                // "start_key" extra.
                intentTheme.putExtra("start_key", "theme");
                LauncherUtils.startActivitySafely(getContext(), intentTheme);
                break;
            case R.id.menu_wallpaper:
                if (LauncherPreferences.getInstance().getWallpaperUpdateCount() > 0) {
                    AnalyticsTracker.track("launcher_menu_click", "click_wallpaper_update");
                }
                Intent intent = new Intent(getContext(), ThemeShopPortalActivity.class);
                intent.putExtra("start_key", "wallPaper");
                LauncherUtils.startActivitySafely(getContext(), intent);
                break;
            case R.id.menu_set_default:
                setAsDefaultLauncher();
                break;
            case R.id.menu_widgets:
                // The widgets item does nothing beyond closeWidgetsIfShown, followed by the shared
                // close.
                closeWidgetsIfShown(widgetsView);
                break;
            case R.id.menu_setting:
                getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
        }

        // Every other id, including ones not listed, closes the menu without animation.
        setMenuShown(false, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        FontManager.applyFont(launcher, menuContainer);

        wallpaperItem = (LinearLayout) findViewById(R.id.menu_wallpaper);
        themeItem = (LinearLayout) findViewById(R.id.menu_theme);
        widgetsItem = (TextView) findViewById(R.id.menu_widgets);
        settingItem = (TextView) findViewById(R.id.menu_setting);
        desktopSettingItem = (TextView) findViewById(R.id.menu_desktop_setting);
        setDefaultItem = (TextView) findViewById(R.id.menu_set_default);
        feedbackItem = (TextView) findViewById(R.id.menu_feedback);
        screenEditItem = (TextView) findViewById(R.id.menu_screen_edit);
        themeRedPoint = (ImageView) findViewById(R.id.theme_red_point);
        wallpaperRedPoint = (ImageView) findViewById(R.id.wallpaper_red_point);


        wallpaperItem.setOnClickListener(this);
        themeItem.setOnClickListener(this);
        widgetsItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        desktopSettingItem.setOnClickListener(this);
        setDefaultItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        screenEditItem.setOnClickListener(this);

        // Any failure while setting the sans-serif typeface is only logged, so the menu still gets
        // wired up.
        try {
            Typeface typeface = Typeface.SANS_SERIF;
            ((TextView) findViewById(R.id.menu_wallpaper_text)).setTypeface(typeface);
            ((TextView) findViewById(R.id.menu_theme_text)).setTypeface(typeface);
            widgetsItem.setTypeface(typeface);
            settingItem.setTypeface(typeface);
            desktopSettingItem.setTypeface(typeface);
            setDefaultItem.setTypeface(typeface);
            feedbackItem.setTypeface(typeface);
            screenEditItem.setTypeface(typeface);
        } catch (Exception e) {
            Log.e("DateTimeLayout", "onFinishInflate: init typeface failed");
        }

        // Taking the layout background lets animateMenu fade something even before any blur has
        // been applied.
        blurDrawable = getBackground();
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(setDefaultItem, scaleX, scaleY);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new BounceInterpolator());
        bounceAnimator = objectAnimator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        menuHeight = menuContainer.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Must be called before the menu is used; it also caches the widgets view for
     * closeWidgetsIfShown.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        this.widgetsView = launcher.getWidgetsView();
    }
}
