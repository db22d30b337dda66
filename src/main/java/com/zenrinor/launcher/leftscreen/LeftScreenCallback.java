/*
 * Passes launcher page events to the left-screen view. When a view is set, onShow asks it to show
 * its items and then runs any pending one-shot actions. Each pending flag is cleared before its
 * call, so the action fires once. With no view set, the flags stay pending.
 */
package com.zenrinor.launcher.leftscreen;

import android.util.Log;

import com.zenrinor.launcher.Launcher;

public class LeftScreenCallback implements Launcher.LauncherListener {

	private LeftScreenListener view;

	private boolean appItemChanged;
	private boolean itemRemovePending;
	private boolean defaultPending;

	/** The left-screen view that hears the shows (the launcher sets it when it makes the view). */
	public void setView(LeftScreenListener view) {
		this.view = view;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void onShow(boolean animate) {
		Log.d("LeftScreenCallback", "onShow: ");
		if (view != null) {
			view.onItemShow();
			if(appItemChanged) {
				Log.d("LeftScreenCallback", "onShow: mIsAppItemChanged");
				appItemChanged = false;
				view.onAppItemChanged();
			}
			if (itemRemovePending) {
				itemRemovePending = false;
				view.onItemRemoved();
			}
			if (defaultPending) {
				defaultPending = false;
				view.onLeftScreenReset();
			}
		}
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onScroll(float progress) {

	}

}
