/*
 * RecyclerView subclass that adds no behavior. Its constructors pass straight to the base class,
 * so it can be built in code or inflated from XML.
 */
package com.zenrinor.launcher.leftscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LeftScreenRecyclerView extends RecyclerView {

	public LeftScreenRecyclerView(Context context) {
		super(context);
	}

	public LeftScreenRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftScreenRecyclerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
