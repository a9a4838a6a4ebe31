// Stand-in for the shop's server: what it keeps (catalog, users, sessions, OTPs, carts, orders, notifications).
package com.selbedex.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Kept in memory for the life of the server; ShopServer calls it under its own lock. */
class ShopState {
    static final String CATALOG = "stubs/com/selbedex/server/catalog.json";

    final JSONObject catalog;
    final JSONObject prefs;
    final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    /** Variant (size) id: product id * 10 + position, e.g. 1012 is the second size of product 101. */
    final Map<Integer, Integer> stock = new LinkedHashMap<>();
    final Map<Integer, String> sizeNames = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, Cart> guestCarts = new HashMap<>();
    /** The latest code sent to a phone, an e-mail address or for an order number. */
    final Map<String, String> otps = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Set<String> devices = new LinkedHashSet<>();
    /** Posts the app only reports (analytics, ratings, feedback, push tokens of guests), newest last. */
    final List<JSONObject> events = new ArrayList<>();
    final Map<String, JSONArray> comments = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    static class User {
        int id;
        String name, email, phone, password, gender = "2", language = "en", pushToken;
        int credits;
        final Set<Integer> loves = new LinkedHashSet<>();
        final List<Integer> viewed = new ArrayList<>();
        final List<JSONObject> addresses = new ArrayList<>();
        final List<JSONObject> notifications = new ArrayList<>();
        /** The stylist chat, oldest first, in the shape FragmentChat reads (text, time, align). */
        final List<JSONObject> chat = new ArrayList<>();
        JSONObject settings = new JSONObject(), styleProfile;
        final Cart cart = new Cart();
    }

    /** state: 10 awaiting payment, 20 awaiting the COD OTP, 100 confirmed, 400 delivered, 150 cancelled, 155 return and 156 exchange asked for. */
    static class Line {
        int id, variant, quantity, state;
    }

    static class Cart {
        String number;
        final List<Line> lines = new ArrayList<>();
        String coupon, couponError, payment = "cod", zip;
        int credits;
    }

    static class Order {
        String number, payment, date, otp, ran;
        User user;
        JSONObject address, totals;
        final List<Line> lines = new ArrayList<>();
        int creditsUsed;
        JSONObject bankDetails;
    }

