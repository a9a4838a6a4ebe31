/*
 * Serializable result of placing an order: the order data as a ShoppingCart, an adjustment total,
 * OTP confirmation fields and display texts for the outcome. order_success starts as true and the
 * three texts start as empty strings, so fields that are never filled keep these values rather
 * than false or null. otp and otp_message have no initial value and stay null until set.
 */
package especial.core.model;

import java.io.Serializable;

public class Checkout implements Serializable{

    /**
     * An int, so only whole amounts can be held.
     */
    private int adjustment_total;
    private ShoppingCart order_data;
    private boolean otp_confirmation_needed;
    private String otp;
    private String otp_message;
    /**
     * Starts as true, so only an explicit false marks a failure.
     */
    private boolean order_success = true;
    /**
     * Empty rather than null by default, so these texts can be shown or measured without a null
     * check.
     */
    private String heading = "";
    private String otp_heading = "";
    private String message = "";

    public boolean isOrder_success() {
        return order_success;
    }

    public void setOrder_success(boolean order_success) {
        this.order_success = order_success;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getOtp_heading() {
        return otp_heading;
    }

    public void setOtp_heading(String otp_heading) {
        this.otp_heading = otp_heading;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOtp_message() {
        return otp_message;
    }

    public void setOtp_message(String otp_message) {
        this.otp_message = otp_message;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public boolean isOtp_confirmation_needed() {
        return otp_confirmation_needed;
    }

    public void setOtp_confirmation_needed(boolean otp_confirmation_needed) {
        this.otp_confirmation_needed = otp_confirmation_needed;
    }

    public int getAdjustment_total() {
        return adjustment_total;
    }

    public void setAdjustment_total(int adjustment_total) {
        this.adjustment_total = adjustment_total;
    }

    public ShoppingCart getOrder_data() {
        return order_data;
    }

    public void setOrder_data(ShoppingCart order_data) {
        this.order_data = order_data;
    }
}
