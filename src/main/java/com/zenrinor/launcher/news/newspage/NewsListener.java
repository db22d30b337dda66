/*
 * Callbacks for news loading: loaded items with a flag, and changes in loading state.
 */
package com.zenrinor.launcher.news.newspage;

import com.zenrinor.launcher.news.newspage.bean.NewsItem;

import java.util.List;

public interface NewsListener {
    void onNewsLoaded(List<NewsItem> items, boolean isLoaded);

    void onLoadingChanged(boolean isloading);
}
