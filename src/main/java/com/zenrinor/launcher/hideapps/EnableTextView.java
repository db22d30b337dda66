/*
 * A TextView whose text colour shows whether it is enabled: setEnabled picks the black text colour
 * or the disabled colour first, then stores the flag in the base view.
 */
package com.zenrinor.launcher.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenrinor.launcher.R;

public class EnableTextView extends TextView{

    public EnableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setTextColor(enabled ? this.getResources().getColor(R.color.text_color_black)
                : this.getResources().getColor(R.color.pref_tools_hide_app_settings_disable_color));
        super.setEnabled(enabled);
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }
}
