/*
 * Root of the weather widget: after inflation it applies the theme's clock widget background when
 * ThemeManager supplies one, and it measures like a plain RelativeLayout.
 */
package com.zenrinor.launcher.weather.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenrinor.launcher.theme.ThemeManager;

/**
 * 天气widget 根布局
 */
public class WeatherRootLayout extends RelativeLayout {

	@SuppressWarnings("deprecation")
	public WeatherRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Drawable background = ThemeManager.getInstance(getContext())
				.getClockWidgetBackground();
		// A null theme background keeps whatever background the layout declared.
		if (background != null) {
			setBackgroundDrawable(background);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
