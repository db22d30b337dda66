/*
 * Shows Facebook native ads as cards in a stacked vertical pager. It has three panels (progress,
 * pager and error), and each result path makes exactly one of them visible. After inflation it
 * finds its children, builds nine reusable item views, attaches them through an adapter, and
 * requests ads from AdUtil with mAdCallback. A successful load fills every view and records the
 * time in LauncherPreferences. updateAds uses that time to reload at most once per thirty minutes.
 */
package com.zenrinor.launcher.swidget.adwidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ad.AdUtil;
import com.zenrinor.launcher.theme.ad.NativeAdStateListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡牌广告布局
 */

public class AdRollLayout extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = "AdRollLayout";
    public static final int NUMBER_OF_ADS = 3;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which is thirty minutes.
     */
    private static final long DEFAULT_UPDATE_AD_TIME = 1000 * 60 * 30;
    private FlippableStackView mViewPager;
    private PagerAdapter mAdapter;
    private LinearLayout mProcessBar;
    private LinearLayout mErrorLayout;

    /**
     * Holds three groups of NUMBER_OF_ADS item views (nine in all). The pager's positions index
     * straight into this list.
     */
    private List<View> mViewList = new ArrayList<>(NUMBER_OF_ADS * 3);
    private NativeAdsManager mFbNativeAdsManager;


    /**
     * Receives the load outcome. Success defers to updateAdViews, which still checks isLoaded
     * before showing ads.
     */
    private NativeAdStateListener mAdCallback = new NativeAdStateListener() {
        @Override
        public void onNativeAdLoaded() {
            Log.d(TAG, "onNativeAdLoaded: ");
            updateAdViews();
        }

        @Override
        public void onNativeAdLoadedError() {
            Log.d(TAG, "onNativeAdLoadedError: ");
            mProcessBar.setVisibility(GONE);
            mViewPager.setVisibility(GONE);
            mErrorLayout.setVisibility(VISIBLE);
        }
    };

    public AdRollLayout(Context context) {
        super(context);
    }

    public AdRollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdRollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call appends nine more views, and initView calls it once. Views are inflated with no
     * parent because the adapter attaches them later.
     */
    private void createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < NUMBER_OF_ADS * 3; i++) {
            View view = inflater.inflate(R.layout.swidget_ad_item, null);
            mViewList.add(view);
        }
    }

    /**
     * Must run after inflation so that findViewById can reach the child views.
     */
    private void initView() {
        mViewPager = (FlippableStackView) findViewById(R.id.ad_view_pager);
        mProcessBar = (LinearLayout) findViewById(R.id.progress_container);
        mErrorLayout = (LinearLayout) findViewById(R.id.ad_error_page);

        mErrorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry tap does nothing until a manager exists, which only happens once the
                // pager was found.
                if (mFbNativeAdsManager != null) {
                    mFbNativeAdsManager.loadAds();
                    mErrorLayout.setVisibility(GONE);
                    mViewPager.setVisibility(GONE);
                    mProcessBar.setVisibility(VISIBLE);
                }
            }
        });

        // The item views, the adapter and the ad request are set up only when the pager child is
        // present.
        if (mViewPager != null) {
            mViewPager.initStack(4, StackPageTransformer.Orientation.VERTICAL);

            createView();

            mAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return mViewList.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the view itself as the page key, so identity
                    // comparison matches pages.
                    return view == object;
                }

                @Override
                public int getItemPosition(Object object) {
                    // PagerAdapter's default keeps every page where it is, so notifyDataSetChanged
                    // leaves the existing views in place and their content is refreshed directly.
                    return super.getItemPosition(object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(mViewList.get(position));
                    return mViewList.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Only detaches the view; mViewList keeps it, so the view can be added again
                    // later.
                    container.removeView((View) object);
                }
            };

            mViewPager.setAdapter(mAdapter);
            mViewPager.setOnPageChangeListener(this);
            // Starts on index 3, the first card of the middle group (indices 3 to 5).
            mViewPager.setCurrentItem(NUMBER_OF_ADS);

            //Load facebook ads
            mFbNativeAdsManager = AdUtil.loadFbNativeAd(getContext(), mAdCallback);

        }
    }

    /**
     * show ads when data update success
     */
    private void updateAdViews() {
        // A manager that is missing or not loaded falls through to the error panel.
        if (mFbNativeAdsManager != null && mFbNativeAdsManager.isLoaded()) {
            for (int i = 0; i < mViewList.size(); i++) {
                // Each view asks for its own ad. A null ad skips that view, which keeps whatever
                // it showed before.
                NativeAd nativeAd = mFbNativeAdsManager.nextNativeAd();
                if (nativeAd != null) {
                    // Clears any earlier view binding of this ad before it is bound to this card.
                    nativeAd.unregisterView();

                    View contentView = mViewList.get(i);
                    ImageView fb_adIv = (ImageView) contentView.findViewById(R.id.fb_ad_iv);
                    ImageView adIcon = (ImageView) contentView.findViewById(R.id.ad_icon);
                    TextView adTitle = (TextView) contentView.findViewById(R.id.ad_title);
                    adTitle.setText(nativeAd.getAdTitle());
                    Glide.with(getContext().getApplicationContext()).load(nativeAd.getAdCoverImage().getUrl()).into(fb_adIv);
                    Glide.with(getContext().getApplicationContext()).load(nativeAd.getAdIcon().getUrl()).into(adIcon);

                    List<View> clickViewList = new ArrayList<>();
                    clickViewList.add(adIcon);
                    clickViewList.add(fb_adIv);
                    // Taps on the icon or the cover image count as ad clicks.
                    nativeAd.registerViewForInteraction(adIcon, clickViewList);
                }
            }
            Log.d(TAG, "onNativeAdLoaded: hide view processbar");
            mAdapter.notifyDataSetChanged();

            mProcessBar.setVisibility(GONE);
            mErrorLayout.setVisibility(GONE);
            mViewPager.setVisibility(VISIBLE);
            mViewPager.requestLayout();
            // Stored only on success, so a failed load lets the next updateAds call reload
            // straight away.
            LauncherPreferences.getInstance().setLastUpdateAdTime(System.currentTimeMillis());
        }else {
            mProcessBar.setVisibility(GONE);
            mViewPager.setVisibility(GONE);
            mErrorLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the layout's children exist.
        initView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(TAG, "onPageScrollStateChanged: " + state);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Log.d(TAG, visibility == VISIBLE ? "onWindowVisibilityChanged: visible" : "onWindowVisibilityChanged: invisible");
        super.onWindowVisibilityChanged(visibility);
    }

    public void updateAds() {
        Log.d(TAG, "updateAds: --->");
        //update Ads when outof DEFAULT_UPDATE_AD_TIME
        if ((System.currentTimeMillis() - LauncherPreferences.getInstance().getLastUpdateAdTime()) > DEFAULT_UPDATE_AD_TIME) {
            int currentItem = mViewPager.getCurrentItem();
            // Moves the pager one card forward within or around the middle group: 3 becomes 4, 4
            // becomes 5, 2 becomes 4, and 5 wraps to 3. Any other index is left unchanged.
            if (currentItem >= NUMBER_OF_ADS && currentItem < NUMBER_OF_ADS * 2 - 1) {
                mViewPager.setCurrentItem(currentItem + 1);
            } else if (currentItem == NUMBER_OF_ADS - 1) {
                mViewPager.setCurrentItem(NUMBER_OF_ADS + 1);
            } else if (currentItem == NUMBER_OF_ADS * 2 - 1) {
                mViewPager.setCurrentItem(NUMBER_OF_ADS);
            }

            if (mFbNativeAdsManager != null) {
                mViewPager.setVisibility(GONE);
                mErrorLayout.setVisibility(GONE);
                mProcessBar.setVisibility(VISIBLE);
                // The result comes back through mAdCallback, which either refills the views or
                // shows the error panel.
                mFbNativeAdsManager.loadAds();
            }
        }
    }
}
