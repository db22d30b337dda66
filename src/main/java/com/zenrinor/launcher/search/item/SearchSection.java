/*
 * One titled group of search results: a header row built from the section type, followed by that
 * type's items. At most three items are shown while the section is limited.
 */
package com.zenrinor.launcher.search.item;

import com.zenrinor.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSection<T extends SearchItem> {
    /**
     * The three arrays are indexed by type code: 0 header, 1 app, 2 contact, 3 message, 4 notify,
     * 5 web. An icon value of -1 means no icon.
     */
    public static final int[] titleResIds = {
            0,
            R.string.search_title_app,
            R.string.search_title_contact,
            R.string.search_title_message,
            R.string.search_title_notify,
            R.string.search_web
    };

    public static final int[] iconResIds = {
            -1, R.drawable.search_ic_recent,
            R.drawable.search_ic_contacts,
            R.drawable.search_ic_msg,
            -1,
            R.drawable.search_ic_web
    };

    public static final int[] layoutResIds = {
            R.layout.search_item_title,
            R.layout.search_listview_item_app,
            R.layout.search_listview_item_contact,
            R.layout.search_listview_item_message,
            R.layout.search_listview_item_notify,
            R.layout.search_listview_item_web
    };

    private List<T> items;
    private boolean limited;
    private int type;
    private T header;

    /**
     * type must be 0 to 5, or the array lookups throw. The header is a TitleItem cast to T without
     * a check, which passes because of erasure.
     */
    public SearchSection(int type) {
        this.limited = true;
        this.items = new ArrayList<>();
        this.type = -2;
        this.header = null;
        this.type = type;
        this.header = (T) new TitleItem(titleResIds[type], iconResIds[type]);
    }

    /**
     * Position 0 is the header, so item positions are shifted by one.
     */
    public T getItem(int position) {
        if(position == 0) {
            return header;
        }

        return items.get(position - 1);
    }

    public void clear() {
        limited = true;
        items.clear();
    }

    public void add(T item) {
        items.add(item);
    }

    public void setLimited(boolean limit) {
        limited = limit;
    }

    /**
     * Example: five items give 4 while limited (three plus the header) and 6 when not. No items
     * give 0, so an empty section hides its header too.
     */
    public int getCount() {
        int size = items.size();

        if (limited && size > 3) {
            size = 3;
        }

        if (size > 0) {
            size = size + 1;
        }

        return size;
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    /**
     * Ignores the limited flag, so it still returns true after the section is expanded.
     */
    public boolean isOverflowing() {
        return items.size() > 3;
    }

    public boolean getLimited() {
        return limited;
    }


}
