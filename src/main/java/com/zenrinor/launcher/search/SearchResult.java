/*
 * Search result that adds one SearchEntry to BaseSearchResult's data.
 */
package com.zenrinor.launcher.search;

public class SearchResult extends BaseSearchResult {
    public SearchEntry item;
}
