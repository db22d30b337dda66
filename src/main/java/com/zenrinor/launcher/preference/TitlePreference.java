/*
 * Preference that, when created from XML, reads a title attribute from its TitlePreference
 * styleable as both a resource id and a string. The view it creates is the superclass's own.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.R;

public class TitlePreference extends Preference  {

    private final String tag = getClass().getSimpleName();
    private int titleResId;
    private String titleText;
    public TitlePreference(Context context) {
        super(context);

    }

    public TitlePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray =  context.obtainStyledAttributes(attrs, R.styleable.TitlePreference);
        int n = typedArray.getIndexCount();
        // Walks the attributes set in XML from last to first; getIndex returns each attribute's
        // position in the styleable array.
        for (int i = n-1; i >= 0; i--) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                // Index 0 is the styleable's first attribute; both its resource id, or 0 if it has
                // none, and its string value are kept.
                case 0:
                    titleResId = typedArray.getResourceId(attr,0);
                    titleText = typedArray.getString(attr);
                    break;
            }
        }
        // Recycling returns the TypedArray for reuse, so it must not be read after this line.
        typedArray.recycle();
        Log.d(tag, "TitlePreference: ");
    }

    public TitlePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        TextView tvTile = (TextView) view.findViewById(R.id.title);
        return view;
    }
}
