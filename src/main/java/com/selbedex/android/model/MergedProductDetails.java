package com.selbedex.android.model;

import java.io.Serializable;

/**
 * The same product as sold by another seller, listed on the product page under "Multiple Sellers".
 * Amounts are kept as the text the page shows.
 */
public class MergedProductDetails implements Serializable {
    private String slug;
    private String image;
    private String title;
    private String brand_name;
    private String seller_name;
    private int seller_id;
    private String seller_rating;
    private String amount;
    private String original_amount;
    private String discount;
    private Rating rating;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public String getSeller_rating() {
        return seller_rating;
    }

    public void setSeller_rating(String seller_rating) {
        this.seller_rating = seller_rating;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }
}
