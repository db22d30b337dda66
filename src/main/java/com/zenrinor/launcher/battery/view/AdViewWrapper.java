/*
 * LinearLayout container that takes horizontal drags away from its children. It records the X of
 * each down event and, once a move or up event lands more than the touch slop away horizontally,
 * intercepts the gesture so the rest of it reaches this view's onTouchEvent instead of the child.
 * Vertical movement is not measured.
 */
package com.zenrinor.launcher.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class AdViewWrapper extends LinearLayout {
	/**
	 * The static form of getTouchSlop, not tied to this view's context or display.
	 */
	private int touchSlop = ViewConfiguration.getTouchSlop();
	private float downX;

	public AdViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public AdViewWrapper(Context context) {
		super(context);
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		Log.d("SimpleAdViewWrapper", "onInterceptTouchEvent: " + event);
		int action = event.getAction();
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("SimpleAdViewWrapper", "onInterceptTouchEvent: ---->");
			// Returning true takes the remaining events from the child; for example, down at x=100
			// and a move to x=130 gives 30, which is larger than a slop of 8.
			if (Math.abs(downX - x) > touchSlop) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(downX - x) > touchSlop) {
				return true;
			}
			break;
		default:
			break;
		}

		return super.onInterceptTouchEvent(event);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("SimpleAdViewWrapper", "onTouchEvent: " + event);
		int action = event.getAction();
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// downX is shared with onInterceptTouchEvent and is also recorded here for down events
			// that reach this view directly.
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags beyond the slop are consumed here and never passed to LinearLayout's own
			// handling.
			if (Math.abs(downX - x) > touchSlop) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(downX - x) > touchSlop) {
				return true;
			}
			break;
		default:
			break;
		}
		
		return super.onTouchEvent(event);
	}
	

}
