/*
 * Search result carrying the raw query text for a web search row.
 */
package com.zenrinor.launcher.search.item;

public class WebItem implements SearchItem {
    public String query;

    public WebItem(String query) {
        this.query = query;
    }

    @Override
    public int getType() {
        return 5;
    }
}
