/*
 * Turns server JSON into the app's model objects. String inputs are first parsed with
 * JSONObjectInstrumentation.init, while the blog, style-check and pin-code parsers read a
 * JSONObject the caller already holds. Most fields are read with opt getters, so a missing key
 * gives 0, false, an empty string, NaN or null rather than an exception. parseProductFull differs
 * from the others: it overwrites an existing Product, combines sizes, variant coupons, extra
 * variant options and variant data, and reports success as a boolean instead of throwing.
 */
package com.evlanix.android.util;

import android.util.Log;

import com.evlanix.android.model.BlogFeed;
import com.evlanix.android.model.BollywoodStyleCheck;
import com.evlanix.android.model.HomePageBanner;
import com.evlanix.android.model.Look;
import com.evlanix.android.model.Lovelist;
import com.evlanix.android.model.PinCodeAddress;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.model.User;
import com.evlanix.android.model.VariantData;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.model.ProductList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtil {


    /**
     * Creates a product from json
     *
     * @param json
     * @throws JSONException
     */
    public static Product parseProduct(String json)
            throws JSONException {
        JSONObject jsonObj;
        // Whatever init throws for a malformed string propagates; nothing in this method catches
        // it.
        jsonObj = JSONObjectInstrumentation.init(json);
        String title = jsonObj.optString("title");
        String image = jsonObj.optString("image");
        Product product = new Product(title, image);
        // brand is set only when the key exists, so a product without it skips the setter, while
        // the other string fields receive optString's empty string.
        if(jsonObj.has("brand"))
            product.setBrand(jsonObj.optString("brand"));
        product.setWelcomeText(jsonObj.optString("welcome_text"));
        product.setActivityObjectId(jsonObj.optInt("activity_object_id"));
        product.setSlug(jsonObj.optString("slug"));
        product.setLikeCount(jsonObj.optString("like_count"));
        product.setLiked(jsonObj.optBoolean("liked"));
        product.setPrice(jsonObj.optString("price"));
        product.setLook(jsonObj.optBoolean("look"));
        product.setCategory(jsonObj.optString("category"));
        product.setCategory_id(jsonObj.optInt("category_id"));
        product.setCode(jsonObj.optInt("code"));

        // The list-owner block runs only when the message key exists; the owner's slug and name
        // then default to empty strings if absent.
        if(jsonObj.has("from_lovelist_message")) {
            product.setFromWishListMessage(jsonObj.optString("from_lovelist_message"));
            String slug = jsonObj.optString("from_lovelist_user_slug");
            String name = jsonObj.optString("from_lovelist_user_name");
            User list_owner = new User(slug, name);
            product.setFromWishListOf(list_owner);
        }

        product.setHighlight(jsonObj.optString("sponsored_highlight"));
        product.setOriginalPrice(jsonObj.optString("original_price"));
        product.setDiscount(jsonObj.optInt("discount"));
        // optString returns "" for a missing key, which becomes "0"; a numeric 640 reads as "640"
        // and parses to 640. A value that is not integer text, such as 640.5, makes
        // Integer.parseInt throw NumberFormatException, which is not caught here.
        String imageHeight = jsonObj.optString("image_height");

        if(imageHeight == null || imageHeight.isEmpty())
            imageHeight = "0";
        product.setImageHeight(Integer.parseInt(imageHeight));
        String imageWidth = jsonObj.optString("image_width");

        if(imageWidth == null || imageWidth.isEmpty())
            imageWidth = "0";
        product.setImageWidth(Integer.parseInt(imageWidth));

        product.setCouponOffer(jsonObj.optJSONObject("coupon_offer"));

        product.setAccessory(jsonObj.optBoolean("is_accessory"));

        product.setProductId(jsonObj.optInt("product_id"));
        product.setMasterProductId(jsonObj.optInt("master_product_id"));

        product.setStamp(jsonObj.optString("product_stamp"));

        product.setPurchasesCount(jsonObj.optInt("purchases_count"));

        product.setReturnsCount(jsonObj.optInt("returns_count"));

        product.setQualityRating(jsonObj.optDouble("product_quality_rating"));

        product.setSize_chart_exists(jsonObj.optBoolean("size_chart_exists"));

        Log.d("TAG","size_chart_exists :"+jsonObj.optBoolean("size_chart_exists"));

        JSONArray product_size_info_array = jsonObj.optJSONArray("sizes");

        // A missing sizes array yields an empty SizeOption array, so the product never gets null
        // sizes from this method.
        if (product_size_info_array != null) {
            SizeOption[] sizeOptions = new SizeOption[product_size_info_array.length()];
            for (int i = 0; i < sizeOptions.length; i++) {
                // optJSONObject returns null for an entry that is not an object, which would make
                // the next line throw NullPointerException.
                JSONObject sizeOptionsjsonObject = product_size_info_array.optJSONObject(i);
                int id = sizeOptionsjsonObject.optInt("id");
                String name = sizeOptionsjsonObject.optString("name");
                // optDouble gives NaN for a missing or non-numeric price, boxed into the Double;
                // the same holds for original_price.
                Double price = sizeOptionsjsonObject.optDouble("price");
                Double originalPrice = sizeOptionsjsonObject.optDouble("original_price");

                sizeOptions[i] = new SizeOption(id, name, price, originalPrice);
            }
            product.setSizes(sizeOptions);
        } else
            product.setSizes(new SizeOption[]{});

        return product;
    }

    /**
     * Create Promotion from json.
     *
     * @param json
     * @throws JSONException
     */
    public static Promotion parsePromotion(String json) throws JSONException {
        JSONObject jsonObj;
        jsonObj = JSONObjectInstrumentation.init(json);

        Promotion promotion = new Promotion();
        promotion.setId(jsonObj.optInt("id"));
        promotion.setTitle(jsonObj.optString("title"));
        promotion.setImage(jsonObj.optString("image"));
        promotion.setDesccription(jsonObj.optString("description"));
        promotion.setURL(jsonObj.optString("url"));
        promotion.setPosition(jsonObj.optInt("position"));
        promotion.setPromotionType(jsonObj.optInt("promotion_type"));
        promotion.setDiscount(jsonObj.optString("discount"));
        promotion.setExpiresIn(jsonObj.optString("expires_in"));
        promotion.setCondition(jsonObj.optString("condition"));
        promotion.setPromotionText(jsonObj.optString("coupon_text"));
        // trim removes surrounding whitespace; a missing key gives "" which stays "".
        promotion.setCollectionType(jsonObj.optString("collection_type").trim());
        return promotion;
    }

    /**
     * Creates a home page banner
     *
     * @param click_url
     * @param image_url
     * @throws JSONException
     */
    public static HomePageBanner parseHomePageBanner(String click_url, String image_url
    )
            throws JSONException {
        // Nothing is parsed: both values arrive already extracted, and this body never throws the
        // declared JSONException.
        HomePageBanner banner = new HomePageBanner();
        banner.setImage(image_url);
        banner.setUrl(click_url);

        return banner;
    }

    /**
     * Creates a blog feed from json
     *
     * @param jsonObj
     * @throws JSONException
     */
    public static BlogFeed parseBlogFeed(JSONObject jsonObj)
            throws JSONException {
        BlogFeed blogFeed = new BlogFeed();
        blogFeed.setId(jsonObj.optInt("id"));
        blogFeed.setTitle(jsonObj.optString("title"));
        // image comes from title_image_url and liked from isliked; category stays null when the
        // array is absent, since optJSONArray returns null.
        blogFeed.setImage(jsonObj.optString("title_image_url"));
        blogFeed.setDescription(jsonObj.optString("description"));
        blogFeed.setLink(jsonObj.optString("link"));
        blogFeed.setCategory(jsonObj.optJSONArray("category"));
        blogFeed.setLikeCount(jsonObj.optString("like_count"));
        blogFeed.setLiked(jsonObj.optBoolean("isliked"));
        blogFeed.setActivityObjectId(jsonObj.optInt("activity_object_id"));
        blogFeed.setPostedBy(jsonObj.optString("posted_by"));
        blogFeed.setPostTime(jsonObj.optString("posted_time"));
        blogFeed.setPostCommentCount(jsonObj.optString("comments_count"));
        return blogFeed;
    }

    /**
     * Creates a bollywood style check from json
     *
     * @param jsonObj
     * @throws JSONException
     */
    public static BollywoodStyleCheck parseBollywoodStyleCheck(JSONObject jsonObj)
            throws JSONException {
        BollywoodStyleCheck bollywoodstyleCheck = new BollywoodStyleCheck();
        bollywoodstyleCheck.setId(jsonObj.optInt("id"));
        bollywoodstyleCheck.setTitle(jsonObj.optString("title"));
        // hash_tags feed setCategory, and the liked and disliked flags come from isliked and
        // isdisliked, reading as false when missing.
        bollywoodstyleCheck.setImage(jsonObj.optString("image_url"));
        bollywoodstyleCheck.setLikeCount(jsonObj.optString("like_count"));
        bollywoodstyleCheck.setLiked(jsonObj.optBoolean("isliked"));
        bollywoodstyleCheck.setDisLiked(jsonObj.optBoolean("isdisliked"));
        bollywoodstyleCheck.setActivityObjectId(jsonObj.optInt("activity_object_id"));
        bollywoodstyleCheck.setCategory(jsonObj.optJSONArray("hash_tags"));
        bollywoodstyleCheck.setDisLikeCount(jsonObj.optString("dislike_count"));
        bollywoodstyleCheck.setActivityObjectId(jsonObj.optInt("activity_object_id"));
        bollywoodstyleCheck.setPostedTime(jsonObj.optString("time"));
        bollywoodstyleCheck.setPostedBy(jsonObj.optString("posted_by"));
        bollywoodstyleCheck.setPostCommentCount(jsonObj.optString("comments_count"));

        return bollywoodstyleCheck;
    }

    /**
     * Create loveList from json
     *
     * @param json
     * @throws JSONException
     */
    public static Lovelist parseLoveList(String json) throws JSONException {
        JSONObject jsonObj;
        jsonObj = JSONObjectInstrumentation.init(json);
        Lovelist loveList = new Lovelist();
        loveList.setPosition(jsonObj.optInt("position"));
        // The owner is built from the top-level slug and name; product_images is stored as a raw
        // string, not parsed as an array.
        loveList.setOwner(jsonObj.optString("slug"), jsonObj.optString("name"));
        loveList.setImage(jsonObj.optString("user_image"));
        loveList.setImages(jsonObj.optString("product_images"));
        return loveList;
    }

    /**
     * Refreshes the product fields by parsing the json object
     *
     * @param out
     * @param json
     */
    public static boolean parseProductFull(Product out, String json) {
        // Updates out in place. Returns false for null json or a JSONException. Fields assigned
        // before the exception keep their new values. A missing images or looks array throws
        // JSONException. The sizes array is read without a null check. A missing one throws
        // NullPointerException, which this catch does not handle.
        if (json == null) {
            return false;
        }
        JSONArray looksArray;
        try {
            JSONObject jsonObj = JSONObjectInstrumentation.init(json);

            out.setTitle(jsonObj.optString("title"));
            // The fallback copies the title as read from "title" here; the title itself is
            // overwritten below from productTitle, so the two can differ.
            if (jsonObj.has("seo_title"))
                out.setSeoTitle(jsonObj.optString("seo_title"));
            else
                out.setSeoTitle(out.getTitle());
            out.setImage(jsonObj.optString("image"));
            out.setSlug(jsonObj.optString("slug"));
            out.setPrice(jsonObj.optString("price"));
            out.setOriginalPrice(jsonObj.optString("original_price"));
            out.setDiscount(jsonObj.optInt("discount"));
            out.setProductId(jsonObj.optInt("product_id"));
            out.setMasterProductId(jsonObj.optInt("master_product_id"));
            out.setActivityObjectId(jsonObj.optInt("activity_object_id"));
            out.setStylist(jsonObj.optString("stylist"));
            // productTitle replaces the title set above; if the key is missing, the title becomes
            // the empty string.
            out.setTitle(jsonObj.optString("productTitle"));
            out.setBlurb(jsonObj.optString("blurb"));
            out.setDescription(jsonObj.optString("description"));
            out.setCode(jsonObj.optInt("code"));
            out.setBrand(jsonObj.optString("brand"));
            out.setCategory(jsonObj.optString("category"));
            out.setCategory_id(jsonObj.optInt("category_id"));
            out.setSeller(jsonObj.optString("seller"));
            out.setSellerDisplayStr(jsonObj.optString("seller_display_str"));
            out.setWelcomeText(jsonObj.optString("welcome_text"));
            out.setPermalink(jsonObj.optString("permalink"));
            out.setLiked(jsonObj.optBoolean("liked"));
            out.setAccessory(jsonObj.optBoolean("is_accessory"));
            out.setCouponOffer(jsonObj.optJSONObject("coupon_offer"));
            out.setStamp(jsonObj.optString("product_stamp"));
            out.setReturnExchangePolicy(jsonObj.optString("return_exchange_message"));
            out.setBrandSlug(jsonObj.optString("brand_slug"));
            out.setPurchasesCount(jsonObj.optInt("purchases_count"));

            out.setReturnsCount(jsonObj.optInt("returns_count"));

            out.setQualityRating(jsonObj.optDouble("product_quality_rating"));

            out.setLikeCount(jsonObj.optString("like_count"));

            out.setSize_chart_exists(jsonObj.optBoolean("size_chart_exists"));

            Log.d("TAG","FULL size_chart_exists :"+jsonObj.optBoolean("size_chart_exists"));


            JSONArray imageArray = jsonObj.getJSONArray("images");
            String[] products_images_array = new String[imageArray.length()];
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject jObject = imageArray.getJSONObject(i);
                String product_image = jObject.optString("product");
                // Strips square brackets and double quotes, then backslashes, e.g. ["img\/a.jpg"]
                // becomes img/a.jpg.
                product_image = product_image.replaceAll("[\\[\\]\"]", "").replaceAll("\\\\","");
                products_images_array[i] = product_image;
            }
            out.setImagesProduct(products_images_array);
            out.setViusalRecommendationsJsonArray(jsonObj.optJSONArray("visual_similar_products"));

            // Each looks entry goes to Look.createLook; getJSONObject throws JSONException for a
            // non-object entry, which ends the parse with false.
            looksArray = jsonObj.getJSONArray("looks");
            Look[] l;l = new Look[looksArray.length()];
            for (int i = 0; i < l.length; i++)
                l[i] = Look.createLook(looksArray.getJSONObject(i));
            out.setLooks(l);

            JSONArray product_size_info_array = jsonObj.optJSONArray("sizes");
            JSONArray main_variant_data_array = jsonObj.optJSONArray("variants_data_main");

            SizeOption[] sizeOptions = new SizeOption[product_size_info_array.length()];

            if( main_variant_data_array != null && main_variant_data_array.length() > 0) {
            }
            for (int i = 0; i < sizeOptions.length; i++) {

                JSONObject sizeOptionsjsonObject = product_size_info_array.optJSONObject(i);
                int id = sizeOptionsjsonObject.optInt("id");
                String name = sizeOptionsjsonObject.optString("name");
                Double price = sizeOptionsjsonObject.optDouble("price");
                Double originalPrice = sizeOptionsjsonObject.optDouble("original_price");

                sizeOptions[i] = new SizeOption(id, name, price, originalPrice);

                // attach the coupon offer of the matching main variant
                for(int j =0;main_variant_data_array != null && j < main_variant_data_array.length() ;j++){
                    // Every main variant is compared with the current size by id; setCouponOffer
                    // is called once per match, in array order. When variants_data_main is
                    // missing, the loop condition stops before any lookup.
                    if(main_variant_data_array.optJSONObject(j).optInt("id") ==
                            sizeOptionsjsonObject.optInt("id")){
                        sizeOptions[i].setCouponOffer(main_variant_data_array.optJSONObject(j).optJSONObject("coupon_offer"));
                    }
                }

                JSONObject size_info_object = sizeOptionsjsonObject.optJSONObject("size_info");

                // A new SizeInfo is created for every size, but it is attached only when size_info
                // is an object.
                ProductList.SizeInfo size_info = new ProductList.SizeInfo();

                if(size_info_object != null){

                    // setLabel and setValue are called once per key on the same SizeInfo, in the
                    // object's key order; underscores become spaces before StringUtils.capitalize,
                    // so chest_size is passed as "chest size".
                    for (Iterator<String> iter = size_info_object.keys(); iter.hasNext();) {
                        String key = iter.next();

                        size_info.setLabel(StringUtils.capitalize(key.replace("_" ," ")));
                        size_info.setValue(size_info_object.optString(key));
                    }


                    sizeOptions[i].setSize_info(size_info);
                }

            }

            out.setSizes(sizeOptions);


            LinkedHashMap<String, ArrayList<String>> extravariant_options = new LinkedHashMap<>();

            JSONObject extra_variant_options_json_object = jsonObj.optJSONObject("extra_variant_options");
            JSONArray extra_variant_options_keys_array = jsonObj.optJSONArray("extra_variant_options_keys");

            // Without an explicit keys array, the keys come from the options object's names. An
            // empty or missing object yields null, and the block is skipped.
            if(extra_variant_options_keys_array == null && extra_variant_options_json_object != null)
                extra_variant_options_keys_array = extra_variant_options_json_object.names();
            // Variant data is read only inside this block, so a product with no keys array and no
            // options object never gets variant_data_map parsed, even if that array is present.
            if(extra_variant_options_keys_array != null){

                for(int i = 0; i < extra_variant_options_keys_array.length(); i++) {
                    // The +"" turns any key entry, numbers included, into a lookup name. A keys
                    // array present without an options object makes the lookup below throw
                    // NullPointerException, which the JSONException catch does not handle.
                    String key = extra_variant_options_keys_array.get(i)+"";
                    // Each key should map to an array of strings. Missing or empty arrays are skipped,
                    // and any non-string value throws ClassCastException at the cast.
                    JSONArray values = extra_variant_options_json_object.optJSONArray(key);
                    if(values != null && values.length() > 0) {
                        ArrayList<String> variant_values = new ArrayList<String>();

                        for(int j =0; j < values.length(); j++) {
                            variant_values.add((String) values.get(j));
                        }
                        // Called per key in key-array order; keys with no values never reach it.
                        out.setExtraVaraiantOption(key, variant_values);
                    }
                }

                JSONArray variant_data_array = jsonObj.optJSONArray("variant_data_map");
                if(variant_data_array != null && variant_data_array.length() > 0) {
                    //key_value , VariantData
                    LinkedHashMap<String, VariantData> variantDataHashMap = new LinkedHashMap<String, VariantData>();

                    for(int i = 0; i < variant_data_array.length(); i++) {
                        // getJSONObject throws JSONException for a non-object entry, ending the
                        // whole parse with false.
                        JSONObject json_variant_data = variant_data_array.getJSONObject(i);
                        VariantData variant_data = new VariantData();
                        // parseJsonData's boolean decides selection: each entry for which it
                        // returns true is passed to setSelectedVariantData, in array order. The
                        // entry is put in the map whether or not it was selected.
                        if(variant_data.parseJsonData(json_variant_data.optJSONObject("variant_data"),json_variant_data.optString("variant_key"))) {
                            out.setSelectedVariantData(variant_data);
                        }
                        // Keyed by variant_key, the empty string if missing; a repeated key
                        // replaces the earlier VariantData but keeps its first position in the
                        // LinkedHashMap.
                        variantDataHashMap.put(json_variant_data.optString("variant_key"), variant_data);
                    }
                    out.setVariantsData(variantDataHashMap);

                }
            }

            // Comma-separated text such as "a,b" becomes two entries; text without a comma becomes
            // one entry, and a missing key gives a single empty string. split drops trailing empty
            // pieces, so "a," yields only a.
            String stringOfcheckoutOptions = jsonObj.optString("checkout_options");
            String[] checkoutOptionsArray;
            if(stringOfcheckoutOptions.contains(","))
                checkoutOptionsArray = stringOfcheckoutOptions.split(",");
            else checkoutOptionsArray = new String[]{stringOfcheckoutOptions};

            out.setCheckoutOptions(checkoutOptionsArray);

            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return false;

    }

    public static String parsePinCodeAddress(JSONObject json)
            throws JSONException {

        // Only the city is returned, "" if the key is missing; this body never throws the declared
        // JSONException.
        return json.optString("city");

    }

    /**
     * This is addition to city
     * Included the id and the state.
     * Creates Pincode Model
     * @param addressJson
     * @throws JSONException
     */
    public static PinCodeAddress parsePinCodeAddressAsModel(JSONObject addressJson)
            throws JSONException {
        PinCodeAddress pincodeaddress = new PinCodeAddress();
        // id defaults to 0, and state and city to "", when their keys are absent.
        pincodeaddress.setId(addressJson.optInt("id"));
        pincodeaddress.setState(addressJson.optString("state"));
        pincodeaddress.setCity(addressJson.optString("city"));
        return pincodeaddress;
    }
}
