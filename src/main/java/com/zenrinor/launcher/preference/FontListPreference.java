/*
 * Replaces the list preference's own dialog with ListChoiceDialogFragment. The current entries,
 * entry values and value are passed in, and a tap on an item goes through the change listener
 * before the value is stored.
 */
package com.zenrinor.launcher.preference;

import android.app.Activity;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrinor.launcher.util.FontManager;

/**
 * A list setting shown in the launcher's font; a tap opens ListChoiceDialogFragment, and the
 * chosen value is stored (when the change listener allows it) and its position told to the
 * listener.
 */
public class FontListPreference extends ListPreference {

    /**
     * Receives the tapped position, even when the change listener refuses the new value.
     */
    public interface OnWallpaperDisplayListener {
        void onChanged(int whichItem);
    }

    private OnWallpaperDisplayListener listener;

    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWallpaperDisplayListener(OnWallpaperDisplayListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        FontManager.applyFont(getContext(), (ViewGroup) view);
    }

    @Override
    protected void onClick() {
        ListChoiceDialogFragment dialog = new ListChoiceDialogFragment();
        // A missing dialog title is passed on as null rather than as text.
        dialog.setData(getDialogTitle() == null ? null : getDialogTitle().toString(),
                getEntries(), getEntryValues());
        dialog.setSelectedValue(getValue());
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the entry values, which must therefore line up with the
                // entries shown.
                String value = getEntryValues()[position].toString();
                // The value is stored only when the change listener returns true.
                if (callChangeListener(value)) {
                    setValue(value);
                }
                if (listener != null) {
                    listener.onChanged(position);
                }
            }
        });
        // The context must be an Activity, since its fragment manager shows the dialog; the
        // preference key serves as the fragment tag.
        dialog.show(((Activity) getContext()).getFragmentManager(), getKey());
    }
}
