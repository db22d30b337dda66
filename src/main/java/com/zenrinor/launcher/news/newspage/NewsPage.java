/*
 * Drawer layout that hosts the news screen: a navigation menu list, a toolbar, a tab strip and a
 * ViewPager of eleven NewsContentView pages, all wired in onFinishInflate. A page change, whether
 * from a swipe, a tab or a drawer menu pick (selectPage), keeps the tabs and the menu selection in
 * step. It also sends an analytics event and refreshes that page's header alpha. Pages report
 * header scrolling back through onHeadViewScrolled, which fades the toolbar background, and link
 * requests are passed on to the NewsFloatController.
 */
package com.zenrinor.launcher.news.newspage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.news.NewsFloatController;
import com.zenrinor.launcher.news.newspage.adapter.NavAdapter;
import com.zenrinor.launcher.news.newspage.adapter.NewsPagerAdapter;
import com.zenrinor.launcher.news.newspage.tabs.MaterialTabHost;
import com.zenrinor.launcher.news.newspage.view.NewsContentView;

import java.util.ArrayList;
import java.util.List;

public class NewsPage extends DrawerLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, NewsPageListener, DrawerListener {
    private final String tag = getClass().getSimpleName();
    private RecyclerView menuList;
    private ViewPager viewPager;
    private NewsPagerAdapter pagerAdapter;
    private LinearLayout toolBar;
    private MaterialTabHost tabHost;
    private NavAdapter menuAdapter;
    /**
     * Target for openWebView. It must be set through setOpenWebViewListener before any page asks
     * to open a link, because openWebView calls it without a null check.
     */
    private NewsFloatController openWebViewListener;
    /**
     * Pages built in onFinishInflate, indexed by pager position, and handed to the pager adapter.
     */
    private List<FrameLayout> contentViews = new ArrayList<>();


    public NewsPage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The event label is the page title, which is cast to String, so the adapter must return a
        // String title.
        AnalyticsTracker.sendEvent("abcnews", "page_access", (String) pagerAdapter.getPageTitle(position));
        tabHost.setSelectedNavigationItem(position);
        menuAdapter.setSelectedPosition(position);

        // Only a page the adapter actually holds at this position gets its header alpha refreshed,
        // which also updates the toolbar through onHeadViewScrolled.
        if (this.pagerAdapter.getViews().get(position) != null) {
            NewsContentView view = (NewsContentView) this.pagerAdapter.getViews().get(position);
            view.updateHeadAlpha();
        }
        Log.d(tag, "onPageSelected: position" + position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void selectPage(int position) {
        // The drawer is closed first. setCurrentItem then fires onPageSelected only if the
        // position differs from the current page, and that call syncs the tabs and the menu.
        closeDrawer(Gravity.START);
        viewPager.setCurrentItem(position);

    }

    @Override
    public void openWebView(String url) {
        openWebViewListener.openWebView(url);
    }

    @Override
    public void onHeadViewScrolled(int alpha) {
        Log.d(tag, "onHeadViewScrolled: " + alpha);
        // The alpha follows Drawable.setAlpha's 0 to 255 range, where 0 is fully transparent,
        // which is the toolbar's starting state.
        toolBar.getBackground().setAlpha(alpha);

    }

    public String getCurrentTitle() {
        int position = viewPager.getCurrentItem();

        String title = (String) pagerAdapter.getPageTitle(position);
        return title;
    }

    public void setOpenWebViewListener(NewsFloatController openWebViewListener) {
        this.openWebViewListener = openWebViewListener;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.news_drawer_toggle) {
            openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //init slidedrawer

        menuAdapter = new NavAdapter(getContext(), this);
        menuList = (RecyclerView) this.findViewById(R.id.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        menuList.setAdapter(menuAdapter);


        findViewById(R.id.news_drawer_toggle).setOnClickListener(this);


        //init other widget
        toolBar = (LinearLayout) findViewById(R.id.news_tool_bar);

        tabHost = (MaterialTabHost) findViewById(R.id.news_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A fixed count of eleven pages. Each page is given its index and this view as its header
        // scroll listener before it is added in order.
        for (int i = 0; i < 11; i++) {
            NewsContentView view = (NewsContentView) LayoutInflater.from(getContext()).inflate(R.layout.news_page_last_news_fragment_layout, null);
            view.setOnHeadViewScrolledListener(this);
            view.initViews(view);
            view.setCurrentPosition(i);
            contentViews.add(view);

        }
        // The adapter is given this view along with the pages, so it can route callbacks back
        // here.
        pagerAdapter = new NewsPagerAdapter(getContext(), contentViews, this);
        viewPager.setAdapter(pagerAdapter);
        // The tab strip follows the pager. The listener added next handles the analytics, menu and
        // header syncing.
        tabHost.setUpWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // The toolbar starts with the primary color at alpha 0, fully transparent, and becomes
        // visible only as pages report header scrolling.
        toolBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolBar.getBackground().setAlpha(0);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
