package com.selbedex.android.util;

import android.os.Bundle;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.selbedex.android.model.Product;

import especial.core.model.ProductList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class FacebookEvents {
    public static void addFBAddtoCartEvent(View v, ProductList.Product product) {
    	// Evdezo patch hook: when a patch is registered for this method it runs in place of the
    	// body below, and the body is skipped.
    	Patch patch = EvdezoCrashReporter.getPatch(FacebookEvents.class,"addFBAddtoCartEvent",android.view.View.class,ProductList.Product.class);
	if(patch != null)
	{
		patch.apply(new PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch())
					.setTarget(com.selbedex.android.util.FacebookEvents.class)
					.setArguments(new Object[]{v,product})
					.toPatchJoinPoint());
		return;
	}
	try {
            // Every failure is swallowed, so analytics can never break the add-to-cart flow; a
            // null v throws here and is caught.
            if (FacebookSdk.isInitialized()
                    && product != null
                    && v.getContext() != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(v.getContext());
                Bundle parameters = new Bundle();
                parameters.putString("fb_currency", "INR");
                // String.valueOf accepts a product id of any type, so a non-string id still logs.
                parameters.putString("fb_content_id", String.valueOf(product.getProduct_id()));
                parameters.putString("fb_content_type", "product");
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameters);
            }
        } catch (Exception e) {
        }
    }

    public static void addFBforViewedContent(View v, ProductList.Product product) {
    	// Same patch hook as above: a registered patch replaces the whole body.
    	Patch patch = EvdezoCrashReporter.getPatch(FacebookEvents.class,"addFBforViewedContent",android.view.View.class,ProductList.Product.class);
	if(patch != null)
	{
		patch.apply(new PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch())
					.setMethod(patch.getMethodForPatch())
					.setTarget(com.selbedex.android.util.FacebookEvents.class)
					.setArguments(new Object[]{v,product})
					.toPatchJoinPoint());
		return;
	}
	try {
            if (FacebookSdk.isInitialized()
                    && product != null
                    && v.getContext() != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(AQUtility.getContext());

                Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", "product");
                parameters.putString("fb_content_id", product.getProduct_id());
                parameters.putString("fb_currency", "INR");
                // The price is reduced to its first number before parsing, e.g. "Rs. 1,299" becomes
                // 1299.0 and "1,299.50" 1299.5. If it holds no number (unboxing the null result throws), or
                // the price is null, an exception is thrown and caught, and the event is not logged.
                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parsePrice(product.getOriginal_price()), parameters);
            }
        } catch (Exception e) {
        }
    }
    /**
     * The add-to-cart event of addFBAddtoCartEvent above, for a product page's Product.
     */
    public static void addFBAddtoCartEvent(View v, Product product) {
        try {
            if (FacebookSdk.isInitialized() && product != null && v.getContext() != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(v.getContext());
                Bundle parameters = new Bundle();
                parameters.putString("fb_currency", "INR");
                parameters.putString("fb_content_id", String.valueOf(product.getProductId()));
                parameters.putString("fb_content_type", "product");
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameters);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The viewed-content event of addFBforViewedContent above, sent when a product page shows its
     * Product. A price with no digits throws and is caught, and then nothing is logged.
     */
    public static void addFacebookEvents(View v, Product product) {
        try {
            if (FacebookSdk.isInitialized() && product != null && v.getContext() != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(v.getContext());
                Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", "product");
                parameters.putString("fb_content_id", String.valueOf(product.getProductId()));
                parameters.putString("fb_currency", "INR");
                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parsePrice(product.getOriginalPrice()), parameters);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops thousands separators and parses the first number, e.g. "Rs. 1,299.50" gives 1299.5.
     * A price that holds no number gives null; a null price throws.
     */
    public static Double parsePrice(String price) {
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(price.replace(",", ""));
        return matcher.find() ? Double.valueOf(matcher.group()) : null;
    }
}
