/*
 * Events the left-screen view handles when it is shown or its items change.
 */
package com.zenrinor.launcher.leftscreen;

public interface LeftScreenListener {
	void onItemShow();

	void onAppItemChanged();

	void onItemRemoved();

	void onLeftScreenReset();
}
