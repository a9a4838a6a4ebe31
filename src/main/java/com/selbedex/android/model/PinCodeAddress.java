package com.selbedex.android.model;

/**
 * The place a pincode belongs to, as the server's pincode lookup gives it: id, state and city.
 */
public class PinCodeAddress {
    private int id;
    private String state;
    private String city;

    public void setId(int id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
