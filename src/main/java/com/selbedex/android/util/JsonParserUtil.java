/*
 * Turns server JSON into the app's model objects: products, promotions, blog and style-check
 * items, lovelists, pin-code addresses and similar-product lists. Each public method first asks
 * EvdezoCrashReporter for a patch registered under its class, method name and parameter types. If
 * one exists, the arguments are wrapped in a PatchJoinPoint and the patch's result is returned,
 * and the local parsing never runs. Most parsers build a new object and let JSONException
 * propagate, while parseProductFull fills a Product the caller already holds and reports success
 * as a boolean. Missing optional keys fall back to org.json defaults: 0, empty string, false, NaN
 * or null.
 */
package com.selbedex.android.util;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.model.BlogFeed;
import com.selbedex.android.model.BollywoodStyleCheck;
import com.selbedex.android.model.Look;
import com.selbedex.android.model.Lovelist;
import com.selbedex.android.model.MergedProductDetails;
import com.selbedex.android.model.PinCodeAddress;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.Promotion;
import com.selbedex.android.model.Rating;
import com.selbedex.android.model.SimilarProducts;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.model.User;
import com.selbedex.android.model.VariantData;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A holder of static parsers with no fields, so no state is shared between calls and the methods
 * may be called in any order.
 */
@EvdezoInclude
public class JsonParserUtil {

    /**
     * Creates a Product from a JSON string. The title and image keys are mandatory, because
     * getString throws JSONException when either is missing. Most other fields are read with opt
     * calls, so a missing key gives a default instead of an error.
     */
    public static Product parseProduct(String json) throws JSONException{
        // A remotely delivered patch, when present, replaces this method's body
        Patch patch = EvdezoCrashReporter.getPatch(JsonParserUtil.class, "parseProduct", String.class);
        if (patch != null) {
            return (Product) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(JsonParserUtil.class).setArguments(new Object[]{json}).toPatchJoinPoint());
        }

        Product product = null;
        // Parses the text into a JSONObject; malformed text throws JSONException straight to the
        // caller.
        JSONObject jsonObject = JSONObjectInstrumentation.init(json);
        String title = jsonObject.getString("title");
        String image = jsonObject.getString("image");
        product = new Product(title,image);

        // The brand is set only when the key exists, so a missing brand keeps whatever the
        // constructor assigned rather than becoming an empty string.
        if(jsonObject.has("brand")) {
            product.setBrand(jsonObject.getString("brand"));
        }

        product.setWelcomeText(jsonObject.optString("welcome_text"));
        // optInt gives 0 when the key is missing or not numeric, and converts a numeric string
        // such as "42" to 42.
        product.setActivityObjectId(jsonObject.optInt("activity_object_id"));
        product.setSlug(jsonObject.optString("slug"));
        product.setLikeCount(jsonObject.optString("like_count"));
        product.setLiked(jsonObject.optBoolean("liked"));
        product.setPrice(jsonObject.optString("price"));
        product.setLook(jsonObject.optBoolean("look"));

        // The wishlist attribution is built only when from_lovelist_message exists. A User is then
        // always created, with slug and name falling back to empty strings if they are absent.
        if (jsonObject.has("from_lovelist_message")) {
            product.setFromWishListMessage(jsonObject.optString("from_lovelist_message"));
            String wishListSlug = jsonObject.optString("from_lovelist_user_slug");
            String wishListUserName = jsonObject.optString("from_lovelist_user_name");

            product.setFromWishListOf(new User(wishListSlug, wishListUserName));
        }

