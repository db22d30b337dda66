/*
 * TextView that paints a shine bitmap over its text and slides it left to right in a loop. A
 * Handler posts message 1 every 15 ms while running is set. Each message advances offsetX and
 * rebuilds the translation matrix, and draw() then composites the bitmap with SRC_ATOP, so it
 * shows only where the text already drew pixels. Visibility changes and attaching or detaching
 * from the window start and stop the loop, and the constructor starts it at once.
 */
package com.zenrinor.launcher.battery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenrinor.launcher.R;

public class FlashTextView extends TextView {
	/**
	 * Pixels per millisecond. It is static, so init() in any instance overwrites it for all
	 * instances.
	 */
	private static float sweepSpeed = 0.062f;
	private boolean running = false;
	private float offsetX = 0f;
	/**
	 * Distance the sweep travels before wrapping; 420 stays in use only if the display width reads
	 * as 0.
	 */
	private int sweepWidth = 420;
	private Handler handler;
	private static int frameDelay = 15;
	private Paint paint;
	private Bitmap sweepBitmap;
	private Matrix matrix;
	private int screenWidth;

	public FlashTextView(final Context context, final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
		startSweep();
	}

	public FlashTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public FlashTextView(final Context context) {
		this(context, null);
	}

	/**
	 * Only x is used: the bitmap is centred on x and kept at the top. For example, x=100 with a
	 * 200px bitmap puts its left edge at 0.
	 */
	private void translateSweep(final float x, final float y) {
		final float left = x
				- sweepBitmap.getWidth()
				/ 2;
		this.matrix.reset();
		this.matrix.postTranslate(left, 0.0f);
		this.invalidate();
	}

	private void advanceFrame() {
		if (sweepBitmap != null) {
			// With a 1080px screen, sweepWidth is 720 and the speed is 0.24, so each 15 ms frame
			// moves 3.6px and 720px take 200 frames, or 3 s.
			offsetX += frameDelay * sweepSpeed;
			this.translateSweep(offsetX, 0);
			// Wraps to one bitmap width left of the view after passing sweepWidth plus the bitmap
			// width, or at once while the view is fully transparent.
			if (this.getAlpha() == 0
					|| offsetX > (float) sweepWidth + sweepBitmap.getWidth()) {
				offsetX = -sweepBitmap.getWidth();
			}
			// Reposting keeps the chain alive; after stopSweep clears running, handleMessage skips
			// advanceFrame and the chain ends.
			this.handler.sendEmptyMessageDelayed(1, frameDelay);
		}
	}
	
	private void init() {
		// The hardware layer gives the view its own buffer, so SRC_ATOP blends against this view's
		// text rather than what lies behind it.
		this.setLayerType(LAYER_TYPE_HARDWARE, null);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(final Message message) {
				if (message.what == 1 && running) {
					FlashTextView.this.advanceFrame();
					FlashTextView.this.invalidate();
				}
				return false;
			}
		});
		matrix = new Matrix();
		sweepBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.lc_bg_sweep);
		 paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
		if (screenWidth != 0) {
			sweepWidth = screenWidth * 2 / 3;
		}

		// Makes a pass across sweepWidth take about 3000 ms whatever the screen width.
		sweepSpeed = (float) sweepWidth / 3000;
	}
	
	public void startSweep() {
		// The guard prevents a second message chain from running alongside the first.
		if (!this.running) {
			this.running = true;
			this.handler.sendEmptyMessageDelayed(1, frameDelay);
		}
	}

	public void stopSweep() {
		if (this.running) {
			this.running = false;
			this.invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.getVisibility() == VISIBLE) {
			this.startSweep();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		this.stopSweep();
		// Drops the pending frame so that no advance runs after detach.
		this.handler.removeMessages(1);
		super.onDetachedFromWindow();
	}

	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);
		if (sweepBitmap != null ) {
			canvas.drawBitmap(sweepBitmap, matrix, paint);
		}
	}

	@Override
	public void setVisibility(final int visibility) {
		if (visibility != VISIBLE) {
			this.stopSweep();
		} else {
			this.startSweep();
		}
		super.setVisibility(visibility);
	}
}
