/*
 * Reports crop progress as an int and, unlike the other crop callbacks, has no dismissal hook.
 */
package com.zenrinor.launcher.theme.view.cropview.callback;

public interface CropProgressListener {
    void onProgress(int ratio);
}
