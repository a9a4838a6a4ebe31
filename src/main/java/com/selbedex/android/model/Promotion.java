/*
 * Holds a promotional feed item: type code, link URL, display text, description, discount, expiry,
 * condition, position and collection type. Every field is set and read through plain accessors
 * with no parsing or checks, so values come back exactly as passed, null included.
 */
package com.selbedex.android.model;

public class Promotion extends FeedItem {
    private String description;
    private String expiresIn;

    /**
     * No range is checked on this code; any int is stored.
     */
    private int promotionType;

    private String condition;
    private int position;
    private String url;
    private String promotionText;
    /**
     * Discount and expiry stay text, so no number formatting or arithmetic happens here.
     */
    private String discount;

    private String collectionType;

    public void setPromotionType(int type) {
        promotionType = type;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setPromotionText(String text) {
        promotionText = text;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets the value that getDescription returns.
     */
    public void setDesccription(String description) {
        this.description = description;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getDescription() {
        return description;
    }

    public int getPosition() {
        return position;
    }

    public String getCondition() {
        return condition;
    }

    public void setCollectionType(String name) {
        this.collectionType = name;
    }

    public String getCollectionType() {
        return collectionType;
    }

}
