package com.zenrinor.launcher.news.newspage;

/**
 * Implemented by NewsPage to open URLs and set toolbar alpha.
 */
public interface NewsPageListener {

    void openWebView(String url);

    void onHeadViewScrolled(int alpha);
}
