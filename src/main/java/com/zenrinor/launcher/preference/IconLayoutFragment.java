/*
 * Provides a launcher settings screen for the icon layout: icon size, whether labels are shown,
 * label font size, typeface, color and shadow, and hiding hotseat labels, with a row of four
 * sample BubbleTextViews as a live preview. onResume reads the stored IconLayoutState and clones
 * it into an edited copy, wires the listeners and replays the stored control positions. Each
 * control handler writes its change to LauncherPreferences and the edited copy, sometimes also to
 * SharedPreferences, and then restyles the previews. Icon size is capped at a threshold that
 * depends on the label's height, so a font size change recomputes the cap. onPause compares the
 * two states, and if they differ it logs analytics events, rebuilds the launcher and finishes the
 * activity.
 */
package com.zenrinor.launcher.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;

import java.util.ArrayList;

/**
 * Serves as the click listener for the setting rows and the color swatches, and as the change
 * listener for both seek bars, so onClick and onProgressChanged dispatch on the view id.
 */
public class IconLayoutFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Launcher launcher;
    private LauncherPreferences iconLayoutPrefs;

    private TextView iconSizePercent;
    private TextView iconSizeTip;
    private SwitchCompat labelSwitch;
    private SwitchCompat hotseatSwitch;
    private SeekBar iconSizeSeekBar;
    private FrameLayout labelLayout;

    /**
     * Highest icon size seek bar step allowed; onResume and refreshIconLayout replace this default
     * with a value derived from the threshold scale.
     */
    private int maxIconSizeProgress = 16;
    /**
     * Seek bar step that means 100 percent; each step away from it adds or removes 5 percent.
     */
    private int defaultIconSizeProgress = 6;

    private int baseIconSizePercent = 100;
    /**
     * Icon size step read from SharedPreferences in onResume, falling back to the default step.
     */
    private int iconSizeProgress;

    /**
     * Current preview icon size in pixels, never larger than thresholdIconSizePx once setIconSize
     * has run.
     */
    private int iconSizePx;
    private ArrayList<BubbleTextView> iconViews = new ArrayList<>();
    private LinearLayout appContainer;

    /**
     * Largest icon scale that still fits, as thresholdIconSizePx divided by baseIconSizePx.
     */
    private float thresholdScale = 1;

    /**
     * Height of one preview cell; onResume replaces this default with the device profile's cell
     * height.
     */
    private int iconCellHeightPx = 260;
    private int labelTextSizePx;
    /**
     * Padding above each preview icon; onResume sets it to 0 before any preview view is built.
     */
    private int labelTopPaddingPx = 28;
    /**
     * Largest icon size in pixels that leaves room for the label inside a cell, computed by
     * computeThresholdPx.
     */
    private int thresholdIconSizePx;
    /**
     * Pixel size of 48 dp, the icon size that counts as 100 percent.
     */
    private float baseIconSizePx;

    /**
     * Parallel to iconLabels: index i gives the drawable and label of the i-th preview icon.
     */
    private int[] iconDrawables = {
            R.drawable.settings,
            R.drawable.wallpaper,
            R.drawable.theme,
            R.drawable.swidget_switch_wallpaper
    };

    private String[] iconLabels = {
            "Settings",
            "Wallpaper",
            "Theme",
            "Shuffle"
    };

    private TextView hotseatText;
    private FrameLayout shadowLayout;
    private FrameLayout fontColorLayout;
    private LinearLayout fontSizeLayout;
    private CheckedTextView shadowText;
    private CheckedTextView fontColorText;
    private AppCompatSpinner typefaceSpinner;
    private TextView typefaceText;
    private TextView fontSizeText;
    private SeekBar fontSizeSeekBar;
    private FrameLayout hotseatLayout;

    private ColorView colorPreview;
    private AlertDialog colorDialog;
    private float baseFontSize;

    /**
     * Parallel to selectViewIds: the swatch at index i in the color dialog has the selection
     * marker at the same index.
     */
    private int[] colorViewIds = {
            R.id.color_one_one, R.id.color_one_two, R.id.color_one_three, R.id.color_one_four,
            R.id.color_two_one, R.id.color_two_two, R.id.color_two_three, R.id.color_two_four,
            R.id.color_three_one, R.id.color_three_two, R.id.color_three_three, R.id.color_three_four,
            R.id.color_four_one, R.id.color_four_two, R.id.color_four_three, R.id.color_four_four,
            R.id.color_five_one, R.id.color_five_two, R.id.color_five_three, R.id.color_five_four
    };

    private int[] selectViewIds = {
            R.id.select_one_one, R.id.select_one_two, R.id.select_one_three, R.id.select_one_four,
            R.id.select_two_one, R.id.select_two_two, R.id.select_two_three, R.id.select_two_four,
            R.id.select_three_one, R.id.select_three_two, R.id.select_three_three, R.id.select_three_four,
            R.id.select_four_one, R.id.select_four_two, R.id.select_four_three, R.id.select_four_four,
            R.id.select_five_one, R.id.select_five_two, R.id.select_five_three, R.id.select_five_four
    };

    private String[] typefaceNames;
    /**
     * Icon layout state as stored when the screen opened; onPause compares it with editedState to
     * decide whether the launcher must be rebuilt.
     */
    private LauncherPreferences.IconLayoutState savedState;

    /**
     * Copy of savedState that every control handler updates, so it must be set before any handler
     * or setIconSize runs.
     */
    private LauncherPreferences.IconLayoutState editedState;
    /**
     * selection marker shown in the color dialog
     */
    private int selectedViewId = selectViewIds[0];
    private DeviceProfile deviceProfile;

    /**
     * Returns the scale at which the icon reaches the threshold; with a threshold of 172 px and a
     * base of 144 px it gives about 1.19. Needs baseIconSizePx to be set first, since it divides
     * by it.
     */
    private float computeThresholdScale() {
        float iconScaleThreshold = thresholdIconSizePx / baseIconSizePx;

        Log.d("IconLayoutFragment", "threshold progress:" + iconScaleThreshold + " iconSizeThreshold:" + iconScaleThreshold);
        return iconScaleThreshold;
    }

    // each seek bar step changes the icon size by 5 percent
    private int progressFromScale(float scale) {
        return (int) (Math.ceil((scale * 100 - 100) / 5) + defaultIconSizeProgress);
    }

    /**
     * Recomputes the threshold and the maximum step after the label size changes; if the current
     * icon no longer fits, it is clamped through setIconSize, and otherwise the "too large" tip is
     * hidden.
     */
    private void refreshIconLayout() {
        computeThresholdPx();
        thresholdScale = computeThresholdScale();
        maxIconSizeProgress = progressFromScale(thresholdScale);

        if (iconSizePx >= thresholdIconSizePx) {
            setIconSize(maxIconSizeProgress);
        } else {
            iconSizeTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.preference_icon_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Looks up the views and attaches the click and seek bar listeners; the switch and spinner
     * listeners are attached later in onResume, after the state they write to exists.
     */
    private void initViews(View rootView) {

        iconLayoutPrefs = LauncherPreferences.getInstance();

        appContainer = (LinearLayout) rootView.findViewById(R.id.app_container);

        iconSizeSeekBar = (SeekBar) rootView.findViewById(R.id.seek_bar_icon_size);
        iconSizeSeekBar.setOnSeekBarChangeListener(this);

        iconSizeTip = (TextView) rootView.findViewById(R.id.tv_tip_change_icon_size);
        iconSizePercent = (TextView) rootView.findViewById(R.id.icon_size_percent);

        labelSwitch = (SwitchCompat) rootView.findViewById(R.id.label_switch);
        labelLayout = (FrameLayout) rootView.findViewById(R.id.fl_label);
        labelLayout.setOnClickListener(this);

        hotseatLayout = (FrameLayout) rootView.findViewById(R.id.fl_hotseat);
        hotseatSwitch = (SwitchCompat) rootView.findViewById(R.id.hotseat_switch);
        hotseatText = (TextView) rootView.findViewById(R.id.hotseat_text);
        hotseatLayout.setOnClickListener(this);

        fontSizeLayout = (LinearLayout) rootView.findViewById(R.id.ll_font_size);
        typefaceSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner_typeface);
        // Gives the spinner's popup its own background drawable.
        typefaceSpinner.setPopupBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.settings_spinner_popup_bg));
        Drawable background = typefaceSpinner.getBackground();
        // Tints a new drawable made from the background's constant state so the white filter does
        // not change the original background drawable.
        Drawable tintedBackground = background.getConstantState().newDrawable();
        tintedBackground.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        // setBackground exists only from Jelly Bean on, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            typefaceSpinner.setBackground(tintedBackground);
        } else {
            typefaceSpinner.setBackgroundDrawable(tintedBackground);
        }

        typefaceText = (TextView) rootView.findViewById(R.id.tv_font_typeface);
        fontSizeText = (TextView) rootView.findViewById(R.id.tv_font_size);

        fontSizeSeekBar = (SeekBar) rootView.findViewById(R.id.seek_bar_font_size);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);

        colorPreview = (ColorView) rootView.findViewById(R.id.color_view);
        fontColorText = (CheckedTextView) rootView.findViewById(R.id.tv_font_color);
        fontColorLayout = (FrameLayout) rootView.findViewById(R.id.fl_font_color);
        fontColorLayout.setOnClickListener(this);

        shadowText = (CheckedTextView) rootView.findViewById(R.id.label_font_shadow);
        shadowLayout = (FrameLayout) rootView.findViewById(R.id.fl_shadow);
        shadowLayout.setOnClickListener(this);
    }

    /**
     * Measures the label line for the current labelTextSizePx and subtracts the label area from
     * the cell height. For example, with a 260 px cell, 28 px top padding, a 40 px text height (a
     * 52 px line at 1.3 times), and 8 px drawable padding, the threshold is 260 - 28 - 52 - 8 =
     * 172 px, then capped at the base profile's icon size.
     */
    private void computeThresholdPx() {

        Paint labelPaint = new Paint();
        labelPaint.setTextSize(labelTextSizePx);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        double textHeight = Math.ceil(metrics.bottom - metrics.top);
        int lineHeight = (int) (1.3f * textHeight);

        // threshold icon size is icon row height - padding above label - label height - label icon padding
        thresholdIconSizePx = iconCellHeightPx - labelTopPaddingPx - lineHeight - deviceProfile.iconDrawablePaddingPx;

        thresholdIconSizePx = Math.min(thresholdIconSizePx, deviceProfile.baseProfile.iconSizePx);
        Log.d("qqqq", "mThresholdIconSizePx:" + thresholdIconSizePx);
    }

    /**
     * Rebuilds the preview row, with one weighted, equal-width, cell-height BubbleTextView for
     * each drawable and label pair.
     */
    private void populateIconViews(ViewGroup parentViewGroup) {

        parentViewGroup.removeAllViews();
        for (int i = 0; i < iconDrawables.length; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, iconCellHeightPx);
            lp.weight = 1;
            BubbleTextView icon = new BubbleTextView(getActivity());
            icon.setGravity(Gravity.CENTER_HORIZONTAL);

            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(iconDrawables[i])).getBitmap();
            icon.applyFromIconLayoutSetting(bitmap, iconLabels[i]);
            icon.setCompoundDrawablePadding(LauncherApp.getInstance().getLauncher().getDeviceProfile().iconDrawablePaddingPx);
            icon.setLayoutParams(lp);
            icon.setPadding(0, labelTopPaddingPx, 0, 0);
            icon.setSingleLine(true);
            // iconViews is appended to and never cleared here, while the container is emptied
            // first.
            iconViews.add(icon);
            parentViewGroup.addView(icon);
        }
    }

    /**
     * Enables or disables every label-related control together with the label switch. Disabling
     * hides the preview labels and removes the shadow, while enabling restores the shadow from the
     * shadow checkbox.
     */
    private void setControlsEnabled(boolean enabled) {

        fontSizeSeekBar.setEnabled(enabled);
        fontSizeText.setEnabled(enabled);
        typefaceText.setEnabled(enabled);
        typefaceSpinner.setEnabled(enabled);

        // The spinner's child views are the TextViews returned by TypefaceAdapter.getView, so the
        // cast holds for the rows the spinner has built.
        int childCount = typefaceSpinner.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView textView = (TextView) typefaceSpinner.getChildAt(i);
            textView.setEnabled(enabled);
        }

        fontSizeLayout.setEnabled(enabled);
        colorPreview.setEnabled(enabled);
        fontColorText.setEnabled(enabled);
        fontColorLayout.setEnabled(enabled);
        shadowText.setEnabled(enabled);
        shadowLayout.setEnabled(enabled);

        for (BubbleTextView bubbleTextView : iconViews) {
            bubbleTextView.setTextVisibility(enabled);
        }

        if (!enabled) {
            setIconShadow(false);
        } else {
            setIconShadow(shadowText.isChecked());
        }

        hotseatLayout.setEnabled(enabled);
        hotseatText.setEnabled(enabled);
        hotseatSwitch.setEnabled(enabled);

    }

    /**
     * Opens a new editor on the launcher's private preferences for each write; each caller commits
     * right away.
     */
    private SharedPreferences.Editor prefsEditor() {
        return launcher.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE).edit();
    }

    /**
     * Applies an icon size step. At or above the maximum step it shows the tip and uses the
     * threshold scale; below it, the scale is 1 + (step - 6) * 0.05. For example, step 8 gives 1.1
     * and "110%", and with a 144 px base gives a 158 px icon. The scale and step are stored only
     * when both the scale and the pixel size are positive.
     */
    private void setIconSize(int progress) {
        float maxScaleFactor = thresholdIconSizePx / baseIconSizePx;

        float scaleFactor;
        if (progress >= maxIconSizeProgress) {
            iconSizeTip.setVisibility(View.VISIBLE);
            progress = maxIconSizeProgress;
            // Moves the seek bar back to the clamped step, because the caller may have passed a
            // step above the maximum.
            iconSizeSeekBar.setProgress(progress);
            scaleFactor = maxScaleFactor;
            // Shows the threshold scale as a whole percent, truncated, so 1.19 shows as "119%".
            iconSizePercent.setText((int) (maxScaleFactor * 100) + "%");
        } else {
            iconSizeTip.setVisibility(View.INVISIBLE);
            iconSizeSeekBar.setProgress(progress);
            scaleFactor = 1 + (progress - defaultIconSizeProgress) * 0.05f;

            int percent = progressToPercent(progress);
            iconSizePercent.setText(percent + "%");
        }

        // Truncates to whole pixels, and then the next check caps the result at the threshold.
        iconSizePx = (int) (baseIconSizePx * scaleFactor);

        if (iconSizePx >= thresholdIconSizePx) {
            iconSizePx = thresholdIconSizePx;
        }

        // A step low enough, such as 6 - 20 = -14 giving 1 - 0.7 = 0.3, still passes, but steps
        // that make the scale zero or negative are not stored or applied.
        if (scaleFactor > 0 && iconSizePx > 0) {
            iconLayoutPrefs.setIconSizeScale(scaleFactor);
            editedState.iconSizeScale = scaleFactor;
            refreshIconSizes();

            prefsEditor().putInt("seekbar_icon_size_progress", progress).commit();
        }
    }

    /**
     * Maps a step to a displayed percent: step 10 gives 100 + (10 - 6) * 5 = 120.
     */
    private int progressToPercent(int progress) {
        return baseIconSizePercent + (progress - defaultIconSizeProgress) * 5;
    }

    private void refreshIconSizes() {
        for (BubbleTextView icon : iconViews) {
            // Index 1 of getCompoundDrawables is the top drawable, which is where BubbleTextView
            // keeps the icon here.
            Drawable iconDrawable = icon.getCompoundDrawables()[1];
            icon.setIcon(iconDrawable, iconSizePx);
        }
    }

    /**
     * Maps font size steps 0 to 6 to scales 0.8 to 1.4 in 0.1 increments. Step 2 and any step
     * outside the switch keep 1.0. The new label size feeds refreshIconLayout before the previews
     * are resized, so the icon cap matches the new label height.
     */
    private void setFontSize(int progress) {

        float fontSizeScale = 1.0f;

        switch (progress) {
            case 1:
                fontSizeScale = 0.9f;
                break;
            case 0:
                fontSizeScale = 0.8f;
                break;
            case 3:
                fontSizeScale = 1.1f;
                break;
            case 4:
                fontSizeScale = 1.2f;
                break;
            case 5:
                fontSizeScale = 1.3f;
                break;
            case 6:
                fontSizeScale = 1.4f;
                break;
        }

        // For example, a 36 px base font at step 4 (1.2) gives a 43 px label.
        labelTextSizePx = (int) (baseFontSize * fontSizeScale);
        refreshIconLayout();
        for (BubbleTextView iconView : iconViews) {
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSizePx);
        }

        iconLayoutPrefs.setIconTextSizeScale(fontSizeScale);
        editedState.textSizeScale = fontSizeScale;
    }

    /**
     * Positions 0 to 3 match the rows TypefaceAdapter draws; any other position leaves the
     * previews' typeface as it was.
     */
    private void setIconTypeface(int position) {

        String typeface;
        int style = Typeface.NORMAL;
        switch (position) {
            case 0:
                typeface = "sans-serif";
                break;
            case 1:
                typeface = "sans-serif";
                style = Typeface.BOLD;
                break;

            case 2:
                typeface = "sans-serif-condensed";
                break;

            case 3:
                typeface = "sans-serif-light";
                break;

            default:
                return;
        }

        Typeface iconLabelTypeface = Typeface.create(typeface, style);
        for (BubbleTextView iconView : iconViews) {
            iconView.setTypeface(iconLabelTypeface);
        }
    }

    /**
     * Supplies the typeface spinner rows from typefaceNames, showing each name in the typeface it
     * selects. typefaceNames is loaded in onResume before this adapter is created.
     */
    public class TypefaceAdapter extends BaseAdapter {

        private final Context context;

        public TypefaceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return typefaceNames.length;
        }

        @Override
        public Object getItem(int position) {
            return typefaceNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated for every call and convertView is not reused; the returned
            // view is the TextView inside the inflated layout.
            View view = View.inflate(getActivity(), R.layout.preference_icon_setting_spinner_item, null);
            TextView textView = (TextView) view.findViewById(R.id.text_typeface);
            String fontFamily;
            Typeface typeface;
            switch (position) {
                case 0:
                    fontFamily = "sans-serif";
                    typeface = Typeface.create(fontFamily, Typeface.NORMAL);
                    textView.setTypeface(typeface);
                    break;
                case 1:
                    fontFamily = "sans-serif";
                    typeface = Typeface.create(fontFamily, Typeface.BOLD);
                    textView.setTypeface(typeface);
                    break;

                case 2:
                    fontFamily = "sans-serif-condensed";
                    typeface = Typeface.create(fontFamily, Typeface.NORMAL);
                    textView.setTypeface(typeface);
                    break;

                case 3:
                    fontFamily = "sans-serif-light";
                    typeface = Typeface.create(fontFamily, Typeface.NORMAL);
                    textView.setTypeface(typeface);
                    break;
            }
            textView.setText(typefaceNames[position]);
            return textView;
        }
    }

    /**
     * Adds a soft shadow (radius 4, offset 2 px down, mostly opaque black) to every preview label,
     * or removes it with a zero radius and a transparent color.
     */
    private void setIconShadow(boolean flag) {
        for (BubbleTextView icon : iconViews) {
            if (flag) {
                icon.setShadowLayer(4.0f, 0.0f, 2.0f, 0xdd000000);
            } else {
                icon.setShadowLayer(0.0f, 0.0f, 0.0f, 0x00000000);    //clears the shadow
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fl_label:
                labelSwitch.setChecked(!labelSwitch.isChecked());
                break;
            case R.id.fl_hotseat:
                hotseatSwitch.setChecked(!hotseatSwitch.isChecked());
                break;
            case R.id.fl_font_color:
                showColorDialog();
                break;
            case R.id.fl_shadow:
                // The checkbox is toggled first so that the preference, editedState and the
                // preview all read the new value.
                shadowText.setChecked(!shadowText.isChecked());
                iconLayoutPrefs.setIconTextShadow(shadowText.isChecked());
                editedState.textShadow = shadowText.isChecked();
                setIconShadow(shadowText.isChecked());
                break;

        }

        if (v instanceof ColorView) {

            ColorView cv = (ColorView) v;
            int fillColor = cv.getFillPaintColor();
            int strokeColor = cv.getStrokePaintColor();

            // Stores the id of the matching selection marker so the next dialog shows it on this
            // swatch.
            selectedViewId = findSelectViewId(v);
            prefsEditor().putInt("current_color_selected", selectedViewId).commit();
            prefsEditor().putInt("color_view_fill_paint_color", fillColor).commit();
            prefsEditor().putInt("color_view_stroke_paint_color", strokeColor).commit();

            iconLayoutPrefs.setIconTextColor(fillColor);
            editedState.textColor = fillColor;

            for (BubbleTextView iconView : iconViews) {
                iconView.setTextColor(fillColor);
            }

            colorPreview.setFillPaintColor(fillColor);
            colorPreview.setStrokePaintColor(strokeColor);

            // colorDialog is set whenever a swatch can be clicked, because the swatches exist only
            // inside the dialog that showColorDialog created.
            colorDialog.dismiss();
        }
    }

    /**
     * Builds a new dialog from the layout each time, wires the swatches and keeps the shown dialog
     * so a swatch click or onDestroy can dismiss it.
     */
    private void showColorDialog() {

        View view = View.inflate(getActivity(), R.layout.setting_icon_layout_font_color, null);

        bindColorSwatches(view);

        AlertDialog.Builder colorBuilder = new AlertDialog.Builder(getActivity());
        colorBuilder.setView(view);

        colorDialog = colorBuilder.show();
    }

    private void bindColorSwatches(View view) {

        for (int i = 0; i < colorViewIds.length; i++) {
            View colorView = view.findViewById(colorViewIds[i]);
            colorView.setOnClickListener(this);
        }

        // The stored id may not be found in this layout; in that case the first marker is shown.
        View selectView = view.findViewById(selectedViewId);
        if (selectView != null) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.select_one_one).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the index of the clicked swatch in colorViewIds and returns the marker id at the same
     * index. It returns the first marker when the view is null or matches no swatch.
     */
    private int findSelectViewId(View v) {
        int selectViewId = selectViewIds[0];
        if (v == null)
            return selectViewId;

        for (int i = 0; i < colorViewIds.length; i++) {
            int colorViewId = colorViewIds[i];
            if (v.getId() == colorViewId)
                selectViewId = selectViewIds[i];
        }

        return selectViewId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Applies the typeface to the previews, stores it in LauncherPreferences and records it in
     * editedState.
     */
    private void selectTypeface(int position) {

        setIconTypeface(position);
        iconLayoutPrefs.setIconTextTypeface(position);
        editedState.typeface = position;
    }

    @Override
    public void onResume() {
        super.onResume();
        launcher = LauncherApp.getInstance().getLauncher();
        SharedPreferences sharedPreferences = launcher.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE);
        deviceProfile = launcher.getDeviceProfile();
        iconCellHeightPx = deviceProfile.cellHeightPx;
        labelTopPaddingPx = 0;

        labelTextSizePx = deviceProfile.getIconTextSizePx();
        iconSizePx = deviceProfile.getIconSizePx();

        computeThresholdPx();
        populateIconViews(appContainer);

        savedState = iconLayoutPrefs.getIconLayoutState();
        // A stored typeface of -1 is treated as position 0, the plain sans-serif.
        if (savedState.typeface == -1) {
            savedState.typeface = 0;
        }

        try {
            editedState = (LauncherPreferences.IconLayoutState) savedState.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Must be loaded before the adapter is attached, since the adapter reads this array.
        typefaceNames = getResources().getStringArray(R.array.pref_icon_text_typeface);

        labelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iconLayoutPrefs.setIconLabelVisible(isChecked);
                editedState.labelVisible = isChecked;

                setControlsEnabled(isChecked);
                prefsEditor().putBoolean("label_switch_status", isChecked).commit();
            }
        });

        hotseatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iconLayoutPrefs.setHideHotseatText(isChecked);
                editedState.hideHotseatText = isChecked;
            }
        });

        TypefaceAdapter typefaceAdapter = new TypefaceAdapter(getActivity());
        typefaceSpinner.setAdapter(typefaceAdapter);
        typefaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectTypeface(position);
                prefsEditor().putInt("text_typeface", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Must come before computeThresholdScale, which divides by this base.
        baseIconSizePx = LauncherUtils.dpToPx(48.0f, getResources().getDisplayMetrics());
        baseFontSize = deviceProfile.iconTextSizePx;
        thresholdScale = computeThresholdScale();
        maxIconSizeProgress = progressFromScale(thresholdScale);

        iconSizeProgress = sharedPreferences.getInt("seekbar_icon_size_progress", defaultIconSizeProgress);
        // onProgressChanged does not check fromUser, so this programmatic change can also run
        // setIconSize through the listener.
        iconSizeSeekBar.setProgress(iconSizeProgress);
        setIconSize(iconSizeProgress);
        selectTypeface(savedState.typeface);
        // Passing false sets the position without animating it.
        typefaceSpinner.setSelection(savedState.typeface, false);

        // Step 2 is the default font size, the one that maps to scale 1.0.
        int fontSizeProgress = sharedPreferences.getInt("seekbar_font_size_progress", 2);
        setFontSize(fontSizeProgress);
        fontSizeSeekBar.setProgress(fontSizeProgress);

        int fillColor = sharedPreferences.getInt("color_view_fill_paint_color", 0xFFFFFFFF);
        colorPreview.setFillPaintColor(fillColor);
        int strokeColor = sharedPreferences.getInt("color_view_stroke_paint_color", 0xFFC6C6C6);
        colorPreview.setStrokePaintColor(strokeColor);

        selectedViewId = sharedPreferences.getInt("current_color_selected", selectViewIds[0]);
        setIconShadow(savedState.textShadow);
        shadowText.setChecked(savedState.textShadow);

        // Setting the switch calls its listener if the checked value changes, and the explicit
        // setControlsEnabled call covers the case where it does not change.
        labelSwitch.setChecked(savedState.labelVisible);
        setControlsEnabled(savedState.labelVisible);

        hotseatSwitch.setChecked(savedState.hideHotseatText);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!savedState.equals(editedState)) {
            logSettingChanges();
            LauncherApp.getInstance().refreshLayout();
            LauncherApp.getInstance().getLauncher().resetDeviceProfile();
            launcher.recreate();
            this.getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (colorDialog != null && colorDialog.isShowing()) {
                colorDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("IconLayoutFragment", "Fail dismiss dialog");
        }
        super.onDestroy();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seek_bar_icon_size:
                setIconSize(progress);
                break;

            case R.id.seek_bar_font_size:
                prefsEditor().putInt("seekbar_font_size_progress", progress).commit();
                setFontSize(progress);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Sends one analytics event for each value that differs between the opening state and the
     * edited state, so several changes produce several events.
     */
    private void logSettingChanges() {

        if (savedState.iconSizeScale != editedState.iconSizeScale)
            AnalyticsTracker.trackEvent("setting", "icon_layout_setting_category", "icon_size_change");

        if (savedState.textSizeScale != editedState.textSizeScale)
            AnalyticsTracker.trackEvent("setting", "icon_layout_setting_category", "icon_text_size_change");

        if (savedState.labelVisible != editedState.labelVisible)
            AnalyticsTracker.trackEvent("setting", "icon_layout_setting_category", "label_visible_change");

        if (savedState.typeface != editedState.typeface)
            AnalyticsTracker.trackEvent("setting", "icon_layout_setting_category", "icon_font_type_change");

        if (savedState.textColor != editedState.textColor)
            AnalyticsTracker.trackEvent("setting", "icon_layout_setting_category", "icon_color_change");

        if (savedState.textShadow != editedState.textShadow)
            AnalyticsTracker.trackEvent("setting", "icon_layout_setting_category", "icon_shadow_change");

        if (savedState.hideHotseatText != editedState.hideHotseatText)
            AnalyticsTracker.trackEvent("setting", "icon_layout_setting_category", "hide_hot_seat_text");

    }
}
