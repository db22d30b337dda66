/*
 * Plain holder for a background drawable, a memory icon drawable, and text size and color, where
 * both ints default to zero.
 */
package com.zenrinor.launcher.theme.bean;

import android.graphics.drawable.Drawable;

public class SpeedUpTheme {
  public int textSize = 0;
  public int textColor = 0;
  public Drawable backgroundDrawable;
  public Drawable memoryIcon;

  @Override
  public String toString() {
    return "SpeedUpTheme(backgroundDrawable=" + backgroundDrawable + " Bitmap=" + memoryIcon + " textSize=" + textSize + " textColor=" + textColor + ")";
  }
}
