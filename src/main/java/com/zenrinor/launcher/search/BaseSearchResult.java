package com.zenrinor.launcher.search;

import android.graphics.Bitmap;

/** What a contact found by the search page carries (SearchInfoLoader matches on these). */
public class BaseSearchResult {
    public String name;
    public String number;
    public String normalizedNumber;
    public String contactId;
    public String sortKey;
    public Bitmap photo;
}
