package especial.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of a product feed as the server sends it, read by Moshi (each field is named as its
 * JSON key): the products, the promotions to place among them, an in-app notification, the sort
 * options, and the feed's title and product count. enable_redirect makes the title row open
 * redirect_url.
 */
public class ProductList implements Serializable {

    private List<Product> results;
    private List<Promotion> promotions;
    private InAppNotif in_app_notification;
    /** The sort options as the server sends them: [{"sort": [{"<id>": "<label>"}, ...]}]. */
    private List<Map<String, List<Map<String, String>>>> sort;
    private transient List<SortEachItem> sortItems;
    private String title;
    private String products_count;
    private boolean enable_redirect;
    private String redirect_url;

    public List<Product> getResults() {
        return results;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public InAppNotif getIn_app_notification() {
        return in_app_notification;
    }

    public List<SortEachItem> getSort() {
        if (sortItems == null && sort != null) {
            sortItems = new ArrayList<SortEachItem>();
            for (Map<String, List<Map<String, String>>> group : sort) {
                for (List<Map<String, String>> options : group.values()) {
                    for (Map<String, String> option : options) {
                        for (Map.Entry<String, String> entry : option.entrySet()) {
                            sortItems.add(new SortEachItem(entry.getKey(), entry.getValue()));
                        }
                    }
                }
            }
        }
        return sortItems;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return products_count;
    }

    public boolean isEnable_redirect() {
        return enable_redirect;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    /**
     * What a feed list can hold: products, promotions and style tips.
     */
    public interface FeedItem extends Serializable {
    }

    /**
     * A product as the feeds, carousels and product pages show it. selectedSize (the variant id
     * picked on the product page) and hearted (liked on the style-tips screen) are kept on the
     * device only.
     */
    public static class Product implements FeedItem {

        private int id;
        private String product_id;
        private String activity_object_id;
        private String slug;
        private String permalink;
        private String name;
        private String title;
        private String seo_title;
        private String brand;
        private String category;
        private int category_id;
        private String subCategory;
        private String seller;
        private String seller_id;
        private String seller_rating;
        private String image;
        private String image_link;
        private String text;
        private String filters_link;
        private String price;
        private String original_price;
        private String primo_price;
        private int discount;
        private String offer_message;
        private String like_count;
        private boolean liked;
        private boolean look;
        private boolean highlight;
        private boolean quality_verified;
        private double product_quality_rating;
        private String product_stamp;
        private int product_stock;
        private int purchases_count;
        private String source;
        private CouponOffer coupon_offer;
        private List<Size> sizes;
        private List<VariantDataMain> variant_data_main;
        private transient String selectedSize;
        private transient boolean hearted;

        public int getId() {
            return id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getActivity_object_id() {
            return activity_object_id;
        }

        public String getSlug() {
            return slug;
        }

        public String getPermalink() {
            return permalink;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getSeo_title() {
            return seo_title;
        }

        public String getBrand() {
            return brand;
        }

        public String getCategory() {
            return category;
        }

        public int getCategory_id() {
            return category_id;
        }

        public String getSubCategory() {
            return subCategory;
        }

        public String getSeller() {
            return seller;
        }

        public String getSeller_id() {
            return seller_id;
        }

        public String getSeller_rating() {
            return seller_rating;
        }

        public String getImage() {
            return image;
        }

        public String getImage_link() {
            return image_link;
        }

        public String getText() {
            return text;
        }

        public String getFilters_link() {
            return filters_link;
        }

        public String getPrice() {
            return price;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public String getPrimo_price() {
            return primo_price;
        }

        public int getDiscount() {
            return discount;
        }

        public String getOffer_message() {
            return offer_message;
        }

        public String getLike_count() {
            return like_count;
        }

        public void setLike_count(String like_count) {
            this.like_count = like_count;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public boolean isLook() {
            return look;
        }

        public boolean isHighlight() {
            return highlight;
        }

        public boolean isQuality_verified() {
            return quality_verified;
        }

        public double getProduct_quality_rating() {
            return product_quality_rating;
        }

        public String getProduct_stamp() {
            return product_stamp;
        }

        public int getProduct_stock() {
            return product_stock;
        }

        public int getPurchases_count() {
            return purchases_count;
        }

        public String getSource() {
            return source;
        }

        public CouponOffer getCoupon_offer() {
            return coupon_offer;
        }

        public List<Size> getSizes() {
            return sizes;
        }

        public List<VariantDataMain> getVariant_data_main() {
            return variant_data_main;
        }

        public String getSelectedSize() {
            return selectedSize;
        }

        public void setSelectedSize(String selectedSize) {
            this.selectedSize = selectedSize;
        }

        public boolean isHearted() {
            return hearted;
        }

        public void setHearted(boolean hearted) {
            this.hearted = hearted;
        }
    }

    /**
     * An offer shown among the feed's products: collection type "3" is a flash sale, other types
     * a coupon. position is where it goes in the list (see TinderViewDataManager).
     */
    public static class Promotion implements FeedItem {

        private String promotion_type;
        private String collection_type;
        private String title;
        private String description;
        private String image;
        private String carousel_image;
        private String url;
        private String condition;
        private String discount;
        private String coupon_text;
        private String expires_in;
        private String position;

        public String getPromotion_type() {
            return promotion_type;
        }

        public String getCollection_type() {
            return collection_type;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getCarousel_image() {
            return carousel_image;
        }

        public String getUrl() {
            return url;
        }

        public String getCondition() {
            return condition;
        }

        public String getDiscount() {
            return discount;
        }

        public String getCoupon_text() {
            return coupon_text;
        }

        public String getExpires_in() {
            return expires_in;
        }

        public String getPosition() {
            return position;
        }
    }

    public static class StyleTip implements FeedItem {

        private String image;
        private String text;
        private String filters_link;

        public String getImage() {
            return image;
        }

        public String getText() {
            return text;
        }

        public String getFilters_link() {
            return filters_link;
        }
    }

    public static class InAppNotif implements Serializable {

        private int id;
        private String notification_title;
        private String notification_description;
        private String notification_image;
        private String notification_url;
        private int start_after;

        public int getId() {
            return id;
        }

        public String getNotification_title() {
            return notification_title;
        }

        public String getNotification_description() {
            return notification_description;
        }

        public String getNotification_image() {
            return notification_image;
        }

        public String getNotification_url() {
            return notification_url;
        }

        public int getStart_after() {
            return start_after;
        }
    }

    public static class CouponOffer implements Serializable {

        private boolean available;
        private String final_price;
        private String final_discount_offer;
        private String final_expires_at;
        private String expire_text;
        private String detailed_message;

        public boolean isAvailable() {
            return available;
        }

        public String getFinal_price() {
            return final_price;
        }

        public String getFinal_discount_offer() {
            return final_discount_offer;
        }

        public String getFinal_expires_at() {
            return final_expires_at;
        }

        public String getExpire_text() {
            return expire_text;
        }

        public String getDetailed_message() {
            return detailed_message;
        }
    }

    public static class DealItem implements Serializable {

        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class StoreItem implements Serializable {

        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Size implements Serializable {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class VariantDataMain implements Serializable {

        private int id;
        private String variant_key;

        public int getId() {
            return id;
        }

        public String getVariant_key() {
            return variant_key;
        }
    }

    /**
     * One filter (for example "Color") with its values; FilterNewAdapter reads it from a JSON
     * object holding the filter name as its key. count, selected and imagePresent are set by the
     * filter screens.
     */
    public static class FilterNew implements Serializable {

        private String filterName;
        private List<FilterEachItem> filterValues;
        private int count;
        private boolean selected;
        private boolean imagePresent;

        public String getFilterName() {
            return filterName;
        }

        public void setFilterName(String filterName) {
            this.filterName = filterName;
        }

        public List<FilterEachItem> getFilterValues() {
            return filterValues;
        }

        public void setFilterValues(List<FilterEachItem> filterValues) {
            this.filterValues = filterValues;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isImagePresent() {
            return imagePresent;
        }

        public void setImagePresent(boolean imagePresent) {
            this.imagePresent = imagePresent;
        }
    }

    public static class FilterEachItem implements Serializable {

        private String id;
        private String label;
        private String image;
        private String hexstring;
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getImage() {
            return image;
        }

        public String getHexstring() {
            return hexstring;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class SortEachItem implements Serializable {

        private String id;
        private String value;
        private boolean selected;

        SortEachItem(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
