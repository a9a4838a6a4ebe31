package com.selbedex.android.payment;

/**
 * A wallet the user can pay with: its logo, the payment code sent with the order, whether it is
 * the chosen one, and the offer shown under it.
 */
public class Wallet {
    private String imageUrl;
    private String paymentCode;
    private boolean selected;
    public String offer;

    public Wallet(String imageUrl, String paymentCode, boolean selected, String offer) {
        this.imageUrl = imageUrl;
        this.paymentCode = paymentCode;
        this.selected = selected;
        this.offer = offer;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getOfferMsg() {
        return offer;
    }
}
