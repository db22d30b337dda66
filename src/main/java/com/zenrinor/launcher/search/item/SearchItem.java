/*
 * Common type for search rows. getType returns an index into SearchSection's resource arrays.
 */
package com.zenrinor.launcher.search.item;

public interface SearchItem {

    int getType();

}
