package com.zenrinor.launcher.theme.view.cropview.callback;

/**
 * @description: callback for cropping confirm
 */
public interface CropConfirmListener extends BaseCropListener {
    /**
     * Confirm callback; onDismiss is inherited from BaseCropListener.
     */
    void onConfirm();
}
