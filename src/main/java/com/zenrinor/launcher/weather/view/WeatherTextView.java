/*
 * Draws like a plain TextView, except that when a top compound drawable is set, onDraw first moves
 * the canvas down by half the height left over after the drawable and the text.
 */
package com.zenrinor.launcher.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * Centers the text together with its top compound drawable vertically.
 */
public class WeatherTextView extends TextView {

	public WeatherTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableTop = drawables[1];
			if (drawableTop != null) {
				Rect textBound = new Rect();
				float textHeight = 0.0f;
				if (!TextUtils.isEmpty(getText())) {
					getPaint().getTextBounds(getText().toString(), 0,
							getText().length(), textBound);
					textHeight = textBound.bottom - textBound.top;
				}
				Log.d("onDraw", "" + getCompoundDrawablePadding());

				float contentHeight = drawableTop.getIntrinsicHeight()
						+ textHeight;
				canvas.translate(0, (getHeight() - contentHeight) / 2);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
