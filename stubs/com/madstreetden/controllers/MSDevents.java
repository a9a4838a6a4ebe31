// Stand-in for Mad Street Den's MSDevents: the event names and keys of its tracking events.
package com.madstreetden.controllers;

public class MSDevents {
    public static final String KEY_EVENTNAME = "event_name";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_SourceProductID = "source_prodid";
    public static final String KEY_SourceCategoryID = "source_catid";
    public static final String KEY_DestProductID = "dest_prodid";
    public static final String KEY_DestCategoryID = "dest_catid";
    public static final String KEY_ProductPrice = "product_price";
    public static final String KEY_PageType = "page_type";
    public static final String KEY_PositionOfReco = "position_of_reco";
    public static final String KEY_SocialMedium = "social_medium";

    public static final String EVENTview = "view";
    public static final String EVENTclick = "click";
    public static final String EVENTbuy = "buy";
    public static final String EVENTwish = "wish";
    public static final String EVENTshare = "share";
    public static final String EVENTaddToCart = "addToCart";
    public static final String EVENTplaceOrder = "placeOrder";
    public static final String EVENTimage_swipe = "image_swipe";
    public static final String EVENTcarouselMove = "carouselMove";
    public static final String EVENTshowCarousel = "showCarousel";
    public static final String EVENThideCarousel = "hideCarousel";
}
