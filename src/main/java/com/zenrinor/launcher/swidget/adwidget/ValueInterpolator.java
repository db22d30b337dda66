/*
 * Maps a float linearly from an input range onto an output range.
 */
package com.zenrinor.launcher.swidget.adwidget;

public class ValueInterpolator {
   private float mRangeMapFromMin;
   private float mRangeMapToMin;
   private float mScaleFactor;

   public ValueInterpolator(float min_in, float max_in, float min_out, float max_out) {
      this.mRangeMapFromMin = min_in;
      this.mRangeMapToMin = min_out;
      // For example, mapping 0..1 onto 0..100 gives a scale of 100. Equal input bounds produce
      // Infinity or NaN instead of an exception.
      mScaleFactor = (max_out - min_out) / (max_in - min_in);
   }

   public ValueInterpolator(float[] rangeIn, float[] rangeOut) {
      this(rangeIn[0], rangeIn[1], rangeOut[0], rangeOut[1]);
   }

   public float map(float val_in) {
      // map(0.5) gives 0 + 0.5 * 100 = 50. Inputs outside the range extrapolate along the same
      // line.
      return mRangeMapToMin + (val_in - mRangeMapFromMin) * mScaleFactor;
   }
}
