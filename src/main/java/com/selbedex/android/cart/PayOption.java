package com.selbedex.android.cart;

/**
 * A wallet or bank shown as a payment choice: its logo URL, its name (the code sent when it is
 * chosen), whether it is selected, and its offer text.
 */
public class PayOption {
    private String url;
    private String name;
    private boolean selected;
    private String offer;

    public PayOption(String url, String name, boolean selected, String offer) {
        this.url = url;
        this.name = name;
        this.selected = selected;
        this.offer = offer;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getOffer() {
        return offer;
    }
}