        product.setOriginalPrice(jsonObject.optString("original_price"));
        product.setDiscount(jsonObject.optInt("discount"));
        // image_height and image_width must be whole numbers. They are read as text and parsed, so
        // "640" gives 640. A missing key yields "", and Integer.parseInt rejects it with
        // NumberFormatException, which is not a JSONException.
        product.setImageHeight(Integer.parseInt(jsonObject.optString("image_height")));
        product.setImageWidth(Integer.parseInt(jsonObject.optString("image_width")));
        // coupon_offer stays a raw JSONObject, or null when it is absent or not an object.
        product.setCouponOffer(jsonObject.optJSONObject("coupon_offer"));
        product.setAccessory(jsonObject.optBoolean("is_accessory"));
        product.setProductId(jsonObject.optInt("product_id"));
        product.setStamp(jsonObject.optString("product_stamp"));
        product.setPurchasesCount(jsonObject.optInt("purchases_count"));
        product.setReturnsCount(jsonObject.optInt("returns_count"));
        // optDouble yields NaN when product_quality_rating is missing.
        product.setQualityRating(jsonObject.optDouble("product_quality_rating"));
        product.setCategoryId(jsonObject.optInt("category_id"));
        product.setSellerId(jsonObject.optInt("seller_id"));
        // The offer message is written only when the key exists, so an existing value is kept
        // otherwise.
        if(jsonObject.has("offer_message")) {
            product.setOfferMessage(jsonObject.optString("offer_message"));
        }

        String sellerRating = jsonObject.optString("seller_rating");
        if (sellerRating != null) {
            product.setSellerRating(sellerRating);
        }

