// Stand-in for the shop's server: the JSON it answers with, in the shapes the app's parsers read.
package com.selbedex.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.selbedex.server.ShopState.Cart;
import com.selbedex.server.ShopState.Line;
import com.selbedex.server.ShopState.Order;
import com.selbedex.server.ShopState.User;

final class ShopJson {
    static final String ROOT = "http://127.0.0.1:" + ShopServer.PORT;

    private ShopJson() throws JSONException {
    }

    /** An object from key, value pairs; null values are left out. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static JSONArray a(Iterable<?> items) {
        JSONArray j = new JSONArray();
        for (Object item : items) j.put(item);
        return j;
    }

    static List<String> keys(JSONObject j) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = j.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    static String image(String name) {
        return ROOT + "/images/" + name + ".png";
    }

    static String rs(int amount) {
        return (amount < 0 ? "-Rs. " : "Rs. ") + Math.abs(amount);
    }

    static String slug(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    /** The category (with its parent's slug under "parent") of a slug, or null. */
    static JSONObject category(ShopState s, String slug) throws JSONException {
        JSONArray tops = s.catalog.getJSONArray("categories");
        for (int i = 0; i < tops.length(); i++) {
            JSONObject top = tops.getJSONObject(i);
            if (top.getString("slug").equals(slug)) return top;
            JSONArray children = top.getJSONArray("children");
            for (int c = 0; c < children.length(); c++)
                if (children.getJSONObject(c).getString("slug").equals(slug))
                    return new JSONObject(children.getJSONObject(c).toString()).put("parent", top.getString("slug"));
        }
        return null;
    }

    static JSONArray sizes(ShopState s, int productId) throws JSONException {
        JSONArray sizes = new JSONArray();
        for (int v = productId * 10 + 1; s.stock.containsKey(v); v++)
            sizes.put(o("id", v, "name", s.sizeNames.get(v), "count_on_hand", s.stock.get(v),
                    "original_price", s.products.get(productId).getInt("original_price")));
        return sizes;
    }

    /** One product as both the feed parser and the product page parser read it. */
    static JSONObject product(ShopState s, JSONObject p, User u) throws JSONException {
        int id = p.getInt("id"), price = p.getInt("price"), original = p.getInt("original_price");
        String slug = p.getString("slug"), title = p.getString("title");
        JSONObject cat = category(s, p.getString("category"));
        JSONArray images = new JSONArray(), small = new JSONArray();
        for (int i = 0; i < 3; i++) {
            images.put(o("product", image(slug + "-" + (i + 1))));
            small.put(o(String.valueOf(i), image(slug + "-" + (i + 1))));
        }
        int likes = 0;
        for (User other : s.users) likes += other.loves.contains(id) ? 1 : 0;
        String description = title + " by " + p.getString("brand") + ", in " + p.getString("color") + ".";
        return o("id", id, "product_id", id, "activity_object_id", id, "slug", slug, "permalink", slug, "title", title,
                "name", title, "productTitle", title, "seo_title", title, "brand", p.getString("brand"),
                "brand_slug", slug(p.getString("brand")), "category", cat.getString("label"), "category_id", cat.getInt("id"),
                "pc_name", cat.getString("label"), "pc_slug", cat.getString("slug"), "seller", p.getString("seller"),
                "seller_id", Math.abs(p.getString("seller").hashCode() % 1000), "seller_display_str", "Sold by " + p.getString("seller"),
                "seller_rating", "4.3", "stylist", "Shop stylist", "image", image(slug + "-1"), "m_image", image(slug + "-1"),
                "images", images, "images_small", small, "image_height", 400, "image_width", 300, "price", price,
                "original_price", original, "discount", (original - price) * 100 / original, "like_count", String.valueOf(likes),
                "liked", u != null && u.loves.contains(id), "look", false, "is_accessory", p.optBoolean("accessory"),
                "product_stamp", "", "purchases_count", p.getInt("popularity"), "returns_count", 0, "product_quality_rating", 4.2,
                "description", description, "blurb", description, "product_info", description, "welcome_text", "",
                "color", p.getString("color"), "return_exchange_message", "15 Days", "checkout_options", "cod,prepaid",
                "sizes", sizes(s, id), "extra_variant_options", p.has("extra_variant_options") ? p.getJSONObject("extra_variant_options") : new JSONObject(),
                "variant_data_map", p.optJSONArray("variant_data_map"), "has_multi_factor_sizes", false,
                "coupon_offer", o("available", false));
    }

    static JSONObject user(User u) throws JSONException {
        return o("id", u.id, "actor_id", u.id, "slug", "user" + u.id, "name", u.name, "email", u.email, "phone", u.phone,
                "gender", u.gender);
    }

    /** The sign-in answer: SessionManager reads user.user.email, LoginActivityV2's Login reads user.user, verify and status. */
    static JSONObject login(User u, String message, boolean newUser) throws JSONException {
        return o("status", true, "message", message, "user", o("user", user(u)), "style_quiz", true,
                "verify", o("verify", u.email == null || u.phone == null, "email", u.email == null, "phone", u.phone == null),
                "login_info", o("new_user", newUser, "new_device", newUser),
                "profile", o("profile", o("gender", Integer.parseInt(u.gender))));
    }

