/*
 * Builds string-keyed analytics maps for product-page and cart actions and passes each one, with a
 * group name, to the shared CommonAnalyticsUtil singleton's trackEvent. Each method creates a
 * fresh map, fills an "Action" value and action-specific fields, then tracks it in a single call,
 * so calls need no ordering and hold no state between them. The product-page methods catch and
 * swallow any exception, so a failed getter or tracking call drops that one event while the caller
 * continues. The cart methods have no such guard.
 */
package com.selbedex.android.pdp;

import android.support.v4.util.ArrayMap;

import com.selbedex.android.util.CommonAnalyticsUtil;

import especial.core.model.DeliveryStatus;
import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class StaticEvents {

    /**
     * Group name that every product-page method passes as the first argument to trackEvent, which
     * keeps all those actions under one event name distinguished by their "Action" value.
     */
    public static final String PDP_EVENTS = "PDP_EVENTS";
    /**
     * A null product tracks nothing. Size is stored exactly as passed, null included. Boolean
     * fields are turned into "true"/"false" strings by appending an empty string. An exception
     * from any getter is printed and swallowed, so no partial event is sent.
     */
    public static void addBuyclickedEvents(ProductList.Product selectedItem, String size) {
        if (selectedItem != null) {
            try {
                ArrayMap map = new ArrayMap();
                // The source is read from the singleton on every call, so it reflects whatever
                // that singleton holds at the moment of the click.
                String source = CommonAnalyticsUtil.getInstance().getSourceofPDP();
                map.put("Source", source);
                map.put("Size", size);
                map.put("Action", "Buy Clicked");
                map.put("Id", selectedItem.getProduct_id());
                map.put("Brand Name", selectedItem.getBrand());
                map.put("Category", selectedItem.getCategory());
                // With no coupon offer the key is left out entirely rather than set to "false", so
                // consumers must treat a missing key as no offer.
                if (selectedItem.getCoupon_offer() != null)
                    map.put("isCouponAvailable", selectedItem.getCoupon_offer().isAvailable() + "");
                map.put("Seller", selectedItem.getSeller());
                map.put("Seller Rating", selectedItem.getSeller_rating());
                map.put("IsLiked", selectedItem.isLiked() + "");
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the same fields as the buy event except Size, with the same null guard and swallowed
     * exceptions.
     */
    public static void addInfoClickedEvents(ProductList.Product selectedItem) {
        if (selectedItem != null) {
            try {
                ArrayMap map = new ArrayMap();
                map.put("Action", "Info Clicked");
                String source = CommonAnalyticsUtil.getInstance().getSourceofPDP();
                map.put("Source", source);
                map.put("Brand Name", selectedItem.getBrand());
                map.put("Id", selectedItem.getProduct_id());
                map.put("Category", selectedItem.getCategory());
                if (selectedItem.getCoupon_offer() != null)
                    map.put("isCouponAvailable", selectedItem.getCoupon_offer().isAvailable() + "");
                map.put("Seller", selectedItem.getSeller());
                map.put("Seller Rating", selectedItem.getSeller_rating());
                map.put("IsLiked", selectedItem.isLiked() + "");
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the same fields as the info event, under the "Action" value "Shared".
     */
    public static void addSharedEvents(ProductList.Product selectedItem) {
        if (selectedItem != null) {
            try {
                ArrayMap map = new ArrayMap();
                map.put("Action", "Shared");
                map.put("Id", selectedItem.getProduct_id());
                String source = CommonAnalyticsUtil.getInstance().getSourceofPDP();
                map.put("Source", source);
                map.put("Brand Name", selectedItem.getBrand());
                map.put("Category", selectedItem.getCategory());
                if (selectedItem.getCoupon_offer() != null)
                    map.put("isCouponAvailable", selectedItem.getCoupon_offer().isAvailable() + "");
                map.put("Seller", selectedItem.getSeller());
                map.put("Seller Rating", selectedItem.getSeller_rating());
                map.put("IsLiked", selectedItem.isLiked() + "");
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the buy, info and share events, this one sends neither "Id" nor "IsLiked".
     */
    public static void addLikedEvents(ProductList.Product selectedItem) {
        if (selectedItem != null) {
            try {
                ArrayMap map = new ArrayMap();
                map.put("Action", "Wishlisted");
                String source = CommonAnalyticsUtil.getInstance().getSourceofPDP();
                map.put("Source", source);
                map.put("Brand Name", selectedItem.getBrand());
                map.put("Category", selectedItem.getCategory());
                if (selectedItem.getCoupon_offer() != null)
                    map.put("isCouponAvailable", selectedItem.getCoupon_offer().isAvailable() + "");
                map.put("Seller", selectedItem.getSeller());
                map.put("Seller Rating", selectedItem.getSeller_rating());
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs no product, so there is no null guard. The count is sent as a decimal string, for
     * example 5 becomes "5".
     */
    public static void addPhotoClicked(int imageCount) {
        try {
            ArrayMap map = new ArrayMap();
            map.put("Action", "Photo Clicked");
            String source = CommonAnalyticsUtil.getInstance().getSourceofPDP();
            map.put("Source", source);
            map.put("images", "" + imageCount);
            CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null status tracks nothing. If the status has no data object, the event is still sent with
     * only its "Action" value. Exceptions here are swallowed without printing. Consumers must
     * match the "Action" value and the "Cod " key character for character, trailing spaces
     * included.
     */
    public static void addDeliveryChecked(DeliveryStatus deliveryStatus) {
       if (deliveryStatus != null) {
           try {
               ArrayMap eventValues = new ArrayMap();
               eventValues.put("Action", "Delivery checked ");
               if (deliveryStatus.getDelivery_status_data() != null) {
                   eventValues.put("Cod ", deliveryStatus.getDelivery_status_data().isCod() + "");
                   eventValues.put("isDeliverable", deliveryStatus.getDelivery_status_data().isDelivery() + "");
                   // The delivery window is added only for deliverable results, for example
                   // minimum 3 and maximum 5 give "min"="3" and "max"="5". An undeliverable result
                   // sends no "min" or "max" keys.
                   if (deliveryStatus.getDelivery_status_data().isDelivery()) {
                       eventValues.put("min", deliveryStatus.getDelivery_status_data().getMin_delivery_time() + "");
                       eventValues.put("max", deliveryStatus.getDelivery_status_data().getMax_delivery_time() + "");
                   }

               }
               CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, eventValues);
           } catch (Exception e) {
           }
       }

    }



    /**
     * Group name under which the cart methods below track their actions.
     */
    public static final String CART_EVENTS = "CART_EVENTS";
    /**
     * Unlike the product-page methods, the cart methods have no try/catch, so any exception thrown
     * by the singleton or by trackEvent reaches the caller.
     */
    public static void itemRemoved(){

        ArrayMap<String,String> eventValues = new ArrayMap<>();
        eventValues.put("Action", "Item Removed");
        CommonAnalyticsUtil.getInstance().trackEvent(CART_EVENTS,eventValues);

    }

    public static void CouponApplied(){

        ArrayMap<String,String> eventValues = new ArrayMap<>();
        eventValues.put("Action", "Coupon Applied");
        CommonAnalyticsUtil.getInstance().trackEvent(CART_EVENTS,eventValues);
    }

    public static void creditsApplied(){

        ArrayMap<String,String> eventValues = new ArrayMap<>();
        eventValues.put("Action", "Credits Applied");
        CommonAnalyticsUtil.getInstance().trackEvent( CART_EVENTS,eventValues);
    }
    public static void deliveryChecked(){

        ArrayMap<String,String> eventValues = new ArrayMap<>();
        eventValues.put("Action", "Delivery Checked");
        CommonAnalyticsUtil.getInstance().trackEvent(CART_EVENTS,eventValues);
    }

    /**
     * The mode string is put into the map as given, so a null mode is tracked as a null value
     * rather than rejected.
     */
    public static void paymentTypeSelected(String mode){

        ArrayMap<String,String> eventValues = new ArrayMap<>();
        eventValues.put("Action", "Payment Type Selected");
        eventValues.put("mode",mode);
        CommonAnalyticsUtil.getInstance().trackEvent(CART_EVENTS,eventValues);
    }


    public static final String PAYMENT_STATUS = "PAYMENT_STATUS";
    public static final String CHARGED = "CHARGED";

    public static final String CART_ADDRESS_EVENTS = "CART_ADDRESS_EVENTS";

    public static final String CART_PAYMENT_EVENTS = "CART_PAYMENT_EVENTS";
}
