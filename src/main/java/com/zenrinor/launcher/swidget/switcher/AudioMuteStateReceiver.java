/*
 * Keeps a ringer-mode image button in step with the system. Each ringer-mode-changed broadcast
 * carries the new mode, and the receiver swaps the button's drawable to match it.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ImageButton;

import com.zenrinor.launcher.R;

public class AudioMuteStateReceiver extends BroadcastReceiver {
    private final Context mContext;
    private final ImageButton mImageButton;

    public AudioMuteStateReceiver(Context context, ImageButton imageButton) {
        mContext = context;
        mImageButton = imageButton;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ringer-mode broadcasts change the icon; any other action falls through untouched.
        if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
            // A broadcast without the extra counts as normal mode and shows the normal icon.
            // Silent and vibrate share one silent icon, and any unrecognised mode leaves the
            // current image as it is.
            switch (intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL)) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    mImageButton.setImageResource(R.drawable.swidget_switcher_ringer_silent);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    mImageButton.setImageResource(R.drawable.swidget_switcher_ringer_normal);
                    break;
                default:
                    break;
            }
        }
    }

}