        // The sizes array is expected here: the SizeOption array takes its length and holds one
        // option per entry, in the same order. Each entry needs integer id and count_on_hand,
        // because getInt throws JSONException otherwise. The name falls back to an empty string.
        JSONArray sizesJsonArray = jsonObject.optJSONArray("sizes");
        SizeOption[] sizeOptions = new SizeOption[sizesJsonArray.length()];
        for (int i = 0; i < sizeOptions.length; i++) {
            JSONObject sizeOptionJson = sizesJsonArray.optJSONObject(i);
            int sizeId = sizeOptionJson.getInt("id");
            String sizeName = sizeOptionJson.optString("name");
            int countOnHand = sizeOptionJson.getInt("count_on_hand");
            sizeOptions[i] = new SizeOption(sizeId, sizeName, countOnHand);
        }
        product.setSizes(sizeOptions);
        product.setPc_name(jsonObject.optString("pc_name"));
        product.setPc_slug(jsonObject.optString("pc_slug"));
        return product;
    }

    /**
     * Creates a Promotion from a JSON string. Only malformed text throws. Every field is read with
     * an opt call, so missing keys give 0 or empty strings.
     */
    public static Promotion parsePromotion(String json) throws JSONException{
        Patch patch = EvdezoCrashReporter.getPatch(JsonParserUtil.class, "parsePromotion", String.class);
        if (patch != null) {
            return (Promotion) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(JsonParserUtil.class).setArguments(new Object[]{json}).toPatchJoinPoint());
        }

        JSONObject promoJson = JSONObjectInstrumentation.init(json);
        Promotion promotion = new Promotion();
        promotion.setId(promoJson.optInt("id"));
        promotion.setTitle(promoJson.optString("title"));
        promotion.setImage(promoJson.optString("image"));
        promotion.setDesccription(promoJson.optString("description"));
        promotion.setURL(promoJson.optString("url"));
        promotion.setPosition(promoJson.optInt("position"));
        promotion.setPromotionType(promoJson.optInt("promotion_type"));
        promotion.setDiscount(promoJson.optString("discount"));
        promotion.setExpiresIn(promoJson.optString("expires_in"));
        promotion.setCondition(promoJson.optString("condition"));
        // The promotion text comes from the coupon_text key.
        promotion.setPromotionText(promoJson.optString("coupon_text"));
        // collection_type is trimmed, so " sale " becomes "sale". A missing key gives "", so trim
        // is never called on null.
        promotion.setCollectionType(promoJson.optString("collection_type").trim());

        return promotion;
    }

    /**
     * Maps an already parsed blog item onto a new BlogFeed. Every read is an opt call, so missing
     * keys give defaults rather than a JSONException.
     */
    public static BlogFeed parseBlogFeed(final JSONObject jsonObject) throws JSONException {
        Patch patch = EvdezoCrashReporter.getPatch(JsonParserUtil.class, "parseBlogFeed", JSONObject.class);
        if (patch != null) {
            return (BlogFeed) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(JsonParserUtil.class).setArguments(new Object[]{jsonObject}).toPatchJoinPoint());
        }

        BlogFeed feed = new BlogFeed();
        feed.setId(jsonObject.optInt("id"));
        feed.setTitle(jsonObject.optString("title"));

        // The image URL comes from title_image_url, not from an image key.
        feed.setImage(jsonObject.optString("title_image_url"));
        feed.setDescription(jsonObject.optString("description"));

        feed.setLink(jsonObject.optString("link"));
        // category is stored as the raw JSONArray, or null when it is absent.
        feed.setCategory(jsonObject.optJSONArray("category"));
        feed.setLikeCount(jsonObject.optString("like_count"));
        // The liked flag is read from isliked, unlike the liked key used for products.
        feed.setLiked(jsonObject.optBoolean("isliked"));
        feed.setActivityObjectId(jsonObject.optInt("activity_object_id"));
        feed.setPostedBy(jsonObject.optString("posted_by"));
        feed.setPostTime(jsonObject.optString("posted_time"));
        feed.setPostCommentCount(jsonObject.optString("comments_count"));

        return feed;
    }


    /**
     * Maps an already parsed style-check item onto a new BollywoodStyleCheck, with separate like
     * and dislike flags and counts. All reads are optional.
     */
    public static BollywoodStyleCheck parseBollywoodStyleCheck(final JSONObject jsonObject) throws JSONException {
        Patch patch = EvdezoCrashReporter.getPatch(JsonParserUtil.class, "parseBollywoodStyleCheck", JSONObject.class);
        if (patch != null) {
            return (BollywoodStyleCheck) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(JsonParserUtil.class).setArguments(new Object[]{jsonObject}).toPatchJoinPoint());
        }

        BollywoodStyleCheck styleCheck = new BollywoodStyleCheck();
        styleCheck.setId(jsonObject.optInt("id"));
        styleCheck.setTitle(jsonObject.optString("title"));
        // The image URL comes from image_url.
        styleCheck.setImage(jsonObject.optString("image_url"));
        styleCheck.setLikeCount(jsonObject.optString("like_count"));
        styleCheck.setLiked(jsonObject.optBoolean("isliked"));
        styleCheck.setDisLiked(jsonObject.optBoolean("isdisliked"));
        styleCheck.setActivityObjectId(jsonObject.optInt("activity_object_id"));
        // The hash_tags array is stored as the category, or null when it is absent.
        styleCheck.setCategory(jsonObject.optJSONArray("hash_tags"));
        styleCheck.setDisLikeCount(jsonObject.optString("dislike_count"));
        styleCheck.setActivityObjectId(jsonObject.optInt("activity_object_id"));
        // The posted time is read from the plain time key.
        styleCheck.setPostedTime(jsonObject.optString("time"));
        styleCheck.setPostedBy(jsonObject.optString("posted_by"));
        styleCheck.setPostCommentCount(jsonObject.optString("comments_count"));

        return styleCheck;
    }


    /**
     * Builds a Lovelist from a JSON string. Only malformed text throws; position, owner and images
     * all fall back to defaults.
     */
    public static Lovelist parseLoveList(String json) throws JSONException {
        Patch patch = EvdezoCrashReporter.getPatch(JsonParserUtil.class, "parseLoveList", String.class);
        if (patch != null) {
            return (Lovelist) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(JsonParserUtil.class).setArguments(new Object[]{json}).toPatchJoinPoint());
        }

        Lovelist wishList = null;
        JSONObject jsonObject = JSONObjectInstrumentation.init(json);
        wishList = new Lovelist();

        wishList.setPosition(jsonObject.optInt("position"));
        // The owner is set from the slug and name pair at the top level of the object.
        wishList.setOwner((jsonObject.optString("slug")), jsonObject.optString("name"));
        wishList.setImage(jsonObject.optString("user_image"));
        // product_images is read with optString and handed over as a single string.
        wishList.setImages(jsonObject.optString("product_images"));
        return wishList;
    }

    /**
     * Fills an existing Product with the full product-detail JSON. Returns false when json is null
     * or any JSONException is raised, and true otherwise. Fields are written as they are read, so
     * after a false result the product may already hold new values set before the key that failed.
     */
    public static boolean parseProductFull(Product product, String json) {
        Patch patch = EvdezoCrashReporter.getPatch(JsonParserUtil.class, "parseProductFull", Product.class,
                String.class);
        if (patch != null) {
            // Conversions.booleanValue turns the patch's Object result into the boolean this
            // method returns.
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(JsonParserUtil.class).setArguments(new Object[]{product, json}).toPatchJoinPoint()));
        }

        if(json != null) {
            try {
                JSONObject jsonObject = JSONObjectInstrumentation.init(json);

                product.setTitle(jsonObject.optString("title"));
                // The SEO title falls back to the title set just above. For example, a missing
                // seo_title with title "Red Kurta" gives the SEO title "Red Kurta". This works
                // only because setTitle runs first.
                if (jsonObject.has("seo_title")) {
                    product.setSeoTitle(jsonObject.optString("seo_title"));
                } else {
                    product.setSeoTitle(product.getTitle());
                }

                product.setImage(jsonObject.optString("image"));
                product.setSlug(jsonObject.optString("slug"));
                product.setPrice(jsonObject.optString("price"));
                product.setOriginalPrice(jsonObject.optString("original_price"));
                product.setDiscount(jsonObject.optInt("discount"));
                product.setProductId(jsonObject.optInt("product_id"));
                product.setActivityObjectId(jsonObject.optInt("activity_object_id"));

                // stylist is mandatory here. getString throws JSONException when it is missing,
                // which ends the parse with false after the earlier setters have already run.
                product.setStylist(jsonObject.getString("stylist"));
                product.setProductTitle(jsonObject.optString("productTitle"));
                if(jsonObject.has("offer_message")) {
                    product.setOfferMessage(jsonObject.optString("offer_message"));
                }
                product.setBlurb(jsonObject.optString("blurb"));
                product.setDescription(jsonObject.optString("description"));
                product.setCode(jsonObject.optInt("code"));
                product.setBrand(jsonObject.optString("brand"));
                product.setCategory(jsonObject.optString("category"));
                product.setSeller(jsonObject.optString("seller"));
                product.setSellerDisplayStr(jsonObject.optString("seller_display_str"));
                product.setWelcomeText(jsonObject.optString("welcome_text"));
                product.setPermalink(jsonObject.optString("permalink"));
                product.setLiked(jsonObject.optBoolean("liked"));
                product.setAccessory(jsonObject.optBoolean("is_accessory"));
                product.setCouponOffer(jsonObject.optJSONObject("coupon_offer"));
                product.setStamp(jsonObject.optString("product_stamp"));
                product.setCategoryId(jsonObject.optInt("category_id"));
                product.setSellerId(jsonObject.optInt("seller_id"));
                // A return window of exactly "0 Days" is stored as "No Return/Exchange". Any other
                // text is stored unchanged, including "" for a missing key and "0 days", because
                // the comparison is case-sensitive.
                if(!jsonObject.optString("return_exchange_message").equals("0 Days")) {
                    product.setReturnExchangePolicy(jsonObject.optString("return_exchange_message"));
                }
                else{
                    product.setReturnExchangePolicy("No Return/Exchange");
                }
                product.setBrandSlug(jsonObject.optString("brand_slug"));
                product.setPurchasesCount(jsonObject.optInt("purchases_count"));
                product.setReturnsCount(jsonObject.optInt("returns_count"));
                product.setQualityRating(jsonObject.optDouble("product_quality_rating"));
                product.setLikeCount(jsonObject.optString("like_count"));
                product.setPc_name(jsonObject.optString("pc_name"));
                product.setPc_slug(jsonObject.optString("pc_slug"));

                // "images" must be present; a missing array throws JSONException and the parse
                // returns false.
                JSONArray array = jsonObject.getJSONArray("images");
                String[] images = new String[array.length()];

                for (int i = 0; i < array.length(); i++) {
                    // Each images entry must be an object with a product string. Otherwise
                    // getJSONObject or getString throws and the method returns false.
                    String tmp = array.getJSONObject(i).getString("product");
                    images[i] = tmp.replaceAll("[\\[\\]\"]", "").replaceAll("\\\\", "");
                }

                product.setImagesProduct(images);
                // The visual recommendations stay a raw JSONArray, or null when absent.
                product.setViusalRecommendationsJsonArray(jsonObject.optJSONArray("visual_similar_products"));

                // Looks are optional. When the array is present, each entry must be an object,
                // because getJSONObject throws otherwise, and Look.createLook builds each look in
                // array order.
                JSONArray looksJsonArray = jsonObject.optJSONArray("looks");
                if (looksJsonArray != null) {
                    Look[] looks = new Look[looksJsonArray.length()];
                    for (int i = 0; i < looks.length; i++)
                        looks[i] = Look.createLook(looksJsonArray.getJSONObject(i));
                    product.setLooks(looks);
                }

                // Unlike parseProduct, sizes are optional here, and id and count_on_hand default
                // to 0 instead of throwing.
                JSONArray sizesJsonArray = jsonObject.optJSONArray("sizes");
                if (sizesJsonArray!= null) {
                    SizeOption[] sizeOptions = new SizeOption[sizesJsonArray.length()];
                    for (int i = 0; i < sizeOptions.length; i++) {
                        JSONObject sizeOptionJson = sizesJsonArray.optJSONObject(i);
                        int sizeId = sizeOptionJson.optInt("id");
                        String sizeName = sizeOptionJson.optString("name");
                        int countOnHand = sizeOptionJson.optInt("count_on_hand");
                        sizeOptions[i] = new SizeOption(sizeId, sizeName, countOnHand);
                    }
                    product.setSizes(sizeOptions);
                }


                HashMap<String, ArrayList<String>> variant_options_map = new LinkedHashMap<>();
                // The options object maps each option name to an array of choice strings.
                JSONObject variant_options_json = jsonObject.optJSONObject("extra_variant_options");
                JSONArray choice_names_array = jsonObject.optJSONArray("extra_variant_options_keys");
                // An explicit keys array, when sent, fixes the order of the option names.
                // Otherwise the names come from the options object itself, if it is present.
                if (choice_names_array == null && variant_options_json != null)
                    choice_names_array = variant_options_json.names();

                if (choice_names_array != null) {
                    for (int i = 0; i < choice_names_array.length(); i++) {
                        // Concatenating with "" turns any key into a String, so a numeric key 2
                        // becomes "2".
                        final String choice_name = "" + choice_names_array.get(i);
                        final JSONArray choice_names = variant_options_json.optJSONArray(choice_name);
                        // Names whose choice array is missing or empty are skipped, so they never
                        // reach the product.
                        if (choice_names != null && choice_names.length() > 0) {
                            ArrayList<String> choices = new ArrayList<>();
                            for (int j = 0; j < choice_names.length(); j++)
                                choices.add((String) choice_names.get(j));
                            product.setExtraVaraiantOption(choice_name, choices);
                        }
                    }

                    // Variant data is read only when option names were found above. Each entry
                    // needs a variant_data object, and its variant_key becomes the map key.
                    JSONArray variant_data_json_array = jsonObject.optJSONArray("variant_data_map");
                    if (variant_data_json_array != null && variant_data_json_array.length() > 0) {
                        HashMap<String, VariantData> variants_data_map = new LinkedHashMap<>();
                        for (int i = 0; i < variant_data_json_array.length(); i++) {
                            JSONObject variant_data_json_object = variant_data_json_array.getJSONObject(i);
                            VariantData variant_data = new VariantData();
                            // When parseJsonData returns true, the entry becomes the selected
                            // variant. A later true entry replaces an earlier one, so the last
                            // match in the array wins.
                            if (variant_data.parseJsonData(variant_data_json_object.getJSONObject("variant_data"), variant_data_json_object.optString("variant_key")))
                                product.setSelectedVariantData(variant_data);
                            // The LinkedHashMap keeps array order. A repeated variant_key replaces
                            // the earlier value but keeps its first position.
                            variants_data_map.put(variant_data_json_object.optString("variant_key"), variant_data);
                        }
                        product.setVariantsData(variants_data_map);
                    }
                }

                String checkoutOptions = jsonObject.optString("checkout_options");
                // checkout_options is a comma-separated list. "cod,online" gives {"cod","online"},
                // "cod" gives {"cod"}, and a missing key gives one empty string. Parts are not
                // trimmed, and split drops trailing empty parts, so "cod," gives {"cod"}.
                if (checkoutOptions.contains(",")) {
                    String[]  checkOutOptionsArray = checkoutOptions.split(",");
                    product.setCheckoutOptions(checkOutOptionsArray);
                } else {
                    product.setCheckoutOptions(new String[]{checkoutOptions});
                }

                String sellerRating = jsonObject.optString("seller_rating");
                if (sellerRating != null) {
                    product.setSellerRating(sellerRating);
                }

                product.setProductInfo(jsonObject.optString("product_info"));

                // Merged offers are processed only when the key exists. The value must then be an
                // array, since getJSONArray throws otherwise. Entries that are not objects are
                // skipped.
                if (jsonObject.has("merged_product_details")) {
                    JSONArray merged_product_json_array = jsonObject.getJSONArray("merged_product_details");
                    List<MergedProductDetails> mergedProductDetails = new ArrayList<>();
                    if (merged_product_json_array != null) {
                        JSONObject mergedProductJsonObject;
                        for (int i = 0; i < merged_product_json_array.length(); i++) {
                            mergedProductJsonObject = merged_product_json_array.optJSONObject(i);
                            if (mergedProductJsonObject != null) {
                                MergedProductDetails mpd = new MergedProductDetails();
                                String image = mergedProductJsonObject.optString("image");
                                String slug = mergedProductJsonObject.optString("slug");
                                String seller_name = mergedProductJsonObject.optString("seller_name");
                                int seller_id = mergedProductJsonObject.optInt("seller_id");
                                String brand_name = mergedProductJsonObject.optString("brand_name");
                                // amount, original_amount and discount are read as ints and stored
                                // as text. So 499 becomes "499", and a fractional 499.5 is cut to
                                // "499".
                                int amount = mergedProductJsonObject.optInt("amount");
                                int original_amount = mergedProductJsonObject.optInt("original_amount");
                                int discount = mergedProductJsonObject.optInt("discount");
                                String title = mergedProductJsonObject.optString("title");
                                // A missing seller_rating is NaN and is stored as the text "NaN";
                                // a rating of 4 is stored as "4.0".
                                double sellerRatingNew = mergedProductJsonObject.optDouble("seller_rating");
                                JSONObject ratingJsonObject = mergedProductJsonObject.optJSONObject("rating");

                                mpd.setSlug(slug);
                                mpd.setImage(image);
                                mpd.setSeller_name(seller_name);
                                mpd.setSeller_id(seller_id);
                                mpd.setOriginal_amount(String.valueOf(original_amount));
                                mpd.setDiscount(String.valueOf(discount));
                                mpd.setAmount(String.valueOf(amount));
                                mpd.setBrand_name(brand_name);
                                mpd.setTitle(title);
                                mpd.setSeller_rating(String.valueOf(sellerRatingNew));

                                // A Rating is attached only when a rating object is present.
                                // Inside it, a missing product_quality_rating becomes NaN.
                                if (ratingJsonObject != null) {
                                    Rating rating = new Rating();
                                    int purchasesCount = ratingJsonObject.optInt("purchases_count");
                                    int returnsCount = ratingJsonObject.optInt("returns_count");
                                    double productQualityRating = ratingJsonObject.optDouble("product_quality_rating");

                                    rating.setProduct_quality_rating(productQualityRating);
                                    rating.setPurchases_count(purchasesCount);
                                    rating.setReturn_count(returnsCount);
                                    mpd.setRating(rating);
                                }
                                mergedProductDetails.add(mpd);
                            }
                        }
                    }
                    // An empty result leaves any merged details already on the product unchanged
                    // instead of clearing them.
                    if (!mergedProductDetails.isEmpty())
                        product.setMergedProductDetails(mergedProductDetails);
                }
            } catch (JSONException e) {
                // The failure reaches the caller only through the false return; the stack trace is
                // just printed.
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Maps an already parsed pin-code lookup onto a new PinCodeAddress with id, state and city.
     * Missing keys give 0 or empty strings.
     */
    public static PinCodeAddress parsePinCodeAddress(final JSONObject addressJson) throws JSONException {
        Patch patch = EvdezoCrashReporter.getPatch(JsonParserUtil.class, "parsePinCodeAddress", JSONObject.class);
        if (patch != null) {
            return (PinCodeAddress) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(JsonParserUtil.class).setArguments(new Object[]{addressJson}).toPatchJoinPoint());
        }

        PinCodeAddress address = new PinCodeAddress();
        address.setId(addressJson.optInt("id"));
        address.setState(addressJson.optString("state"));
        address.setCity(addressJson.optString("city"));

        return address;
    }

    /**
     * Builds a SimilarProducts list from the results array of a JSON string. Returns null when
     * results is missing or not an array, and throws JSONException for malformed text.
     */
    public static SimilarProducts parseSimilarProducts(String json) throws JSONException {
        Patch patch = EvdezoCrashReporter.getPatch(JsonParserUtil.class, "parseSimilarProducts", String.class);
        if (patch != null) {
            return (SimilarProducts) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(JsonParserUtil.class).setArguments(new Object[]{json}).toPatchJoinPoint());
        }

        SimilarProducts newsimilarProducts = new SimilarProducts();
        JSONObject jObject = JSONObjectInstrumentation.init(json);
        JSONArray jArray = jObject.optJSONArray("results");
        if(jArray == null) {
            // Callers see null for a missing results key, which differs from the empty list
            // returned when results is [].
            newsimilarProducts = null;
        } else {
            JSONObject objectCheck;
            for (int i = 0; i < jArray.length(); i++) {
                // Each result must be a JSON object, or the cast fails with ClassCastException.
                objectCheck = (JSONObject) jArray.get(i);

                // The setters below address the new entry as get(i). That matches only if
                // addNewProduct appends exactly one item to a similarProducts list that starts
                // empty.
                newsimilarProducts.addNewProduct();
                newsimilarProducts.similarProducts.get(i).setProductId(objectCheck.optInt("product_id"));
                newsimilarProducts.similarProducts.get(i).setId(objectCheck.optInt("id"));
                newsimilarProducts.similarProducts.get(i).setImageHeight(objectCheck.optInt("image_height"));
                newsimilarProducts.similarProducts.get(i).setImageWidth(objectCheck.optInt("image_width"));
                // like_count is read as an int here, while the Product parsers keep it as text.
                newsimilarProducts.similarProducts.get(i).setLikeCount(objectCheck.optInt("like_count"));
                newsimilarProducts.similarProducts.get(i).setDiscount(objectCheck.optInt("discount"));
                newsimilarProducts.similarProducts.get(i).setCategoryId(objectCheck.optInt("category_id"));
                newsimilarProducts.similarProducts.get(i).setSlug(objectCheck.optString("slug"));
                newsimilarProducts.similarProducts.get(i).setSeoTitle(objectCheck.optString("seo_title"));
                // activity_object_id is read as text here, unlike the int used for Product.
                newsimilarProducts.similarProducts.get(i).setActivityObjectId(objectCheck.optString("activity_object_id"));
                newsimilarProducts.similarProducts.get(i).setPermalink(objectCheck.optString("permalink"));
                newsimilarProducts.similarProducts.get(i).setStylist(objectCheck.optString("stylist"));
                newsimilarProducts.similarProducts.get(i).setImageUrl(objectCheck.optString("image"));
                newsimilarProducts.similarProducts.get(i).setName(objectCheck.optString("name"));
                newsimilarProducts.similarProducts.get(i).setBrand(objectCheck.optString("brand"));
                newsimilarProducts.similarProducts.get(i).setTitle(objectCheck.optString("title"));
                newsimilarProducts.similarProducts.get(i).setCategory(objectCheck.optString("category"));
                newsimilarProducts.similarProducts.get(i).setProductStamp(objectCheck.optString("product_stamp"));
                newsimilarProducts.similarProducts.get(i).setPrice(objectCheck.optString("price"));

                newsimilarProducts.similarProducts.get(i).setOrignalPrice(objectCheck.optString("original_price"));

                newsimilarProducts.similarProducts.get(i).setSeller(objectCheck.optString("seller"));
                newsimilarProducts.similarProducts.get(i).setDescription(objectCheck.optString("description"));
                newsimilarProducts.similarProducts.get(i).setWelcomeText(objectCheck.optString("welcome_text"));
                newsimilarProducts.similarProducts.get(i).setLook(objectCheck.optBoolean("look"));
                newsimilarProducts.similarProducts.get(i).setLiked(objectCheck.optBoolean("liked"));
                newsimilarProducts.similarProducts.get(i).setAccessory(objectCheck.optBoolean("is_accessory"));
                newsimilarProducts.similarProducts.get(i).setHasMultiFactorSizes(objectCheck.optBoolean("has_multi_factor_sizes"));

                // images_small must be present. Each entry is an object keyed by its own index, so
                // [{"0":"a.jpg"},{"1":"b.jpg"}] gives {"a.jpg","b.jpg"}. A slot whose key does not
                // match its index becomes "".
                JSONArray array = objectCheck.optJSONArray("images_small");
                String[] imagesSmall = new String[array.length()];

                for(int j=0;j<array.length();j++)
                {
                    imagesSmall[j] =  array.optJSONObject(j).optString(""+j);
                }
                newsimilarProducts.similarProducts.get(i).setImageSmall(imagesSmall);

                // sizes must be present here too, while each entry's fields fall back to 0 or "".
                JSONArray sizesJsonArray = objectCheck.optJSONArray("sizes");
                SizeOption[] sizeOptions = new SizeOption[sizesJsonArray.length()];
                for (int j = 0; j < sizesJsonArray.length(); j++) {
                    JSONObject sizeOptionJson = sizesJsonArray.optJSONObject(j);
                    int sizeId = sizeOptionJson.optInt("id");
                    String sizeName = sizeOptionJson.optString("name");
                    int countOnHand = sizeOptionJson.optInt("count_on_hand");
                    sizeOptions[j] = new SizeOption(sizeId, sizeName, countOnHand);
                }
                newsimilarProducts.similarProducts.get(i).setSizes(sizeOptions);
            }
        }
    return newsimilarProducts;
    }
}
