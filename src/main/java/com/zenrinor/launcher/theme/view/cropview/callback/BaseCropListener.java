/*
 * Root crop callback with one dismissal hook, extended by the confirm, result and plain crop
 * listeners.
 */
package com.zenrinor.launcher.theme.view.cropview.callback;

public interface BaseCropListener {
    void onDismiss();
}
