/*
 * Holds one entry for ImageTextViewAdapter: a title rendered as HTML, an image URL loaded into the
 * row, and two public integer ids.
 */
package com.selbedex.android.adapter;

public class Item {
    String title;
    String imageUrl;
    public int profile_property_id;
    public int profile_property_value_id;


    public Item(String title, String imageUrl, int profile_property_id, int profile_property_value_id) {
        super();
        this.title = title;
        this.imageUrl = imageUrl;
        this.profile_property_id = profile_property_id;
        this.profile_property_value_id = profile_property_value_id;
    }
}
