package com.selbedex.android.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One size (or quantity) a product can be bought in. countOnHand is the stock left; a size with
 * none left is shown but cannot be chosen.
 */
public class SizeOption implements Serializable {
    private int id;
    private String name;
    private int count_on_hand;
    private double price;
    private double originalPrice;
    private transient JSONObject couponOffer;
    private SizeInfo size_info = new SizeInfo();

    public SizeOption(int id, String name, int countOnHand) {
        this.id = id;
        this.name = name;
        this.count_on_hand = countOnHand;
    }

    public SizeOption(int id, String name, double price, double originalPrice) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.originalPrice = originalPrice;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount_on_hand() {
        return count_on_hand;
    }

    public void setCount_on_hand(int count_on_hand) {
        this.count_on_hand = count_on_hand;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public JSONObject getCouponOffer() {
        return couponOffer;
    }

    public void setCouponOffer(JSONObject couponOffer) {
        this.couponOffer = couponOffer;
    }

    public SizeInfo getSize_info() {
        return size_info;
    }

    public void setSize_info(SizeInfo size_info) {
        this.size_info = size_info;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Measurement shown beside a size, for example label "Bust" and value "34 in".
     */
    public static class SizeInfo implements Serializable {
        private String label;
        private String value;

        public SizeInfo() {}

        public SizeInfo(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
