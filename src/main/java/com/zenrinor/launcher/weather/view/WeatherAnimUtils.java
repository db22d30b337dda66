/*
 * Plays a frame-by-frame animation on one ImageView by swapping in drawables from an array of
 * resource ids. resetElements sets the view and frames and rewinds to the first frame. startAnim
 * shows the current frame and posts a delayed message, and the handler calls startAnim again until
 * the index passes the end, so each run plays the sequence once.
 */
package com.zenrinor.launcher.weather.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class WeatherAnimUtils {

    private Context mContext;
    private ImageView mImageView;
    private int[] mResIds;
    public int mIndex;

    private static final int UPDATE_RES = 1;
    public Handler sHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_RES:
                    if (mResIds == null || mIndex >= mResIds.length) {
                        break;
                    }
                    startAnim();
                    break;
            }
            return false;
        }
    });
    private static WeatherAnimUtils sWeatherAnimUtils;

    public WeatherAnimUtils(Context context) {
        mContext = context;
    }

    public void resetElements(ImageView imageView, int[] resIds) {
        mIndex = 0;
        mImageView = imageView;
        mResIds = resIds;
    }

    /**
     * resetElements must be called first. Each call shows one frame and advances mIndex, so five
     * frames appear 60 ms apart and the sixth message finds mIndex equal to the length and stops.
     */
    public void startAnim() {
        mImageView.setImageDrawable(mContext.getResources().getDrawable(mResIds[mIndex++]));
        sHandler.sendEmptyMessageDelayed(UPDATE_RES, 60);
    }
}
