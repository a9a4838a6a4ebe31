/*
 * Product holds the data for one product in a feed: price text, images, sizes, variants, seller
 * and wishlist details, and coupon and recommendation JSON. Callers fill it through setters after
 * construction. Most methods only store or return a field, and arrays, maps and JSON objects are
 * kept by reference. Logic lives in four methods. getFacebookProductId chooses an id from the app
 * config, getOriginalPrice prefixes its text, isLook unboxes a flag, and setExtraVaraiantOption
 * builds an ordered map entry by entry. setLook must run before isLook, and setMasterProductId
 * must run before getFacebookProductId whenever the config flag is on.
 */
package com.selbedex.android.model;

import com.selbedex.android.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed item for a single product. Most fields are plain holders that callers fill after
 * construction.
 */
public class Product extends FeedItem {
    private String seller;
    private String description;
    private String price;
    private String permalink;
    /**
     * A primitive int, so it reads 0 until setCode is called.
     */
    private int code;
    private String brand;
    private String highlight;

    private String productTitle;
    /**
     * Protected rather than private, so subclasses and classes in this package can read or write
     * the discount without going through setDiscount.
     */
    protected int discount;

    /**
     * This class keeps its own liked flag behind the overridden isLiked and setLiked. It starts
     * false.
     */
    private boolean liked = false;

    private boolean isAccessory;
    private int purchasesCount;
    private int returnsCount;
    private int productId;

    private String originalPrice;
    private String stylist;

    private String welcomeText;
    private Look[] looks;
    private String[] imagesProduct;
    private SizeOption[] sizes;
    /**
     * Set on its own, and nothing here checks that it matches an entry of sizes.
     */
    private String selectedSize;
    private String returnExchangePolicy;
    private int imageHeight;
    private String fromWishListMessage;
    private User fromWishListOf;
    /**
     * Kept as a raw JSONObject; this class never reads its keys.
     */
    private JSONObject couponOffer;
    private String sellerDisplayStr;
    private String blurb;
    private String category;

    /**
     * A boxed Boolean, unlike the primitive flags around it, so it can hold null.
     */
    private Boolean look;
    private String seoTitle;
    private String stamp;
    private String brandSlug;
    /**
     * A primitive flag, so it reads false until setSize_chart_exists is called.
     */
    private boolean size_chart_exists;
    /**
     * Declared as HashMap, but setExtraVaraiantOption may put a LinkedHashMap here, which the
     * declared type accepts because LinkedHashMap extends HashMap.
     */
    private HashMap<String, ArrayList<String>> extraVariantOptions;
    private String[] checkoutOptions;
    private HashMap<String, VariantData> variantsData;

    /**
     * Stored as an unparsed JSONArray; no recommendation objects are built from it in this class.
     */
    private JSONArray viusalRecommendationsJsonArray;

    /**
     * Set apart from variantsData, and nothing here ties it to a value of that map.
     */
    private VariantData selectedVariantData;
    /**
     * A primitive double, so it reads 0.0 until setQualityRating is called.
     */
    private double qualityRating;
    private int imageWidth;

    private int masterProductId;
    /**
     * Stays 0 until setCategory_id is called.
     */
    private int category_id = 0;

    /**
     * The title argument goes into the inherited title field, not productTitle. getProductTitle
     * returns null until setProductTitle is called.
     */
    public Product(String productTitle, String image) {
        // Runs the FeedItem constructor first, before the inherited fields below are assigned.
        super();
        // title and image are inherited fields written directly, so FeedItem must keep them
        // visible to this subclass.
        this.title = productTitle;
        this.image = image;
    }

    /**
     * Leaves title and image unset.
     */
    public Product() {}

    public boolean isSize_chart_exists() {
        return size_chart_exists;
    }

    public void setSize_chart_exists(boolean size_chart_exists) {
        this.size_chart_exists = size_chart_exists;
    }

    public String getBrandSlug() {
        return brandSlug;
    }

