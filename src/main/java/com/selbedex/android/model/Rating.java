package com.selbedex.android.model;

import java.io.Serializable;

/**
 * A product's rating summary: quality rating and how often it was bought and returned.
 */
public class Rating implements Serializable {
    private double product_quality_rating;
    private int purchases_count;
    private int return_count;

    public double getProduct_quality_rating() {
        return product_quality_rating;
    }

    public void setProduct_quality_rating(double product_quality_rating) {
        this.product_quality_rating = product_quality_rating;
    }

    public int getPurchases_count() {
        return purchases_count;
    }

    public void setPurchases_count(int purchases_count) {
        this.purchases_count = purchases_count;
    }

    public int getReturn_count() {
        return return_count;
    }

    public void setReturn_count(int return_count) {
        this.return_count = return_count;
    }
}
