/*
 * Builds analytics events for the product detail page and the cart and hands each to
 * CommonAnalyticsUtil.trackEvent. Product detail methods put string values in an ArrayMap under
 * PDP_EVENTS, mostly from ProductList.Product plus the page source from getSourceofPDP, and print
 * and swallow every exception. Cart methods send a one- or two-entry map under CART_EVENTS and
 * catch nothing, so a failure reaches the caller.
 */
package com.selbedex.android.util;

import android.support.v4.util.ArrayMap;

import especial.core.model.DeliveryStatus;
import especial.core.model.ProductList;

public class StaticEvents{

    /**
     * Event name passed by every product-detail method in this class; the Action entry of the map
     * tells those events apart.
     */
    public static final String PDP_EVENTS = "PDP_EVENTS";
    public static final String CART_ADDRESS_EVENTS = "CART_ADDRESS_EVENTS";
    /**
     * Event name passed by every cart method in this class.
     */
    public static final String CART_EVENTS = "CART_EVENTS";
    public static final String CART_PAYMENT_EVENTS = "CART_PAYMENT_EVENTS";
    public static final String FILTER_EVENTS = "FILTER_EVENTS";
    public static final String PAYMENT_STATUS = "PAYMENT_STATUS";
    public static final String CHARGED = "CHARGED";

    /**
     * Records a buy click with size exactly as given, which may be null. A null product sends
     * nothing, and booleans go out as the strings true or false by joining them to an empty
     * string.
     */
    public static void addBuyclickedEvents(ProductList.Product product, String size) {
        if (product != null) {
            try {
                ArrayMap eventValue = new ArrayMap<>();
                eventValue.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                eventValue.put("Size", size);
                eventValue.put("Action", "Buy Clicked");
                eventValue.put("Id", product.getProduct_id());
                eventValue.put("Brand Name", product.getBrand());
                eventValue.put("Category", product.getCategory());
                // isCouponAvailable is added only when the product has a coupon offer, so without
                // one the key is absent rather than false.
                if (product.getCoupon_offer() != null)
                    eventValue.put("isCouponAvailable", "" + product.getCoupon_offer().isAvailable());
                eventValue.put("Seller", product.getSeller());
                eventValue.put("Seller Rating", product.getSeller_rating());
                eventValue.put("IsLiked", "" + product.isLiked());
                // Any exception while building or tracking the map is printed and the event is
                // dropped.
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same keys as addBuyclickedEvents except Size, with the action Info Clicked and the same null
     * and coupon handling.
     */
    public static void addInfoClickedEvents(ProductList.Product product) {
        if (product != null) {
            try {
                ArrayMap eventValue = new ArrayMap<>();
                eventValue.put("Action", "Info Clicked");
                eventValue.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                eventValue.put("Brand Name", product.getBrand());
                eventValue.put("Id", product.getProduct_id());
                eventValue.put("Category", product.getCategory());
                if (product.getCoupon_offer() != null)
                    eventValue.put("isCouponAvailable", "" + product.getCoupon_offer().isAvailable());
                eventValue.put("Seller", product.getSeller());
                eventValue.put("Seller Rating", product.getSeller_rating());
                eventValue.put("IsLiked", "" + product.isLiked());
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the same key set as addInfoClickedEvents, with the action "Shared" and the same null
     * and exception handling.
     */
    public static void addSharedEvents(ProductList.Product product) {
        if (product != null) {
            try {
                ArrayMap eventValue = new ArrayMap<>();
                eventValue.put("Action", "Shared");
                eventValue.put("Id", product.getProduct_id());
                eventValue.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                eventValue.put("Brand Name", product.getBrand());
                eventValue.put("Category", product.getCategory());
                if (product.getCoupon_offer() != null)
                    eventValue.put("isCouponAvailable", "" + product.getCoupon_offer().isAvailable());
                eventValue.put("Seller", product.getSeller());
                eventValue.put("Seller Rating", product.getSeller_rating());
                eventValue.put("IsLiked", "" + product.isLiked());
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other product events, this one carries no Id and no IsLiked entry; the action is
     * Wishlisted.
     */
    public static void addLikedEvents(ProductList.Product product) {
        if (product != null) {
            try {
                ArrayMap eventValue = new ArrayMap<>();
                eventValue.put("Action", "Wishlisted");
                eventValue.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                eventValue.put("Brand Name", product.getBrand());
                eventValue.put("Category", product.getCategory());
                if (product.getCoupon_offer() != null)
                    eventValue.put("isCouponAvailable", "" + product.getCoupon_offer().isAvailable());
                eventValue.put("Seller", product.getSeller());
                eventValue.put("Seller Rating", product.getSeller_rating());
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no null check to skip; n goes out as text under images, so 3 is sent as the string 3.
     */
    public static void addPhotoClicked(int n) {
        try {
            ArrayMap eventValue = new ArrayMap<>();
            eventValue.put("Action", "Photo Clicked");
            eventValue.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
            eventValue.put("images", n + "");
            CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null status sends nothing, and a status without delivery data sends only the Action entry.
     */
    public static void addDeliveryChecked(DeliveryStatus deliveryStatus) {
        if (deliveryStatus != null) {
            try {
                ArrayMap eventValue = new ArrayMap<>();
                // The action value and the Cod key both end in a space and are sent as written, so
                // reports must match that exact text.
                eventValue.put("Action", "Delivery checked ");
                if (deliveryStatus.getDelivery_status_data() != null) {
                    eventValue.put("Cod ", "" + deliveryStatus.getDelivery_status_data().isCod());
                    eventValue.put("isDeliverable", "" + deliveryStatus.getDelivery_status_data().isDelivery());
                    // min and max are added only when delivery is possible, so an undeliverable
                    // result carries Cod and isDeliverable alone.
                    if (deliveryStatus.getDelivery_status_data().isDelivery()) {
                        eventValue.put("min", "" + deliveryStatus.getDelivery_status_data().getMin_delivery_time());
                        eventValue.put("max", "" + deliveryStatus.getDelivery_status_data().getMax_delivery_time());
                    }
                }
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //-----------------Cart Events--------------------//

    public static void itemRemoved(){
        // This method and the other cart methods have no try block, so an exception from
        // CommonAnalyticsUtil reaches the caller.
        ArrayMap<String, String> eventValue = new ArrayMap<>();
        eventValue.put("Action", "Item Removed");
        CommonAnalyticsUtil.getInstance().trackEvent(CART_EVENTS, eventValue);
    }

    public static void CouponApplied(){
        ArrayMap<String, String> eventValue = new ArrayMap<>();
        eventValue.put("Action", "Coupon Applied");
        CommonAnalyticsUtil.getInstance().trackEvent(CART_EVENTS, eventValue);
    }

    public static void creditsApplied(){
        ArrayMap<String, String> eventValue = new ArrayMap<>();
        eventValue.put("Action", "Credits Applied");
        CommonAnalyticsUtil.getInstance().trackEvent(CART_EVENTS, eventValue);
    }

    public static void deliveryChecked(){
        ArrayMap<String, String> eventValue = new ArrayMap<>();
        eventValue.put("Action", "Delivery Checked");
        CommonAnalyticsUtil.getInstance().trackEvent(CART_EVENTS, eventValue);
    }

    /**
     * mode is stored as given, null included.
     */
    public static void paymentTypeSelected(String mode){
        ArrayMap<String, String> eventValue = new ArrayMap<>();
        eventValue.put("Action", "Payment Type Selected");
        eventValue.put("mode", mode);
        CommonAnalyticsUtil.getInstance().trackEvent(CART_EVENTS, eventValue);
    }
}
