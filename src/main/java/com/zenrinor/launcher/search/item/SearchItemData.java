/*
 * Plain holder for a row's title, subtitle, action and data strings.
 */
package com.zenrinor.launcher.search.item;

public class SearchItemData {

    public String title;
    public String subtitle;
    public String action;
    public String data;
}