    public void setBrandSlug(String brandSlug) {
        this.brandSlug = brandSlug;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Price is held as display text here, unlike the int prices in Look and VariantData.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public Look[] getLooks() {
        return looks;
    }

    public void setLooks(Look[] looks) {
        // The array reference is stored, so later changes the caller makes to its elements show
        // through getLooks.
        this.looks = looks;
    }


    public String[] getImagesProduct() {
        return imagesProduct;
    }

    public void setImagesProduct(String[] imagesProduct) {
        // The array is kept by reference, as with the other array setters here.
        this.imagesProduct = imagesProduct;
    }


    public String getReturnExchangePolicy() {
        return returnExchangePolicy;
    }

    public void setReturnExchangePolicy(String returnExchangePolicy) {
        this.returnExchangePolicy = returnExchangePolicy;
    }

    public String  getStylist() {
        return stylist;
    }

    public void setStylist(String stylist) {
        this.stylist = stylist;
    }


    public String getBlurb() {
        return blurb;
    }

    public void setBlurb(String blurb) {
        this.blurb = blurb;
    }


    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setSellerDisplayStr(String sellerDisplayStr) {
        // Stored apart from seller; setting one never changes the other.
        this.sellerDisplayStr = sellerDisplayStr;
    }

    public String getSellerDisplayStr() {
        return sellerDisplayStr;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public SizeOption[] getSizes() {
        return sizes;
    }

    public void setSizes(SizeOption[] sizes) {
        this.sizes = sizes;
    }

    public String getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(String selectedSize) {
        this.selectedSize = selectedSize;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    @Override
    public boolean isLiked() {
        return liked;
    }

    @Override
    public void setLiked(boolean liked) {
        // Writes only this class's own field, so it does not touch any liked state FeedItem may
        // keep.
        this.liked = liked;
    }

    public boolean isAccessory() {
        return isAccessory;
    }

    public void setAccessory(boolean isAccessory) {
        // The parameter has the same name as the field, so this. is needed to assign the field and
        // not the parameter.
        this.isAccessory = isAccessory;
    }

    public int getPurchasesCount() {
        return purchasesCount;
    }

    public void setPurchasesCount(int purchasesCount) {
        this.purchasesCount = purchasesCount;
    }

    public int getReturnsCount() {
        return returnsCount;
    }

    public void setReturnsCount(int returnsCount) {
        this.returnsCount = returnsCount;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * The "send_master_product_id_to_fb" config flag picks which id is reported, and it defaults
     * to false, which gives productId. masterProductId stays 0 until setMasterProductId is called.
     */
    public int getFacebookProductId() {
        // The config is read again on every call rather than the answer being kept here. With the
        // flag on and setMasterProductId never called, the method returns 0 even when productId is
        // set.
        return AppConfig.getInstance().getBoolean("send_master_product_id_to_fb", Boolean.FALSE)?masterProductId:productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setMasterProductId(int masterProductId) {
        this.masterProductId = masterProductId;
    }

    /**
     * The stored value is prefixed on every read, so "999" comes back as "MRP: 999". If nothing
     * was set, string concatenation yields "MRP: null".
     */
    public String getOriginalPrice() {
        // Only the getter adds the prefix; the field keeps the text exactly as passed to
        // setOriginalPrice.
        return "MRP: " + originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getFromWishListMessage() {
        return fromWishListMessage;
    }

    public void setFromWishListMessage(String fromWishListMessage) {
        this.fromWishListMessage = fromWishListMessage;
    }

    public User getFromWishListOf() {
        return fromWishListOf;
    }

    public void setFromWishListOf(User fromWishListOf) {
        // Kept apart from fromWishListMessage, so either can be set without the other.
        this.fromWishListOf = fromWishListOf;
    }

    public JSONObject getCouponOffer() {
        return couponOffer;
    }

    public void setCouponOffer(JSONObject couponOffer) {
        this.couponOffer = couponOffer;
    }

    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    public String getCategory() {
        // This text category and category_id are separate fields, and setting one leaves the other
        // unchanged.
        return category;
    }

    public void setLook(Boolean look) {
        this.look = look;
    }

    /**
     * look is a Boolean that starts null, and unboxing it here throws NullPointerException. So
     * setLook must be called before this.
     */
    public boolean isLook() {
        return look;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSeoTitle() {
        return seoTitle;
    }

    public void setSeoTitle(String seoTitle) {
        this.seoTitle = seoTitle;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setViusalRecommendationsJsonArray(JSONArray viusalRecommendationsJsonArray) {
        this.viusalRecommendationsJsonArray = viusalRecommendationsJsonArray;
    }
    public JSONArray getViusalRecommendationsJsonArray() {
        return viusalRecommendationsJsonArray;
    }

    public HashMap<String, ArrayList<String>> getExtraVariantOptions() {
        return extraVariantOptions;
    }

    public void setExtraVariantOptions(HashMap<String, ArrayList<String>> extraVariantOptions) {
        // Passing null clears every option, and the next setExtraVaraiantOption call then starts a
        // new empty LinkedHashMap.
        this.extraVariantOptions = extraVariantOptions;
    }

    /**
     * The map is created lazily as a LinkedHashMap so options keep the order they were added in. A
     * repeated key replaces the earlier list. A map passed to setExtraVariantOptions replaces this
     * one wholesale, together with its ordering.
     */
    public void setExtraVaraiantOption(String key, ArrayList<String> value) {
        // The null check covers both a map that was never set and one cleared by
        // setExtraVariantOptions(null).
        if (this.extraVariantOptions == null) {
            this.extraVariantOptions = new LinkedHashMap<String, ArrayList<String>>();
        }
        // The list is stored by reference, so later edits to it by the caller show up in the map.
        this.extraVariantOptions.put(key, value);
    }

    public void setVariantsData(
            HashMap<String, VariantData> variantsData) {
        // Replaces the whole map, and selectedVariantData is left unchanged.
        this.variantsData = variantsData;
    }

    public String[] getCheckoutOptions() {
        return checkoutOptions;
    }

    public void setCheckoutOptions(String[] checkoutOptions) {
        // The array is stored as given, so a null here is returned as null by getCheckoutOptions.
        this.checkoutOptions = checkoutOptions;
    }

    public HashMap<String, VariantData> getVariantsData() {
        return variantsData;
    }

    public void setSelectedVariantData(VariantData selectedVariantData) {
        this.selectedVariantData = selectedVariantData;
    }
    public VariantData getSelectedVariantData() {
        return selectedVariantData;
    }

    public double getQualityRating() {
        return qualityRating;
    }

    public void setQualityRating(double qualityRating) {
        this.qualityRating = qualityRating;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        // Set apart from imageHeight, and no aspect ratio is derived from the two in this class.
        this.imageWidth = imageWidth;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }
    public String getHighlight() {
        return highlight;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        // Any int is accepted as it is; this class does no range check.
        this.category_id = category_id;
    }
}
