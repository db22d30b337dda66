/*
 * Search result for a contact that holds the name, phone, icon and subtitle as given. Type 2
 * selects the contact title, icon and layout in SearchSection.
 */
package com.zenrinor.launcher.search.item;

import android.graphics.Bitmap;

public class ContactItem implements SearchItem {
   
    public Bitmap icon;
    public String name;
    public String phone;
    public String subtitle;


    public ContactItem(String name, String phone, Bitmap icon, String subtitle) {
        this.icon = icon;
        this.name = name;
        this.phone = phone;
        this.subtitle = subtitle;
    }

    @Override
    public int getType() {
        return 2;
    }
}
