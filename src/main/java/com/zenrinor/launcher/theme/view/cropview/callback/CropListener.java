package com.zenrinor.launcher.theme.view.cropview.callback;

/**
 * @description: crop base interface
 */
public interface CropListener extends BaseCropListener{

}
