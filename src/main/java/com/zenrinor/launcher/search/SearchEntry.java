/*
 * Plain holder for a searchable entry's title, subtitle, full text and initials.
 */
package com.zenrinor.launcher.search;

public class SearchEntry {
    public String title;
    public String subtitle;
    public String full;
    public String initials;
}
