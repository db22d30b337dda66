/*
 * Serves a fixed list of pre-built pages to a ViewPager, one per news tab. When the pager
 * instantiates a page it is recorded in views by position, attached to the shared
 * NewsContentManager, asked to load news for that position's channel and then added to the
 * container. Page titles come from the same news_page_tabs array the navigation drawer uses.
 */
package com.zenrinor.launcher.news.newspage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.news.newspage.NewsPageListener;
import com.zenrinor.launcher.news.newspage.manager.NewsContentManager;
import com.zenrinor.launcher.news.newspage.view.NewsContentView;

import java.util.List;
import java.util.TreeMap;

public class NewsPagerAdapter extends PagerAdapter {
    private Context context;
    private List<FrameLayout> pages;
    private String[] titles;
    private final NewsContentManager contentManager;

    /**
     * Keyed by page position in sorted order; entries are added on instantiation and not removed
     * when a page is destroyed.
     */
    public TreeMap<Integer, NewsContentView> views = new TreeMap<>();

    public TreeMap<Integer, NewsContentView> getViews() {
        return views;
    }

    public NewsPagerAdapter(Context context, List<FrameLayout> pages, NewsPageListener listener) {
        this.context = context;
        this.pages = pages;
        titles = context.getResources().getStringArray(R.array.news_page_tabs);
        contentManager = NewsContentManager.getInstance(this.context);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiatePage(container, position);
    }

    public View instantiatePage(ViewGroup container, int position) {
        Log.d("NewsViewPagerAdapter", "instantiateItem: position---->" + position);
        // Every FrameLayout in pages must be a NewsContentView, or this cast throws.
        NewsContentView view = (NewsContentView) pages.get(position);
        views.put(position, view);
        contentManager.attachView(view);
        // News is requested again each time the pager re-creates a page, with "1" appended to the
        // channel id as a string.
        contentManager.loadNews(context, contentManager.getChannelIdAt(position) + "1", true, view ,view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
