/*
 * A frame layout that answers a click with a translucent dark circle spreading, over 300 ms, from
 * the point where the touch went down. onTouchEvent records the down point, and the click listener
 * set in the constructor starts the animator. Each frame redraws with the new fraction, and at the
 * end the circle is cleared and the RippleCompleteListener, if set, is told.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row that answers a tap with a ripple spreading from the touch point; when the ripple has
 * spread, the listener hears of it.
 */
public class RippleView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator ripple = ValueAnimator.ofFloat(0f, 1f);
    private RippleCompleteListener listener;
    private float x, y, fraction;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a ViewGroup skips its own onDraw, and the ripple would never appear.
        setWillNotDraw(false);
        paint.setColor(Color.argb(40, 0, 0, 0));
        ripple.setDuration(300);
        ripple.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ripple.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing fraction hides the circle, since onDraw draws only while fraction is
                // above 0.
                fraction = 0;
                invalidate();
                if (listener != null) {
                    listener.onRippleComplete(RippleView.this);
                }
            }
        });
        // A click listener set later from outside replaces this one, and clicks then no longer
        // start the ripple.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ripple.start();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down point is kept, so the ripple centres where the touch began even if the
            // finger moved before release.
            x = event.getX();
            y = event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setOnRippleCompleteListener(RippleCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fraction > 0) {
            // The radius grows to the view's larger side: on a 600 x 100 row it reaches 600 px at
            // the end.
            canvas.drawCircle(x, y, fraction * Math.max(getWidth(), getHeight()), paint);
        }
    }

    public interface RippleCompleteListener {
        void onRippleComplete(RippleView rippleView);
    }
}
