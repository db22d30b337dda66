/*
 * Callback for switching pages by position; NewsPage closes its drawer and then moves its pager.
 */
package com.zenrinor.launcher.news.newspage;

public interface DrawerListener {
    void selectPage(int position);

}