    ShopState() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(CATALOG)), StandardCharsets.UTF_8);
        catalog = new JSONObject(text);
        prefs = catalog.getJSONObject("app_preferences");
        JSONArray list = catalog.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            products.put(p.getInt("id"), p);
            JSONObject sizes = p.getJSONObject("sizes");
            int n = 1;
            for (String size : ShopJson.keys(sizes)) {
                stock.put(p.getInt("id") * 10 + n, sizes.getInt(size));
                sizeNames.put(p.getInt("id") * 10 + n++, size);
            }
        }
        JSONArray seed = catalog.getJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject s = seed.getJSONObject(i);
            User u = addUser(s.getString("name"), s.getString("email"), s.optString("phone", null), s.getString("password"));
            u.gender = s.optString("gender", "2");
            JSONArray addresses = s.optJSONArray("addresses");
            for (int a = 0; addresses != null && a < addresses.length(); a++) addAddress(u, addresses.getJSONObject(a));
        }
    }

    int id() {
        return nextId++;
    }

    String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append((char) ('0' + random.nextInt(10)));
        return b.toString();
    }

    String issueOtp(String... keys) throws JSONException {
        String otp = code(6);
        for (String key : keys) if (key != null) otps.put(key.toLowerCase(), otp);
        return otp;
    }

    User addUser(String name, String email, String phone, String password) throws JSONException {
        User u = new User();
        u.id = id();
        u.name = name;
        u.email = email;
        u.phone = phone;
        u.password = password;
        u.credits = catalog.optInt("signup_credits");
        u.cart.number = "R" + (100000 + id());
        users.add(u);
        notify(u, "Welcome to the shop", "Rs. " + u.credits + " credits are waiting in your account.", "/mycredits");
        return u;
    }

    User findUser(String login) throws JSONException {
        if (login == null || login.trim().isEmpty()) return null;
        String l = login.trim();
        for (User u : users)
            if (l.equalsIgnoreCase(u.email) || (u.phone != null && digits(l).equals(u.phone))) return u;
        return null;
    }

    static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isPhone(String s) {
        return s != null && s.replaceAll("[\\s+-]", "").matches("(91)?[6-9][0-9]{9}");
    }

    String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        return token;
    }

    void notify(User u, String title, String description, String url) throws JSONException {
        int id = id();
        u.notifications.add(0, ShopJson.o("id", id, "notification_id", String.valueOf(id), "title", title, "description", description,
                "url", url, "notifiable_type", "url", "notifiable_id", String.valueOf(id), "notification_type", "text",
                "time", new SimpleDateFormat("d MMM, h:mm a").format(new Date()), "read", false, "delivered", false,
                "image", ShopJson.image("notification-" + id), "sender_name", "Shop", "extra_details", ""));
    }

    JSONObject addAddress(User u, JSONObject in) throws JSONException {
        JSONObject a = new JSONObject();
        for (String k : new String[]{"firstname", "lastname", "phone", "alternative_phone", "address1", "address2", "landmark", "city", "state", "zipcode"})
            a.put(k, in.optString(k, ""));
        a.put("phone", digits(a.getString("phone")));
        if (a.getString("address2").isEmpty()) a.put("address2", a.getString("landmark"));
        JSONObject pin = pincode(a.getString("zipcode"));
        if (pin != null && a.getString("state").isEmpty()) a.put("state", pin.getString("state"));
        if (pin != null && a.getString("city").isEmpty()) a.put("city", pin.getString("city"));
        a.put("state_id", pin == null ? "" : pin.getString("state_id"));
        a.put("country", "India");
        a.put("id", id());
        u.addresses.add(a);
        return a;
    }

    /** Why an address cannot be used, or null. */
    String badAddress(JSONObject a) throws JSONException {
        if (a.optString("firstname").trim().isEmpty()) return "First name can't be blank";
        if (!isPhone(a.optString("phone"))) return "Phone must be a 10 digit mobile number";
        if (a.optString("address1").trim().isEmpty()) return "Address can't be blank";
        if (pincode(a.optString("zipcode")) == null) return "We do not deliver to pincode " + a.optString("zipcode") + " yet";
        return null;
    }

    JSONObject pincode(String zip) throws JSONException {
        JSONArray pins = catalog.getJSONArray("pincodes");
        for (int i = 0; i < pins.length(); i++)
            if (pins.getJSONObject(i).getString("zipcode").equals(zip == null ? "" : zip.trim())) return pins.getJSONObject(i);
        return null;
    }

    JSONObject product(String slugOrId) throws JSONException {
        for (JSONObject p : products.values())
            if (p.getString("slug").equals(slugOrId) || String.valueOf(p.getInt("id")).equals(slugOrId)) return p;
        return null;
    }

    JSONObject productOfVariant(int variant) throws JSONException {
        return stock.containsKey(variant) ? products.get(variant / 10) : null;
    }

    /** Sets how many of a size a cart holds (0 takes the line out), or returns why not. */
    String setQuantity(Cart cart, int variant, int quantity) throws JSONException {
        if (productOfVariant(variant) == null) return "This product is no longer available";
        Line line = line(cart.lines, variant, true);
        if (quantity <= 0) {
            cart.lines.remove(line);
            return null;
        }
        if (stock.get(variant) < quantity) return stock.get(variant) == 0 ? "This size is sold out" : "Only " + stock.get(variant) + " left in this size";
        if (line == null) {
            line = new Line();
            line.id = id();
            line.variant = variant;
            cart.lines.add(line);
        }
        line.quantity = quantity;
        return null;
    }

    static Line line(List<Line> lines, int number, boolean variant) throws JSONException {
        for (Line l : lines) if ((variant ? l.variant : l.id) == number) return l;
        return null;
    }

    /** Sub-total, savings, coupon discount, shipping, credits and the grand total of some lines. */
    JSONObject totals(List<Line> lines, String coupon, int credits) throws JSONException {
        int total = 0, save = 0, count = 0;
        for (Line l : lines) {
            JSONObject p = productOfVariant(l.variant);
            total += p.getInt("price") * l.quantity;
            save += (p.getInt("original_price") - p.getInt("price")) * l.quantity;
            count += l.quantity;
        }
        JSONObject c = coupon(coupon);
        int discount = c == null || total < c.getInt("min_total") ? 0 : c.has("flat") ? c.getInt("flat") : total * c.getInt("percent") / 100;
        int shipping = count == 0 || total >= catalog.getInt("free_shipping_above") ? 0 : catalog.getInt("shipping_charge");
        int used = Math.max(0, Math.min(credits, total - discount + shipping));
        return ShopJson.o("total", total, "save", save, "discount", discount, "shipping", shipping, "credits", used,
                "grand", total - discount + shipping - used, "count", count);
    }

    JSONObject coupon(String code) throws JSONException {
        JSONArray coupons = catalog.getJSONArray("coupons");
        for (int i = 0; code != null && i < coupons.length(); i++)
            if (coupons.getJSONObject(i).getString("code").equalsIgnoreCase(code.trim())) return coupons.getJSONObject(i);
        return null;
    }

    /**
     * Turns the cart into an order, taking the sizes out of stock. COD orders wait for their OTP (state 20) and the
     * cart starts anew; an order left for online payment (state 10) keeps the cart, with its number, until it is paid
     * or placed again.
     */
    Order placeOrder(User u, JSONObject address) throws JSONException {
        Cart cart = u.cart;
        Order o = new Order();
        o.number = cart.number;
        o.user = u;
        o.address = address;
        o.payment = cart.payment;
        o.totals = totals(cart.lines, cart.coupon, cart.credits);
        o.creditsUsed = o.totals.getInt("credits");
        o.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean cod = "cod".equals(o.payment) || o.totals.getInt("grand") == 0;
        for (Line l : cart.lines) {
            l.state = cod ? 20 : 10;
            stock.put(l.variant, stock.get(l.variant) - l.quantity);
            o.lines.add(l);
        }
        u.credits -= o.creditsUsed;
        if (cod) o.otp = issueOtp(address.optString("phone"), o.number);
        orders.put(o.number, o);
        if (!cod) return o;
        cart.lines.clear();
        cart.coupon = null;
        cart.couponError = null;
        cart.credits = 0;
        cart.number = "R" + (100000 + id());
        return o;
    }

    /** Takes the lines back into stock and gives back the credits they used. */
    void cancel(Order o, List<Line> lines) throws JSONException {
        for (Line l : lines) {
            if (l.state != 20 && l.state != 100 && l.state != 10) continue;
            l.state = 150;
            stock.put(l.variant, stock.get(l.variant) + l.quantity);
        }
        boolean all = true;
        for (Line l : o.lines) all &= l.state == 150;
        if (all) {
            o.user.credits += o.creditsUsed;
            o.creditsUsed = 0;
        }
    }

    /** The courier's part: confirmed lines of an order are delivered and a return authorisation number is issued. */
    void deliver(Order o) throws JSONException {
        for (Line l : o.lines) if (l.state == 100) l.state = 400;
        o.ran = Integer.toString(36 * 36 * 36 * 36 + random.nextInt(35 * 36 * 36 * 36 * 36), 36).toUpperCase();
        notify(o.user, "Order " + o.number + " delivered", "Return authorisation number: " + o.ran, "/myorders");
    }
}
