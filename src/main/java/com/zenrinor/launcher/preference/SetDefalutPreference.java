/*
 * Preference row that, on binding, applies the app font to the whole row and sets fixed colors on
 * the title and summary. It also adjusts the platform icon frame when present.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.util.FontManager;

public class SetDefalutPreference extends Preference {

    private final String tag = getClass().getSimpleName();

    public SetDefalutPreference(Context context) {
        super(context);

    }

    public SetDefalutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetDefalutPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Log.d(tag, "onBindView: ");
        // Assumes the bound row view is a ViewGroup, since it is cast before applying the font.
        FontManager.applyFont(getContext(), (ViewGroup) view);

        // Despite the variable names, the title view gets the black text color and the summary
        // view gets the summary color.
        TextView summary = (TextView) view.findViewById(android.R.id.title);
        if (summary != null) {
            summary.setTextColor(getContext().getResources().getColor(R.color.text_color_black));
        }

        TextView title = (TextView) view.findViewById(android.R.id.summary);
        if (title != null) {
            title.setTextColor(getContext().getResources().getColor(R.color.settings_summary_color));
        }

        // Looks up the framework's icon_frame id by name; if the row has it, removes its minimum
        // width, centers the icon and pads it 10 px left and 45 px right.
        LinearLayout icon = (LinearLayout) view.findViewById(Resources.getSystem().getIdentifier("icon_frame", "id", "android"));
        if (icon != null) {
            icon.setMinimumWidth(0);
            icon.setGravity(Gravity.CENTER);
            icon.setPadding(10, 0, 45, 0);
        }

    }
}