    static JSONObject error(String message) {
        return o("error", message, "errors", new JSONArray().put(message), "message", message, "status", "failure", "success", false);
    }

    static JSONObject cart(ShopState s, Cart c, User u) throws JSONException {
        String zip = c.zip != null ? c.zip : u != null && !u.addresses.isEmpty() ? u.addresses.get(0).getString("zipcode") : null;
        JSONObject j = basket(s, c.number, c.lines, s.totals(c.lines, c.coupon, c.credits), zip, true);
        j.put("payment_method", c.payment).put("credits_available", u == null ? 0 : u.credits);
        j.put("shipped_addresses", u == null ? new JSONArray() : a(u.addresses));
        // the credits the user can pay with, as the older review and payment screens read them
        int credits = u == null ? 0 : u.credits;
        j.put("vcash_data", o("approved_vcash", credits, "available_vcash", credits, "available_cash", credits,
                "show_vcash_form", credits > 0, "vcash_already_applied_in_order", c.credits));
        if (c.coupon != null) j.put("coupon_code", c.coupon).put("code_applied", true).put("coupon_result", "success")
                .put("coupon_message", s.coupon(c.coupon).getString("message"));
        else j.put("code_applied", false).put("coupon_result", c.couponError == null ? "" : "error").put("coupon_message", c.couponError);
        return j;
    }

    static JSONObject orderCart(ShopState s, Order o) throws JSONException {
        JSONObject j = basket(s, o.number, o.lines, o.totals, o.address.getString("zipcode"), false);
        return j.put("payment_method", o.payment).put("shipped_addresses", new JSONArray().put(o.address))
                .put("ship_address", o.address).put("code_applied", false);
    }

    /** Lines and totals in the shape CartViewFg, CheckoutResultFragment and the ShoppingCart model read. */
    private static JSONObject basket(ShopState s, String number, List<Line> lines, JSONObject t, String zip, boolean open) throws JSONException {
        JSONObject pin = s.pincode(zip);
        boolean cod = pin == null || pin.getBoolean("cod");
        String days = pin == null ? "3-7" : pin.getInt("min_days") + "-" + pin.getInt("max_days");
        JSONArray items = new JSONArray(), lineIds = new JSONArray();
        for (Line l : lines) {
            JSONObject p = s.productOfVariant(l.variant);
            int left = s.stock.get(l.variant);
            items.put(o("line_item_id", l.id, "id", l.id, "variant", String.valueOf(l.variant), "product_id", p.getInt("id"),
                    "title", p.getString("title"), "slug", p.getString("slug"), "permalink", p.getString("slug"),
                    "image", image(p.getString("slug") + "-1"), "price", p.getInt("price"), "original_amo", p.getInt("original_price"),
                    "original_price", p.getInt("original_price"), "mrp_price_line", rs(p.getInt("original_price")),
                    "price_line", rs(p.getInt("price")), "quantity", l.quantity, "size", s.sizeNames.get(l.variant),
                    "category", category(s, p.getString("category")).getString("label"), "seller", p.getString("seller"),
                    "max_item_quantity", Math.max(1, Math.min(5, open ? left : l.quantity)), "variant_options", sizes(s, p.getInt("id")),
                    "sold_out", open && left < l.quantity, "cod_availability", cod, "prepaid_availability", pin != null || zip == null,
                    "cod_message", cod ? "Cash on delivery available" : "Cash on delivery not available for " + zip,
                    "prepaid_message", "Pay online", "delivery_time", "Delivery in " + days + " working days",
                    "delivery_time_message", o("message", "Delivery in " + days + " working days", "is_min_purchase", false),
                    "discount", p.getInt("original_price") - p.getInt("price"), "product_stamp", "",
                    "return_exchange_policy", "15 Days Return", "messages", new JSONArray(), "state", l.state));
            if (pin != null || zip == null) lineIds.put(l.id);
        }
        JSONArray adjustments = new JSONArray();
        if (t.getInt("shipping") > 0) adjustments.put(adjustment("Shipping", t.getInt("shipping")));
        if (t.getInt("discount") > 0) adjustments.put(adjustment("Coupon discount", -t.getInt("discount")));
        if (t.getInt("credits") > 0) adjustments.put(adjustment("Selbedex Credit", -t.getInt("credits")));
        JSONArray pins = new JSONArray();
        for (int i = 0; i < s.catalog.getJSONArray("pincodes").length(); i++)
            pins.put(s.catalog.getJSONArray("pincodes").getJSONObject(i).getString("zipcode"));
        return o("order_number", number, "number", number, "state", open ? "cart" : "complete", "cart_items", items,
                "item_count", t.getInt("count"), "cart_item_count", t.getInt("count"), "total", rs(t.getInt("total")),
                "item_total", t.getInt("total"), "total_save", t.getInt("save"), "grand_total", rs(t.getInt("grand")),
                "grand_total_amount", t.getInt("grand"), "total_currency", "Rs.", "adjustments", adjustments,
                "non_cod_adjustments", adjustments, "cod_adjustments", new JSONArray(),
                "adjustment_total", t.getInt("grand") - t.getInt("total"), "credits_applied", t.getInt("credits"),
                "stored_cards", new JSONArray(), "serviceable_pincodes", pins, "serviceable_line_items", lineIds,
                "last_completed_order", new JSONArray(), "cart_offer_message", "",
                "order_data", o("order_number", number, "new_user_check_for_nps", false), "delivery_time_pop_up", "");
    }

