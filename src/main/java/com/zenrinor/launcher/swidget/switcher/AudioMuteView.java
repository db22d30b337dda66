/*
 * Implements a ringer toggle button: a click reads the current ringer mode from AudioManager and
 * flips between normal and vibrate. An AudioMuteStateReceiver, registered while the view is
 * attached, updates the icon whenever the system reports a mode change. The view never sets its
 * own image, so the icon also follows changes made elsewhere. Registration on attach and
 * unregistration on detach must stay paired.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenrinor.analyticsutil.AnalyticsTracker;

/**
 * 静音开关，在正常响铃和震动之间切换
 */
public class AudioMuteView extends ImageButton implements View.OnClickListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "AudioMuteView";

	private AudioMuteStateReceiver audioMuteStateReceiver;
	private AudioManager audioManager;

	public AudioMuteView(Context context) {
		super(context);
		initAudioManager(context);
		setOnClickListener(this);
	}

	public AudioMuteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAudioManager(context);
		setOnClickListener(this);
	}

	private void initAudioManager(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * A fresh receiver is created on each attach and stored in the field that onDetachedFromWindow
	 * unregisters. Because the ringer-mode broadcast is sticky, registering also delivers the
	 * current mode and sets the initial icon.
	 */
	private void registerReceiver(Context context) {
		audioMuteStateReceiver = new AudioMuteStateReceiver(context, this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		context.registerReceiver(audioMuteStateReceiver, intentFilter);
	}

	/**
	 * Normal goes to vibrate, while silent and vibrate both go to normal, so repeated clicks
	 * alternate between normal and vibrate. An unknown mode returns early and records no analytics
	 * event.
	 */
	private void switchCurRingMode(int ringMode) {
		switch (ringMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			break;
		case AudioManager.RINGER_MODE_SILENT:
		case AudioManager.RINGER_MODE_VIBRATE:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		default:
			return;
		}
		AnalyticsTracker.trackEvent("custom_widget", "switcher", "switcher_volume");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerReceiver(getContext());
	}

	@Override
	public void onClick(View v) {
		switchCurRingMode(audioManager.getRingerMode());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(audioMuteStateReceiver);
	}

}
