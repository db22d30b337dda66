// The missing news item: one class for news.newspage.bean.NewsItem (NewsListAdapter) and
// news.newspage.model.NewsItem (NewsListener, NewsContentView), which the callers now import from here.
package com.zenrinor.launcher.news.newspage.bean;

/** One article of a news channel, as NewsContentManager reads it from the feed. */
public class NewsItem {
    public String newsId;
    public String title;
    public String description;
    public String source;
    public String url;
    public String imageUrl;
    /** Publication time, in milliseconds since the epoch. */
    public long time;
}
