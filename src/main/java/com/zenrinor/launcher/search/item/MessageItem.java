/*
 * Search result for a message with name, title, subtitle, number and extra strings. Type 3 selects
 * the message row in SearchSection. copy builds a new instance with the same values, so its fields
 * can be reassigned without affecting the original.
 */
package com.zenrinor.launcher.search.item;

public class MessageItem implements SearchItem {

    public String name;
    public String title;
    public String subtitle;
    public String number;
    public String extra;

    public MessageItem(String name, String title, String subtitle, String number, String extra) {
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.number = number;
        this.extra = extra;
    }

    @Override
    public int getType() {
        return 3;
    }

    public MessageItem copy() {
        return new MessageItem(name, title, subtitle, number, extra);
    }
}
