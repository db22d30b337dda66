/*
 * Acts as the desktop search bar. A tap opens the search page, runs a browser search for typed
 * text, or starts hands-free voice search, and a long press offers to hide the bar. After
 * inflation the child buttons are looked up, and the voice button is hidden if no activity handles
 * voice search. On demand, an expanding white circle that fades out is drawn over the children.
 */
package com.zenrinor.launcher.swidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.search.SearchPage;
import com.zenrinor.launcher.search.SearchPageAdapter;
import com.zenrinor.launcher.util.HiddenSearchBarDialog;
import com.zenrinor.launcher.util.LayoutUtils;

import java.util.List;

public class SearchLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    private ImageButton searchImg;
    private ImageButton voice;
    private Context mContext;

    private TextView mSearchInput;
    private boolean mIsAnimRunning = false;
    private Paint mAnimPaint;
    /**
     * A start radius below zero means the first frame draws no circle, since Canvas draws nothing
     * for a non-positive radius.
     */
    private float mStartAnimRadius = -1;
    private float mEndAnimRadius = 2000;
    private float mAnimRadius;

    private float mAnimCycleCenterX = 0.4f;
    private float mAnimCycleCenterY = 0.5f;

    private int mAlpha;
    private int mStartAlpha = 200;
    private int mEndAlpha = 0;
    private static final long UPDATE_ANIM_DURATION = 800;
    private static final String TAG = "SearchLayout";
    /**
     * Activities able to handle hands-free voice search, filled in onFinishInflate; the voice
     * click reads this list, so it must be set before any click.
     */
    private List activities;

    public SearchLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOnClickListener(this);
        setOnLongClickListener(this);

        mAnimPaint = new Paint();
        mAnimPaint.setAntiAlias(true);
        mAnimPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the ripple circle is painted over them.
        super.dispatchDraw(canvas);
        Log.d(TAG, "dispatchDraw: " + mAlpha+": "+mAnimRadius);
        if (mIsAnimRunning) {
            mAnimPaint.setAlpha(mAlpha);
            // The centre uses integer division: a 1000 by 150 bar gives a centre of 200, 75.
            canvas.drawCircle(getWidth() / 5, getHeight() / 2, mAnimRadius, mAnimPaint);
        }
    }

    @TargetApi(16)
    @Override
    public void onClick(View v) {
        // When the search bar is turned off in preferences, every click is ignored.
        if (!LauncherPreferences.getInstance().isSearchBarEnabled()) {
            return;
        }
        SearchPage searchPage = ((Launcher) mContext).getSearchPage();
        switch (v.getId()) {
            case R.id.search_btn:
                if (null != mSearchInput) {
                    String text = mSearchInput.getText().toString();
                    String hint = getContext().getString(R.string.desk_search_hint_default);
                    // The default hint is compared as text, so a field showing only the hint
                    // counts as empty and opens the search page instead.
                    if(!TextUtils.isEmpty(text) && !hint.equals(text)){
                        AnalyticsTracker.logEvent("search_category","search_hot_word","desk");
                        SearchPageAdapter.searchByBrowser(text);
                        return;
                    }
                }
                searchPage.showByClick();
                break;
            case R.id.search_voice_btn:
                // Voice search starts only when some activity handles it; if starting fails, the
                // error is printed and nothing else happens.
                if(activities.size()!=0){
                        try {
                            Intent speech = new Intent(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE);
                            speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                            speech.putExtra(RecognizerIntent.EXTRA_PROMPT, " start speak");
                            mContext.startActivity(speech);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                break;
            // Clicks on the layout itself land here and open the search page.
            default:
                searchPage.showByClick();
                break;
        }
    }

    @TargetApi(16)
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        voice = (ImageButton) findViewById(R.id.search_voice_btn);
        voice.setOnClickListener(this);
        searchImg = ((ImageButton) findViewById(R.id.search_btn));
        searchImg.setOnClickListener(this);
        mSearchInput = (TextView) findViewById(R.id.search_content);
        LayoutUtils.applyFonts(this);

        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE);
        activities =  mContext.getPackageManager().queryIntentActivities(voiceIntent, 0);
        if(activities.size()==0){
            // INVISIBLE keeps the button's space, so the bar's layout does not shift.
            voice.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (LauncherPreferences.getInstance().isSearchBarEnabled()) {
            AnalyticsTracker.logEvent("launcher_setting", "hide_search_bar", "long_click");
            LauncherApp.getInstance().getLauncher().getDragLayerWrapper().setTouchEnable(false);

            HiddenSearchBarDialog.showHiddenSearchBarDialog(mContext);
            // Returning true consumes the long press; with the bar disabled the method returns
            // false and the press is not consumed.
            return true;
        }
        return false;
    }

    public void startUpdateAnim(){
        // Calls made while the ripple is running are ignored until the end listener clears the
        // flag.
        if(mIsAnimRunning){
            return;
        }
        mIsAnimRunning = true;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (float) animation.getAnimatedValue();
                // Radius and alpha blend linearly: at a value of 0.5 the radius is -1 + 2001 * 0.5
                // = 999.5 and the alpha is 200 - 100 = 100.
                mAnimRadius = mStartAnimRadius + (mEndAnimRadius-mStartAnimRadius) * animatorValue;
                mAlpha = (int)(mStartAlpha + (mEndAlpha-mStartAlpha) * animatorValue);
                Log.d(TAG, "onAnimationUpdate: "+mAlpha+"mAnimRadius= "+mAnimRadius);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimRunning = false;
            }
        });

        animator.setDuration(UPDATE_ANIM_DURATION);
        // The accelerate interpolator makes the circle grow and fade slowly at first and faster
        // toward the end of the 800 ms.
        animator.setInterpolator(new AccelerateInterpolator(0.8f));
        animator.start();
    }
}
