/*
 * Base activity that wraps each subclass layout in a SwipeBackLayout inside a RelativeLayout root.
 * onCreate passes the subclass's layout id to setContentView, which builds the wrapper and
 * inflates the layout into it. Pull-to-back is then turned off before initContent runs. Subclasses
 * supply the layout id and their setup code, and can change the drag edge.
 */
package com.zenrinor.launcher.battery.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class SwipeBackActivity extends AppCompatActivity implements
		SwipeBackLayout.SwipeBackListener {
	private SwipeBackLayout swipeLayout;
	private RelativeLayout rootLayout;

	/**
	 * Replaces both fields on every call, so a second setContentView drops the earlier swipe
	 * layout and its content.
	 */
	private View createRootLayout() {
		rootLayout = new RelativeLayout(this);
		swipeLayout = new SwipeBackLayout(this);
		swipeLayout.setOnSwipeBackListener(this);
		rootLayout.addView(swipeLayout);
		return rootLayout;
	}

	/**
	 * Swipe progress is ignored here; subclasses may override this to react to it.
	 */
	@Override
	public void onSwipeProgress(float progress, float x) {

	}

	public abstract int getLayoutResId();

	public abstract void initContent();

	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutResId());
		// Needs setContentView to have run first, because that call creates swipeLayout.
		getSwipeBackLayout().setEnablePullToBack(false);
		initContent();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(createRootLayout());
		// The layout is inflated with a null parent, so the layout_* attributes on its root are
		// not applied until it is added to swipeLayout.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		swipeLayout.addView(view);
	}

	public void setDragEdge(SwipeBackLayout.SwipeDirection direction) {
		swipeLayout.setDragEdge(direction);
	}

}