    private static JSONObject adjustment(String label, int amount) throws JSONException {
        return o("label", label, "value", rs(amount), "value_amount", amount, "amount", amount);
    }

    /** The checkout and OTP answers (the Checkout model, HomeActivity and CheckoutResultFragment). */
    static JSONObject checkout(ShopState s, Order o, boolean success, String heading, String message) throws JSONException {
        boolean otp = false;
        for (Line l : o.lines) otp |= l.state == 20;
        String phone = o.address.optString("phone");
        return o("order_success", success, "otp_confirmation_needed", otp, "otp_heading", "Confirm order " + o.number,
                "otp_message", "Enter the OTP sent to ******" + phone.substring(Math.max(0, phone.length() - 4)),
                "heading", heading, "message", message, "order_number", o.number, "total", rs(o.totals.getInt("grand")),
                "adjustment_total", o.totals.getInt("grand") - o.totals.getInt("total"), "order_data", orderCart(s, o));
    }

    /** One order as MyOrdersFragment and the cancel and return screens read it: one package per line, grouped by seller. */
    static JSONObject order(ShopState s, Order o) throws JSONException {
        Map<String, JSONArray> bySeller = new LinkedHashMap<>();
        for (Line l : o.lines) {
            JSONObject p = product(s, s.productOfVariant(l.variant), null);
            String[] progress = l.state == 10 ? new String[]{"10", "PAYMENT_PENDING"} : l.state == 20 ? new String[]{"10", "AWAITING_CONFIRMATION"}
                    : l.state == 100 ? new String[]{"20", "PROCESSING"} : l.state == 400 ? new String[]{"40", "DELIVERED"}
                    : l.state == 150 ? new String[]{"0", "CANCELLED"} : new String[]{"0", l.state == 155 ? "RETURN_REQUESTED" : "EXCHANGE_REQUESTED"};
            boolean delivered = l.state == 400;
            JSONObject item = o("id", l.id, "quantity", l.quantity, "price", p.getInt("price"), "size_str", s.sizeNames.get(l.variant),
                    "total_product_price", p.getInt("price") * l.quantity, "get_progress_state", o("progress_position", progress[0],
                            "code", progress[1], "stages", new JSONArray().put("Approved").put("Processing").put("Shipped").put("Delivered"),
                            "verify_return_availability", delivered, "cancellation_availability", l.state == 10 || l.state == 20 || l.state == 100,
                            "return_availability", delivered, "exchange_availability", delivered, "returnable_interval", "15 days"),
                    "get_product_recommendation_data", new JSONArray().put(o("product", o("seller_id", p.get("seller_id"),
                            "seller_name", p.get("seller"), "small_image_url", p.get("image"), "permalink", p.get("slug"),
                            "name", p.get("title"), "brand_str", p.get("brand")))));
            JSONArray tracking = new JSONArray();
            if (delivered) tracking.put(o("state", "400", "formated_change_expected_at", o.date, "changed_at", o.date));
            String seller = p.getString("seller");
            if (!bySeller.containsKey(seller)) bySeller.put(seller, new JSONArray());
            bySeller.get(seller).put(o("state", String.valueOf(l.state), "vendor_package_tracking_details", tracking,
                    "vendor_order_line_items", new JSONArray().put(item), "seller_id", p.get("seller_id")));
        }
        JSONArray vendorOrders = new JSONArray();
        JSONObject refund = o("Selbedex Credits", "1", "Bank Account", "2");
        int n = 0;
        for (JSONArray packages : bySeller.values()) {
            Object sellerId = packages.getJSONObject(0).get("seller_id");
            vendorOrders.put(o("id", o.number.substring(1) + "-" + ++n, "seller_id", sellerId, "current_processed_selbedex_order_number", o.number,
                    "vc_to_bank", "", "refund_vendor_order_id", o.number.substring(1) + "-" + n, "refund_payment_method_id", "1",
                    "get_refund_data", o("return_refund_options", refund, "cancel_refund_options", refund),
                    "vendor_adjustments", new JSONArray().put(adjustment("Shipping", n == 1 ? o.totals.getInt("shipping") : 0)),
                    "vendor_packages", packages));
        }
        return o("customer_order", o("number", o.number, "total", String.valueOf(o.totals.getInt("grand")), "completed_at", o.date,
                "payment_method", o.payment, "payment_method_id", "cod".equals(o.payment) ? "1" : "2",
                "auto_confirmation_available?", false, "ship_address", o.address, "vendor_orders", vendorOrders));
    }
}
