package especial.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The cart, or a placed order, as the server sends it (read by Moshi; each field is named as its
 * JSON key): its lines, totals and adjustments, the addresses the user has shipped to, the saved
 * cards and the order data. total and grand_total are display texts; the *_amount fields are
 * numbers.
 */
public class ShoppingCart implements Serializable {

    private String order_number;
    private List<CartItem> cart_items;
    private String total;
    private int total_save;
    private String grand_total;
    private int grand_total_amount;
    private int total_amount;
    private String total_currency;
    private Object vcash_data;
    private String coupon_message;
    private String coupon_result;
    private String payment_method;
    private List<Adjustment> adjustments;
    private List<Address> shipped_addresses;
    private List<SavedCards.SavedCard> stored_cards;
    private OrderData order_data;

    public String getOrder_number() {
        return order_number;
    }

    public List<CartItem> getCart_items() {
        return cart_items;
    }

    public String getTotal() {
        return total;
    }

    public int getTotal_save() {
        return total_save;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public int getGrand_total_amount() {
        return grand_total_amount;
    }

    public int getTotal_amount() {
        return total_amount;
    }

    public String getTotal_currency() {
        return total_currency;
    }

    public Object getVcash_data() {
        return vcash_data;
    }

    public String getCoupon_message() {
        return coupon_message;
    }

    public String getCoupon_result() {
        return coupon_result;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public List<Adjustment> getAdjustments() {
        return adjustments;
    }

    public List<Address> getShipped_addresses() {
        return shipped_addresses;
    }

    public List<SavedCards.SavedCard> getStored_cards() {
        return stored_cards;
    }

    public OrderData getOrder_data() {
        return order_data;
    }

    /**
     * One line of the cart. price and original_amo are per piece; variant is the chosen size's
     * variant id and variant_options the sizes it can change to.
     */
    public static class CartItem implements Serializable {

        private int line_item_id;
        private String product_id;
        private String variant;
        private String title;
        private String image;
        private String permalink;
        private String category;
        private String seller;
        private String seller_slug;
        private String sku;
        private String size;
        private int price;
        private int original_amo;
        private int discount;
        private int quantity;
        private int max_item_quantity;
        private int variant_price;
        private boolean liked;
        private boolean sold_out;
        private boolean cod_availability;
        private boolean prepaid_availability;
        private String cod_message;
        private String prepaid_message;
        private String delivery_time;
        private DeliveryTimeMessage delivery_time_message;
        private List<VariantOptions> variant_options;

        public int getLine_item_id() {
            return line_item_id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getVariant() {
            return variant;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getPermalink() {
            return permalink;
        }

        public String getCategory() {
            return category;
        }

        public String getSeller() {
            return seller;
        }

        public String getSeller_slug() {
            return seller_slug;
        }

        public String getSku() {
            return sku;
        }

        public String getSize() {
            return size;
        }

        public int getPrice() {
            return price;
        }

        public int getOriginal_amo() {
            return original_amo;
        }

        public int getDiscount() {
            return discount;
        }

        public int getQuantity() {
            return quantity;
        }

        public int getMax_item_quantity() {
            return max_item_quantity;
        }

        public int getVariant_price() {
            return variant_price;
        }

        public boolean isLiked() {
            return liked;
        }

        public boolean isSold_out() {
            return sold_out;
        }

        public boolean isCod_availability() {
            return cod_availability;
        }

        public boolean isPrepaid_availability() {
            return prepaid_availability;
        }

        public String getCod_message() {
            return cod_message;
        }

        public String getPrepaid_message() {
            return prepaid_message;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public DeliveryTimeMessage getDelivery_time_message() {
            return delivery_time_message;
        }

        public List<VariantOptions> getVariant_options() {
            return variant_options;
        }
    }

    public static class VariantOptions implements Serializable {

        private String id;
        private String name;
        private int count_on_hand;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount_on_hand() {
            return count_on_hand;
        }
    }

    public static class DeliveryTimeMessage implements Serializable {

        private String message;
        private boolean is_min_purchase;

        public String getMessage() {
            return message;
        }

        public boolean is_min_purchase() {
            return is_min_purchase;
        }
    }

    /**
     * A line of the totals (shipping, discount, credits): value is the text shown, value_amount
     * the amount.
     */
    public static class Adjustment implements Serializable {

        private String label;
        private String value;
        private double value_amount;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public double getValue_amount() {
            return value_amount;
        }
    }

    public static class Address implements Serializable {

        private String firstname;
        private String lastname;
        private String address1;
        private String address2;
        private String city;
        private String state;
        private String zipcode;
        private String phone;
        private String alternative_phone;

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZipcode() {
            return zipcode;
        }

        public String getPhone() {
            return phone;
        }

        public String getAlternative_phone() {
            return alternative_phone;
        }
    }

    public static class OrderData implements Serializable {

        private String order_number;
        private int count;
        private String payment_method;
        private String coupon_applied_message;
        private boolean new_user_check_for_nps;

        public String getOrder_number() {
            return order_number;
        }

        public int getCount() {
            return count;
        }

        public String getPayment_method() {
            return payment_method;
        }

        public String getCoupon_applied_message() {
            return coupon_applied_message;
        }

        public boolean isNew_user_check_for_nps() {
            return new_user_check_for_nps;
        }
    }
}
