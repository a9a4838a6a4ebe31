/*
 * Represents a lovelist feed item with an owner, image strings, a liked-products count and a
 * position. Name and slug are not stored here but passed through to the owner User. setOwner must
 * therefore run before setName, getName, setSlug or getSlug, or they throw NullPointerException.
 */
package com.selbedex.android.model;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class Lovelist extends FeedItem {
    private User owner;
    private String[] images;

    private int likedProductsCount;
    private int position;


    public String[] getImages() {
        return images;
    }

    /**
     * Parses the argument as JSON array text, so an array of two URLs gives a two-element images
     * array; on a parse error the earlier images value stays.
     */
    public void setImages(String images) {
        try {
            JSONArray array = JSONArrayInstrumentation.init(images);
            this.images = new String[array.length()];
            for (int i=0; i<array.length(); i++) {
                this.images[i] = array.optString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLikedProsuctsCount(int likedProductsCount) {
        this.likedProductsCount = likedProductsCount;
    }

    public int getLikedProductsCount() {
        return likedProductsCount;
    }

    public void setName(String name) {
        owner.setName(name);
    }

    public String getName() {
        return owner.getName();
    }

    @Override
    public void setSlug(String slug) {
        owner.setSlug(slug);
    }

    @Override
    public String getSlug() {
        return owner.getSlug();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setOwner(String name, String slug) {
        // Each call makes a new User, replacing any owner name or slug set before.
        owner = new User(name, slug);
    }

    public User getOwner() {
        return owner;
    }
}
