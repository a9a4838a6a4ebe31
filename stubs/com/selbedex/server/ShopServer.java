// Stand-in for the shop's server: a small working shop on 127.0.0.1:8642 (OkHttp's MockWebServer with a route table).
package com.selbedex.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.selbedex.server.ShopState.Cart;
import com.selbedex.server.ShopState.Line;
import com.selbedex.server.ShopState.Order;
import com.selbedex.server.ShopState.User;

import static com.selbedex.server.ShopJson.a;
import static com.selbedex.server.ShopJson.error;
import static com.selbedex.server.ShopJson.o;

/**
 * Paths are those the app calls. URLs built on especial.core.util.URLs.HOST carry a first segment
 * ending in ".example" ("api.storefront.example/..."), which is dropped before routing. The session
 * is the "_selbedex_session" cookie (or header) set on sign-in.
 */
public class ShopServer extends Dispatcher {
    public static final int PORT = 8642;
    private static final String SESSION = "_selbedex_session";
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static ShopServer running;
    private final MockWebServer server = new MockWebServer();
    private final ShopState state;
    private final List<Object[]> routes = new ArrayList<>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One call: its path groups, query, JSON body, session and signed-in user. */
    static class Req {
        String method, path, session, device;
        Matcher m;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        JSONObject body = new JSONObject();
        User user;

        String g(int group) {
            return m.group(group);
        }

        String q(String key) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        int qi(String key, int fallback) {
            try {
                return Integer.parseInt(q(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        JSONObject in(String key) {
            return body.optJSONObject(key) != null ? body.optJSONObject(key) : new JSONObject();
        }
    }

    /** Starts the one server of this process (again only after stop()); tests and the start command share it. */
    public static synchronized ShopServer start() {
        if (running == null) {
            try {
                ShopServer shop = new ShopServer();
                shop.server.setDispatcher(shop);
                shop.server.start(InetAddress.getByName("127.0.0.1"), PORT);
                running = shop;
                QUIET.setLevel(Level.WARNING);
            } catch (Exception e) {
                throw new IllegalStateException("shop server did not start", e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            try {
                running.server.shutdown();
            } catch (IOException ignored) {
            }
            running = null;
        }
    }

    /** The last code sent to a phone number, an e-mail address (password reset) or for an order number, or null. */
    public synchronized String latestOtp(String login) {
        return state.otps.get(ShopState.isPhone(login) ? ShopState.digits(login) : login.toLowerCase());
    }

    /** The courier delivers an order's confirmed lines; returns its return authorisation number. */
    public synchronized String deliver(String orderNumber) throws JSONException {
        state.deliver(state.orders.get(orderNumber));
        return state.orders.get(orderNumber).ran;
    }

    /** Adds a notification to a user's list, as the shop's campaigns do. */
    public synchronized void notifyUser(String login, String title, String description, String url) throws JSONException {
        state.notify(state.findUser(login), title, description, url);
    }

    /** Changes one app setting served by app_preferences.json (for example "enable_mobile_login_app"). */
    public synchronized void setPreference(String key, String value) throws JSONException {
        state.prefs.put(key, value);
    }

    /** Empties a user's cart, so a test starts from an empty cart whatever ran before it. */
    public synchronized void clearCart(String login) throws JSONException {
        User u = state.findUser(login);
        u.cart.lines.clear();
        u.cart.coupon = null;
        u.cart.couponError = null;
        u.cart.credits = 0;
    }

    /** What the server holds for a user: profile, credits, lovelist, addresses, cart, orders (with refund bank details), notifications. */
    public synchronized JSONObject inspect(String login) throws JSONException {
        User u = state.findUser(login);
        if (u == null) return null;
        JSONArray orders = new JSONArray(), loves = new JSONArray();
        for (Order o : state.orders.values()) if (o.user == u) orders.put(ShopJson.order(state, o).getJSONObject("customer_order").put("bank_details", o.bankDetails));
        for (int id : u.loves) loves.put(state.products.get(id).getString("slug"));
        return o("user", ShopJson.user(u), "credits", u.credits, "push_token", u.pushToken, "language", u.language,
                "lovelist", loves, "addresses", a(u.addresses), "cart", ShopJson.cart(state, u.cart, u), "orders", orders,
                "notifications", a(u.notifications), "settings", u.settings, "style_profile", u.styleProfile, "chat", a(u.chat));
    }

    /** Reports the app posted (analytics, ratings, feedback, guests' push tokens), oldest first. */
    public synchronized JSONArray events() throws JSONException {
        return a(state.events);
    }

    private ShopServer() throws Exception {
        state = new ShopState();
        on("GET", "images/(.+)", this::image);
        on("GET", "app_preferences\\.json", this::appPreferences);
        on("GET", "app_preferences/loggedin_user_data\\.json", this::menuData);
        on("GET", "v2\\.0/main_menu\\.json", r -> mainMenu());
        on("POST", "users/sign_in\\.json", this::signIn);
        on("POST", "users/sign_up\\.json", this::signUp);
        on("POST", "users/send_user_otp\\.json", this::sendOtp);
        on("POST", "users/verify_user_otp\\.json", this::verifyOtp);
        on("POST", "users/password\\.json", this::forgotPassword);
        on("PUT", "users/password\\.json", this::resetPassword);
        on("GET", "users/password/edit", r -> page("Reset your password", "<p>Open the app to choose a new password.</p>"));
        on("POST", "users/update_account\\.json", this::updateAccount);
        on("DELETE", "users/sign_out\\.json", this::signOut);
        on("POST", "users/(fb|google|truecaller)_sign_in\\.json", r -> json(401, o("status", false, "error", "Sign-in with this account is not available", "message", "Sign-in with this account is not available")));
        on("GET", "users/verify_email_mobile\\.json", r -> o("status", state.findUser(r.q("email_verify")) != null && state.findUser(r.q("email_verify")).phone != null));
        on("POST", "mobile_app_users/is_existing_user\\.json", r -> o("is_existing_device", state.devices.contains(r.body.optString("device_id", r.device))));
        on("POST", "(mobile_app_users|device/register)\\.json", this::pushToken);
        on("POST", "mobile_app_users/recharge_prepaid_mobile\\.json", r -> o("status", "failure", "status_msg", "Mobile recharge is not available"));
        on("POST", "referral/gift_samsung_offer\\.json", r -> o("status", "failure", "status_msg", "No offer for this device"));
        on("POST", "(analytics/.*|admin/.*|reported_errors\\.json|user_activities/track|actor_activity_object_stats/addstats(\\.json)?|referral/record_app_install\\.json"
                + "|mobile_app_users/track_app_update|event_notifications/notify_app_feedback\\.json|shopping_cart/[^/]+/store_customer_feedback_rating(\\.json)?)", this::event);
        on("GET", "recommendations/([^/]+)/bought_together\\.json", this::boughtTogether);
        on("GET", "recommendations/([^/]+)\\.json", this::productPage);
        on("GET", "products/([^/]+)/delivery_status\\.json", this::delivery);
        on("GET", "products/([^/]+)/sizing_guide\\.json", this::sizeGuide);
        on("GET", "shopping_cart/check_city_state(\\.json)?", this::cityState);
        on("POST", "user_activities", r -> love(r, r.qi("object_id", -1), true));
        on("DELETE", "user_activities/(\\d+)", r -> love(r, Integer.parseInt(r.g(1)), false));
        on("GET", "wishlist\\.json", this::lovelist);
        on("GET", "search_terms/search_suggestion(\\.json)?", this::suggestions);
        on("GET", "search_terms/advanced_search_suggestion(\\.json)?", this::advancedSuggestions);
        on("GET", "shopping_cart\\.json", r -> cartReply(r, null));
        on("GET", "shopping_cart/(\\d+)/add_to_cart\\.json", this::addToCart);
        on("GET", "shopping_cart/(\\d+)/update_variant_cart\\.json", this::changeSize);
        on("POST", "shopping_cart/(\\d+)/remove_line_item\\.json", this::removeLine);
        on("POST", "shopping_cart/([^/]+)/apply_coupon_code\\.json", this::applyCoupon);
        on("POST", "shopping_cart/([^/]+)/remove_coupon\\.json", r -> {
            cart(r).coupon = null;
            cart(r).couponError = null;
            return cartReply(r, null);
        });
        on("POST", "shopping_cart/([^/]+)/change_payment_method\\.json", this::paymentMethod);
        on("POST", "shopping_cart/pay_from_vcash\\.json", this::payFromCredits);
        on("POST", "shopping_cart/([^/]+)/add_new_address\\.json", this::addAddress);
        on("POST", "shopping_cart/([^/]+)/checkout\\.json", this::checkout);
        on("POST", "shopping_cart/([^/]+)/dortarix_succeed\\.json", this::paymentResult);
        on("POST", "orders/([^/]+)/update_otp_order_status\\.json", this::confirmOrder);
        on("POST", "orders/([^/]+)/resend_otp\\.json", this::resendOrderOtp);
        on("GET", "orders/myorders\\.json", this::myOrders);
        on("POST", "orders/([^/]+)/cancel_order\\.json", this::cancelOrder);
        on("POST", "orders/return_order\\.json", this::returnOrder);
        on("POST", "orders/verify_return\\.json", this::verifyReturn);
        on("GET", "orders/get_bank_name_branch\\.json", this::bank);
        on("POST", "vendor_orders/([^/]+)/vc_to_bank_call\\.json", this::bankDetails);
        on("GET", "actor_profiles/[^/]+/edit\\.json", r -> profile(r, ""));
        on("PUT", "profiles/[^/]+\\.json", this::editProfile);
        on("GET", "user_notification_setting\\.json", this::notificationSettings);
        on("POST", "user_notification_setting\\.json", this::saveNotificationSettings);
        on("POST", "user/language_update\\.json", r -> {
            signedIn(r).language = r.body.optString("language", r.body.optString("lang", "en"));
            return o("status", "success");
        });
        on("GET", "profile_properties\\.json", this::quiz);
        on("POST", "style_profiles\\.json", this::quizAnswers);
        // the order survey service (cloudcherry_api_url): a token, and the survey answers kept in events()
        on("POST", "api/LoginToken", r -> o("access_token", "survey-token", "token_type", "bearer"));
        on("POST", "api/surveybytoken/[A-Za-z0-9-]+", this::event);
        // a jewellery consultant's call back or a home trial: kept in events()
        on("POST", "shopping_cart/[a-z0-9-]+/call_to_buy_or_home_trial\\.json", this::event);
        on("GET", "(push_notifications/get_notifications|user_notifications)\\.json", r -> o("notifications", a(signedIn(r).notifications)));
        on("GET", "push_notifications/notification_count\\.json", this::notificationCount);
        on("GET", "user_notifications/pull\\.json", this::pullNotifications);
        on("GET", "push_notifications/pull_notifications\\.json", this::pullAsPush);
        on("POST", "user_notifications/(\\d+)/mark_as_delivered\\.json", r -> mark(r, "delivered"));
        on("POST", "push_notifications/(-?\\d+)/notification_(read|viewed|delivered)(\\.json)?", r -> mark(r, "delivered".equals(r.g(2)) ? "delivered" : "read"));
        on("GET", "engagement_comment/get_comment_data\\.json", r -> o("all_comments", comments(r.q("post_type") + "/" + r.q("post_id"))));
        on("POST", "engagement_comment\\.json", this::comment);
        on("GET", "chat/messages\\.json", r -> o("inputs", a(signedIn(r).chat)));
        on("POST", "chat/send_message\\.json", this::chatMessage);
        on("GET", "chat/get_customer_contact\\.json", r -> o("phone", state.prefs.getString("support_phone_number")));
        on("GET", "(big-sale|bigsale)[^/]*?(\\.json)?", r -> state.catalog.getJSONObject("sale"));
        on("GET", "(.*editorial.*?)\\.json", this::editorial);
        on("GET", "([a-z0-9-]+)", r -> state.catalog.getJSONObject("pages").has(r.g(1)) ? page(r.g(1), state.catalog.getJSONObject("pages").getString(r.g(1))) : null);
        on("GET", "(.+)\\.json", this::feed);
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(path), handler});
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest raw) {
        try {
            Req r = request(raw);
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(r.path);
                if (route[0].equals(r.method) && m.matches()) {
                    r.m = m;
                    Object answer = ((Handler) route[2]).handle(r);
                    if (answer != null) return answer instanceof MockResponse ? (MockResponse) answer : json(200, answer);
                }
            }
            return json(404, error("Not found: " + r.method + " /" + r.path));
        } catch (SignInNeeded e) {
            return json(401, error("You need to sign in or sign up before continuing."));
        } catch (Exception e) {
            return json(500, error("Server error: " + e));
        }
    }

    private Req request(RecordedRequest raw) throws Exception {
        Req r = new Req();
        r.method = raw.getMethod();
        String target = raw.getPath() == null ? "/" : raw.getPath();
        int q = target.indexOf('?');
        r.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/").replaceFirst("^/", "").replaceFirst("^[^/]*\\.example(/|$)", "");
        for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], "UTF-8").replace("[]", "");
            if (!r.query.containsKey(key)) r.query.put(key, new ArrayList<>());
            r.query.get(key).add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String body = raw.getBody().readUtf8().trim();
        if (body.startsWith("{")) r.body = new JSONObject(body);
        for (String cookies : raw.getHeaders().values("Cookie"))
            for (String cookie : cookies.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION) && !kv[1].isEmpty()) r.session = kv[1];
                if (kv.length == 2 && kv[0].equals("device_id")) r.device = kv[1];
            }
        if (raw.getHeader(SESSION) != null) r.session = raw.getHeader(SESSION);
        r.user = r.session == null ? null : state.sessions.get(r.session);
        return r;
    }

    static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse page(String title, String html) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>" + title + "</title></head><body>" + html + "</body></html>");
    }

    private static class SignInNeeded extends Exception {
    }

    private User signedIn(Req r) throws SignInNeeded {
        if (r.user == null) throw new SignInNeeded();
        return r.user;
    }

    private Cart cart(Req r) {
        if (r.user != null) return r.user.cart;
        String key = r.session != null ? r.session : "device:" + r.device;
        if (!state.guestCarts.containsKey(key)) {
            Cart c = new Cart();
            c.number = "R" + (100000 + state.id());
            state.guestCarts.put(key, c);
        }
        return state.guestCarts.get(key);
    }

    // ---- settings, menu and sign-in

    /** The settings Init stores with AppConfig.storeInitData: app_preferences (strings), shipping_states and a few flags. */
    private JSONObject appPreferences(Req r) throws JSONException {
        return o("app_preferences", state.prefs, "shipping_states", state.catalog.getJSONArray("shipping_states"),
                "force_upgrade", false, "prompt_upgrade", false, "device_already_registered_with_gcm", r.user != null && r.user.pushToken != null,
                "support_phone_number", state.prefs.getString("support_phone_number"), "support_email", state.prefs.getString("support_email"),
                // the device's e-mails with their registration state (LoginActivity's spinner): none known here
                "registration_status", new JSONObject(), "mobile_registration_status", new JSONObject());
    }

    private JSONArray mainMenu() throws JSONException {
        JSONArray menu = new JSONArray(), tops = state.catalog.getJSONArray("categories");
        for (int i = 0; i < tops.length(); i++) {
            JSONObject top = tops.getJSONObject(i);
            menu.put(o("label", top.getString("label"), "url", "/" + top.getString("slug"), "top", true, "is_category", "true"));
            for (int c = 0; c < top.getJSONArray("children").length(); c++) {
                JSONObject child = top.getJSONArray("children").getJSONObject(c);
                menu.put(o("label", child.getString("label"), "url", "/" + top.getString("slug") + "/" + child.getString("slug"), "is_low_level", true, "is_category", "true"));
            }
        }
        menu.put(o("label", "New Arrivals", "url", "/new-arrivals", "is_category", "true"));
        for (String[] item : new String[][]{{"My Orders", "/myorders"}, {"My Credits", "/mycredits"}, {"Love List", "/wishlist"}})
            menu.put(o("label", item[0], "url", item[1], "not_category", true));
        menu.put(o("label", "Contact Us", "url", "contact", "action", "webview", "not_category", true));
        return menu;
    }

    private Object menuData(Req r) throws JSONException {
        User u = r.user;
        JSONObject j = o("main_menu", mainMenu(), "all_collections", state.catalog.getJSONArray("collections"),
                "credit_data", o("approved_credits", u == null ? 0 : u.credits, "unapproved_credits", 0), "coupons", new JSONArray());
        JSONArray coupons = state.catalog.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            j.getJSONArray("coupons").put(o("code", c.getString("code"), "value", c.has("flat") ? ShopJson.rs(c.getInt("flat")) + " off" : c.getInt("percent") + "% off",
                    "conditions", c.getString("message"), "expires_at", c.optString("expires_at", "No expiry")));
        }
        if (u != null) {
            String last = null;
            for (Order o : state.orders.values()) if (o.user == u) last = o.number;
            j.put("user_profile", o("user_id", String.valueOf(u.id), "Email", u.email, "Name", u.name, "Gender", u.gender,
                    "MSG-email", true, "MSG-push", true, "MSG-sms", true, "last_order", last == null ? null : "true")); // the app reads it as a flag
        }
        return j;
    }

    private MockResponse signedInReply(Req r, User u, String message, boolean newUser) throws JSONException {
        if (r.device != null) state.devices.add(r.device);
        Cart guest = r.user == null ? state.guestCarts.remove(r.session != null ? r.session : "device:" + r.device) : null;
        for (Line l : guest == null ? new ArrayList<Line>() : guest.lines) {
            Line own = ShopState.line(u.cart.lines, l.variant, true);
            state.setQuantity(u.cart, l.variant, l.quantity + (own == null ? 0 : own.quantity));
        }
        return json(200, ShopJson.login(u, message, newUser)).addHeader("Set-Cookie", SESSION + "=" + state.newSession(u) + "; path=/; HttpOnly");
    }

    private Object signIn(Req r) throws JSONException {
        JSONObject in = r.in("user");
        String login = in.optString("login", in.optString("email", in.optString("phone", "")));
        if (in.has("otp")) {
            String otp = state.otps.get(ShopState.isEmail(login) ? login.toLowerCase() : ShopState.digits(login));
            if (otp == null || !otp.equals(in.optString("otp").trim()))
                return json(401, o("status", false, "error", "Invalid OTP", "message", "The OTP you entered is wrong or has expired"));
            state.otps.remove(ShopState.isEmail(login) ? login.toLowerCase() : ShopState.digits(login));
            User u = state.findUser(login);
            boolean created = u == null;
            if (created) u = state.addUser("", null, ShopState.digits(login), null);
            return signedInReply(r, u, "Signed in successfully.", created);
        }
        User u = state.findUser(login);
        if (u == null || u.password == null || !u.password.equals(in.optString("password")))
            return json(401, o("status", false, "error", "Invalid email or password.", "message", "Invalid email or password."));
        return signedInReply(r, u, "Signed in successfully.", false);
    }

    private Object signUp(Req r) throws JSONException {
        JSONObject in = r.in("user");
        String email = in.optString("email").trim(), password = in.optString("password");
        Map<String, String> errors = new LinkedHashMap<>();
        if (in.optString("name").trim().isEmpty()) errors.put("name", "can't be blank");
        if (!ShopState.isEmail(email)) errors.put("email", "is invalid");
        else if (state.findUser(email) != null) errors.put("email", "has already been taken");
        if (password.length() < 6) errors.put("password", "is too short (minimum is 6 characters)");
        else if (!password.equals(in.optString("password_confirmation", password))) errors.put("password_confirmation", "doesn't match Password");
        if (!errors.isEmpty()) {
            JSONObject fields = new JSONObject();
            for (Map.Entry<String, String> e : errors.entrySet()) fields.put(e.getKey(), new JSONArray().put(e.getValue()));
            Map.Entry<String, String> first = errors.entrySet().iterator().next();
            String message = Character.toUpperCase(first.getKey().charAt(0)) + first.getKey().substring(1).replace('_', ' ') + " " + first.getValue();
            return json(422, o("errors", fields, "error", message, "message", message, "status", false));
        }
        User u = state.addUser(in.getString("name").trim(), email, null, password);
        u.gender = r.in("profile").optString("gender", "2");
        return signedInReply(r, u, "Welcome! You have signed up successfully.", true);
    }

    private Object sendOtp(Req r) throws JSONException {
        String login = r.in("user").optString("login").trim();
        if (!ShopState.isPhone(login) && !ShopState.isEmail(login))
            return json(422, o("status", false, "message", "Please enter a valid mobile number", "error", "Please enter a valid mobile number"));
        state.issueOtp(ShopState.isEmail(login) ? login : ShopState.digits(login));
        return o("status", true, "message", "OTP sent to " + login);
    }

    /** The OTP step of phone sign-in (type register: signs in) or of a forgotten password (answers a reset token). */
    private Object verifyOtp(Req r) throws JSONException {
        JSONObject in = r.in("user");
        String login = in.optString("login").trim(), otp = state.otps.get(ShopState.isEmail(login) ? login.toLowerCase() : ShopState.digits(login));
        if (otp == null || !otp.equals(in.optString("otp").trim()))
            return o("status", false, "message", "The OTP you entered is wrong or has expired", "error", "Invalid OTP");
        if (in.optJSONObject("type") != null && in.getJSONObject("type").optBoolean("forgot_password"))
            return o("status", true, "message", "OTP verified", "reset_token", otp);
        return signIn(r);
    }

    private Object forgotPassword(Req r) throws JSONException {
        JSONObject in = r.in("user");
        String login = in.optString("login", in.optString("email")).trim();
        User u = state.findUser(login);
        if (u == null) return o("status", "failure", "message", "No account found for " + login, "error", "No account found for " + login);
        boolean phone = !ShopState.isEmail(login);
        state.issueOtp(phone ? u.phone : u.email.toLowerCase());
        return o("status", "success", "message", phone ? "OTP sent to " + login : "Reset password instructions have been sent to " + login);
    }

    private Object resetPassword(Req r) throws JSONException {
        JSONObject in = r.in("user");
        String code = in.optString("reset_password_token", in.optString("otp")), password = in.optString("password");
        User u = null;
        for (Map.Entry<String, String> e : state.otps.entrySet())
            if (e.getValue().equals(code) && (!in.has("login") || e.getKey().equals(ShopState.isEmail(in.optString("login")) ? in.optString("login").toLowerCase() : ShopState.digits(in.optString("login")))))
                u = state.findUser(e.getKey());
        if (u == null || code.isEmpty()) return json(422, error("Reset password token is invalid"));
        if (password.length() < 6 || !password.equals(in.optString("password_confirmation", password)))
            return json(422, error("Password is too short or does not match its confirmation"));
        u.password = password;
        state.otps.values().remove(code);
        return o("status", "success", "message", "Your password has been changed.");
    }

    private Object updateAccount(Req r) throws Exception {
        User u = signedIn(r);
        JSONObject in = r.in("user");
        String email = in.optString("email", null), phone = in.optString("phone", null);
        if (email != null && (!ShopState.isEmail(email) || (state.findUser(email) != null && state.findUser(email) != u)))
            return json(422, o("status", false, "message", "This e-mail cannot be used", "error", "This e-mail cannot be used"));
        if (phone != null && !ShopState.isPhone(phone)) return json(422, o("status", false, "message", "Please enter a valid mobile number"));
        if (email != null) u.email = email;
        if (phone != null) u.phone = ShopState.digits(phone);
        if (in.has("name")) u.name = in.getString("name");
        return ShopJson.login(u, "Your account has been updated.", false);
    }

    private Object signOut(Req r) throws JSONException {
        state.sessions.remove(r.session);
        return o("status", "success", "message", "Signed out successfully.");
    }

    private Object pushToken(Req r) throws JSONException {
        JSONObject in = r.in("mobile_app_user").length() > 0 ? r.in("mobile_app_user") : r.body;
        String token = in.optString("notification_reg_id", in.optString("token", null));
        if (r.user != null && token != null) r.user.pushToken = token;
        else record(r);
        if (in.has("device_id")) state.devices.add(in.getString("device_id"));
        return o("status", "success", "is_guest", r.user == null);
    }

    private void record(Req r) throws JSONException {
        state.events.add(o("path", r.path, "query", new JSONObject(r.query), "body", r.body, "user", r.user == null ? null : r.user.email));
    }

    private Object event(Req r) throws JSONException {
        record(r);
        return o("status", "success");
    }

    // ---- products, feeds and search

    private Object productPage(Req r) throws JSONException {
        JSONObject p = state.product(r.g(1));
        if (p == null) return json(404, error("Product not found"));
        if (r.user != null) {
            r.user.viewed.remove(Integer.valueOf(p.getInt("id")));
            r.user.viewed.add(0, p.getInt("id"));
        }
        return ShopJson.product(state, p, r.user).put("looks", looks(p)).put("visual_similar_products", similar(p))
                .put("cart_item_count", count(cart(r)));
    }

    /** The catalog's looks that hold the product, each with its other products and their first variants. */
    private JSONArray looks(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray(), looks = state.catalog.getJSONArray("looks");
        for (int i = 0; i < looks.length(); i++) {
            JSONArray slugs = looks.getJSONObject(i).getJSONArray("products"), items = new JSONArray(), variants = new JSONArray();
            boolean holds = false;
            for (int s = 0; s < slugs.length(); s++) {
                JSONObject other = state.product(slugs.getString(s));
                if (other == p) holds = true;
                else {
                    items.put(o("slug", other.getString("slug"), "image", ShopJson.image(other.getString("slug") + "-1"), "price", String.valueOf(other.getInt("price"))));
                    variants.put(other.getInt("id") * 10 + 1);
                }
            }
            if (holds) out.put(o("title", looks.getJSONObject(i).getString("title"), "occasion", looks.getJSONObject(i).getString("occasion"),
                    "recommendations", items, "variants", variants));
        }
        return out;
    }

    /** Visually similar: the other products of the same category. */
    private JSONArray similar(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject other : state.products.values())
            if (other != p && other.getString("category").equals(p.getString("category")))
                out.put(o("productId", String.valueOf(other.getInt("id")), "productName", other.getString("title"),
                        "productImage", ShopJson.image(other.getString("slug") + "-1"), "landingPage", "recommendations/" + other.getString("slug")));
        return out;
    }

    private Object boughtTogether(Req r) throws JSONException {
        JSONObject p = state.product(r.g(1));
        if (p == null) return json(404, error("Product not found"));
        JSONArray results = new JSONArray();
        for (JSONObject other : state.products.values())
            if (other != p && other.getString("category").equals(p.getString("category"))) results.put(ShopJson.product(state, other, r.user));
        return o("results", results);
    }

    private Object delivery(Req r) throws JSONException {
        JSONObject p = state.product(r.g(1));
        String zip = r.q("zipcode") == null ? "" : r.q("zipcode").trim();
        if (p == null) return json(404, error("Product not found"));
        if (!zip.matches("[1-9][0-9]{5}")) return json(422, error("Please enter a valid 6 digit pincode"));
        JSONObject pin = state.pincode(zip);
        String message = pin == null ? "Sorry, we do not deliver to " + zip + " yet" : "Delivery in " + pin.getInt("min_days") + "-" + pin.getInt("max_days") + " working days";
        return o("status", "success", "message", message, "delivery_status_data", o("zipcode", zip, "delivery", pin != null,
                "cod", pin != null && pin.getBoolean("cod"), "min_delivery_time", pin == null ? "" : String.valueOf(pin.getInt("min_days")),
                "max_delivery_time", pin == null ? "" : String.valueOf(pin.getInt("max_days")), "city", pin == null ? null : pin.get("city"),
                "state", pin == null ? null : pin.get("state"), "message", message));
    }

    private Object sizeGuide(Req r) throws JSONException {
        JSONObject p = state.product(r.g(1));
        if (p == null) return json(404, error("Product not found"));
        JSONArray rows = new JSONArray();
        String[][] chart = {{"S", "34", "28"}, {"M", "36", "30"}, {"L", "38", "32"}, {"XL", "40", "34"}};
        for (String[] row : chart) if (p.getJSONObject("sizes").has(row[0])) rows.put(new JSONArray(Arrays.asList(row)));
        if (rows.length() == 0) for (String size : ShopJson.keys(p.getJSONObject("sizes"))) rows.put(new JSONArray().put(size).put("-").put("-"));
        return o("picture", ShopJson.image("size-guide-" + p.getString("category")), "headers", new JSONArray().put("Size").put("Bust (in)").put("Waist (in)"), "rows", rows);
    }

    private Object cityState(Req r) throws JSONException {
        String zip = r.q("pincode") != null ? r.q("pincode") : r.q("zipcode");
        JSONObject pin = state.pincode(zip);
        if (pin == null) return json(404, error("Unknown pincode " + zip));
        return o("id", Integer.parseInt(pin.getString("state_id")), "state_id", pin.get("state_id"), "city", pin.get("city"), "state", pin.get("state"), "zipcode", zip);
    }

    private Object love(Req r, int productId, boolean add) throws Exception {
        User u = signedIn(r);
        if (!state.products.containsKey(productId)) return json(404, error("Product not found"));
        if (add) u.loves.add(productId);
        else u.loves.remove(productId);
        return o("status", "success", "liked", add, "lovelist_count", u.loves.size());
    }

    private Object lovelist(Req r) throws Exception {
        User owner = r.q("user") == null ? signedIn(r) : null;
        for (User u : state.users) if (("user" + u.id).equals(r.q("user")) || (u.email != null && u.email.equals(r.q("user")))) owner = u;
        if (owner == null) return json(404, error("No such user"));
        List<JSONObject> loved = new ArrayList<>();
        List<Integer> ids = new ArrayList<>(owner.loves);
        Collections.reverse(ids);
        for (int id : ids) loved.add(ShopJson.product(state, state.products.get(id), r.user));
        int page = r.qi("page", 1), per = 12;
        return o("results", a(loved.subList(Math.min(loved.size(), (page - 1) * per), Math.min(loved.size(), page * per))),
                "lovelist_count", String.valueOf(loved.size()), "user_name", owner.name, "user_photo", ShopJson.image("user-" + owner.id),
                "style_statement", "", "taste_index", 1, "extra_message", "");
    }

    private Object suggestions(Req r) throws JSONException {
        String term = r.q("term") == null ? "" : r.q("term").trim().toLowerCase();
        JSONArray out = new JSONArray();
        if (term.isEmpty()) return out;
        JSONArray tops = state.catalog.getJSONArray("categories");
        for (int i = 0; i < tops.length(); i++)
            for (int c = 0; c < tops.getJSONObject(i).getJSONArray("children").length(); c++) {
                JSONObject child = tops.getJSONObject(i).getJSONArray("children").getJSONObject(c);
                if (child.getString("label").toLowerCase().contains(term) || child.getString("slug").contains(term))
                    out.put(o("display_category", o("label", child.getString("label"), "slug", child.getString("slug"),
                            "ancestry", tops.getJSONObject(i).getString("slug"), "categories", new JSONArray().put(tops.getJSONObject(i).getString("slug")))));
            }
        Set<String> brands = new LinkedHashSet<>();
        for (JSONObject p : state.products.values()) {
            if (p.getString("brand").toLowerCase().contains(term)) brands.add(p.getString("brand"));
            if (p.getString("title").toLowerCase().contains(term) && out.length() < 10)
                out.put(o("title", p.getString("title"), "slug", p.getString("slug"), "m_image", ShopJson.image(p.getString("slug") + "-1")));
        }
        for (String brand : brands) out.put(o("search_term", o("term", brand)));
        return out;
    }

    /** The newer search screen's suggestions: the older suggestions' categories, product titles and brands, as labels. */
    private Object advancedSuggestions(Req r) throws JSONException {
        JSONArray found = (JSONArray) suggestions(r), terms = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            JSONObject s = found.getJSONObject(i);
            terms.put(o("label", s.has("display_category") ? s.getJSONObject("display_category").getString("label")
                    : s.has("search_term") ? s.getJSONObject("search_term").getString("term") : s.getString("title"), "is_label", false));
        }
        return o("results", o("terms", terms));
    }

    private Object editorial(Req r) throws JSONException {
        JSONObject editorials = state.catalog.getJSONObject("editorials");
        String[] parts = r.g(1).split("/");
        JSONObject e = editorials.optJSONObject(parts[parts.length - 1]);
        if (e == null) e = editorials.getJSONObject(ShopJson.keys(editorials).get(0));
        return o("editorial", o("columns", e.getString("columns"), "banner_info", e.getJSONObject("banners").toString()).toString());
    }

    /** Feeds: home, new arrivals, categories, brands ("online-store/<brand>"), searches, recently viewed; with filter_* and page. */
    private Object feed(Req r) throws JSONException {
        String path = r.g(1), last = path.substring(path.lastIndexOf('/') + 1);
        List<JSONObject> base = new ArrayList<>();
        String title;
        JSONObject category = ShopJson.category(state, last);
        if (path.startsWith("search_terms/")) {
            String term = r.q("term") == null ? "" : r.q("term").trim().toLowerCase();
            for (JSONObject p : state.products.values())
                for (String field : new String[]{"title", "brand", "color", "category"})
                    if (!term.isEmpty() && p.getString(field).toLowerCase().contains(term) && !base.contains(p)) base.add(p);
            title = "Results for \"" + term + "\"";
        } else if (path.startsWith("online-store/")) {
            for (JSONObject p : state.products.values()) if (ShopJson.slug(p.getString("brand")).equals(last)) base.add(p);
            if (base.isEmpty()) return json(404, error("No such store"));
            title = base.get(0).getString("brand");
        } else if (path.equals("recently-viewed")) {
            if (r.user != null) for (int id : r.user.viewed) base.add(state.products.get(id));
            title = "Recently viewed";
        } else if (category != null) {
            for (JSONObject p : state.products.values())
                if (p.getString("category").equals(last) || last.equals(ShopJson.category(state, p.getString("category")).optString("parent"))) base.add(p);
            title = category.getString("label");
        } else if (last.matches("home|latest|new-arrivals|stylist-collections|coupons-offers|shopping|collections") || path.startsWith("user_notifications/")) {
            base.addAll(state.products.values());
            if (!last.equals("home")) base.sort(Comparator.comparingInt(p -> -p.optInt("created")));
            title = last.equals("home") ? "Your feed" : "New arrivals";
        } else return null;
        List<JSONObject> list = new ArrayList<>();
        JSONObject selected = new JSONObject();
        for (JSONObject p : base) if (matches(p, r, selected)) list.add(p);
        String sort = r.q("sort") != null ? r.q("sort") : values(r, "sort").isEmpty() ? "" : values(r, "sort").get(0);
        Comparator<JSONObject> order = sort.equals("pricelow") ? Comparator.comparingInt(p -> p.optInt("price"))
                : sort.equals("pricehigh") ? Comparator.comparingInt(p -> -p.optInt("price"))
                : sort.equals("newest") ? Comparator.comparingInt(p -> -p.optInt("created"))
                : sort.equals("popular") ? Comparator.comparingInt(p -> -p.optInt("popularity"))
                : sort.equals("discount") ? Comparator.comparingInt(p -> p.optInt("price") * 100 / p.optInt("original_price")) : null;
        if (order != null) list.sort(order);
        int page = Math.max(1, r.qi("page", 1)), per = Math.max(1, r.qi("per_page", 6));
        JSONArray results = new JSONArray();
        for (JSONObject p : list.subList(Math.min(list.size(), (page - 1) * per), Math.min(list.size(), page * per)))
            results.put(ShopJson.product(state, p, r.user));
        JSONObject j = o("results", results, "products_count", list.size(), "page", page, "per_page", per, "title", title, "seo_title", title,
                "filters_new", facets(base), "filter_applied", selected.length() > 0, "cart_item_count", count(cart(r)),
                "sort", new JSONArray().put(o("sort", new JSONArray().put(o("popular", "Popularity")).put(o("newest", "Newest"))
                        .put(o("pricelow", "Price: Low to High")).put(o("pricehigh", "Price: High to Low")).put(o("discount", "Discount")))));
        if (selected.length() > 0) j.put("selected_filters_new", selected);
        if (list.isEmpty()) j.put("empty_response_handled", "No products match your choice");
        if (page == 1 && last.matches("home|stylist-collections|coupons-offers")) j.put("collections", state.catalog.getJSONArray("collections"));
        if (page == 1 && state.catalog.getJSONObject("in_app_notifications").has(path)) j.put("in_app_notification", state.catalog.getJSONObject("in_app_notifications").getJSONObject(path));
        return j;
    }

    private static List<String> values(Req r, String filter) {
        List<String> chosen = new ArrayList<>(r.query.containsKey("filter_" + filter) ? r.query.get("filter_" + filter) : Collections.<String>emptyList());
        if (r.query.containsKey("remove_" + filter)) chosen.removeAll(r.query.get("remove_" + filter));
        return chosen;
    }

    /** Whether a product passes the filter_* parameters; notes the chosen options under "selected". */
    private boolean matches(JSONObject p, Req r, JSONObject selected) throws JSONException {
        Map<String, String> own = new HashMap<>();
        own.put("color", p.getString("color"));
        own.put("brand", ShopJson.slug(p.getString("brand")));
        own.put("category", p.getString("category"));
        for (String filter : new String[]{"color", "brand", "category", "size", "price", "price_range"}) {
            List<String> chosen = values(r, filter);
            if (chosen.isEmpty()) continue;
            JSONArray picked = new JSONArray();
            for (String v : chosen) picked.put(o("id", v, "label", v.replace('-', ' ')));
            selected.put(filter, picked);
            boolean pass;
            if (filter.equals("size")) {
                pass = false;
                for (int v = p.getInt("id") * 10 + 1; state.stock.containsKey(v); v++)
                    pass |= state.stock.get(v) > 0 && chosen.contains(ShopJson.slug(state.sizeNames.get(v)));
            } else if (filter.startsWith("price")) {
                int lo = 0, hi = Integer.MAX_VALUE;
                try {
                    String[] range = filter.equals("price_range") ? new String[]{chosen.get(0), chosen.get(chosen.size() - 1)} : chosen.get(0).split("-");
                    if (range.length == 1) hi = Integer.parseInt(range[0].trim());
                    else {
                        lo = Integer.parseInt(range[0].trim());
                        hi = Integer.parseInt(range[1].trim());
                    }
                } catch (NumberFormatException ignored) {
                }
                pass = p.getInt("price") >= lo && p.getInt("price") <= hi;
            } else pass = chosen.contains(own.get(filter));
            if (!pass) return false;
        }
        return true;
    }

    private JSONArray facets(List<JSONObject> base) throws JSONException {
        Map<String, Map<String, String>> options = new LinkedHashMap<>();
        for (String f : new String[]{"category", "color", "brand", "size", "price"}) options.put(f, new LinkedHashMap<>());
        for (JSONObject p : base) {
            options.get("category").put(p.getString("category"), ShopJson.category(state, p.getString("category")).getString("label"));
            options.get("color").put(p.getString("color"), Character.toUpperCase(p.getString("color").charAt(0)) + p.getString("color").substring(1));
            options.get("brand").put(ShopJson.slug(p.getString("brand")), p.getString("brand"));
            for (int v = p.getInt("id") * 10 + 1; state.stock.containsKey(v); v++) options.get("size").put(ShopJson.slug(state.sizeNames.get(v)), state.sizeNames.get(v));
            int bucket = p.getInt("price") < 1000 ? 999 : p.getInt("price") < 2000 ? 1999 : 4999;
            options.get("price").put((bucket == 999 ? 0 : bucket == 1999 ? 1000 : 2000) + "-" + bucket, "Rs. " + (bucket == 999 ? 0 : bucket == 1999 ? 1000 : 2000) + " - " + bucket);
        }
        JSONArray out = new JSONArray();
        boolean choice = false;
        for (Map.Entry<String, Map<String, String>> f : options.entrySet()) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> option : f.getValue().entrySet()) list.put(o("id", option.getKey(), "label", option.getValue()));
            out.put(o(f.getKey(), list));
            choice |= list.length() > 1;
        }
        // the app expects a filter with two or more options whenever filters_new is sent
        return choice ? out : null;
    }

    // ---- cart and checkout

    private static int count(Cart c) {
        int n = 0;
        for (Line l : c.lines) n += l.quantity;
        return n;
    }

    /** Answers with the cart; takes zip and payment_method from the query, and an error (422) when there is one. */
    private Object cartReply(Req r, String problem) throws JSONException {
        Cart c = cart(r);
        if (r.q("zip") != null && state.pincode(r.q("zip")) != null) c.zip = r.q("zip").trim();
        if (r.q("payment_method") != null && !r.q("payment_method").isEmpty()) c.payment = r.q("payment_method");
        JSONObject j = ShopJson.cart(state, c, r.user);
        return problem == null ? j : json(422, j.put("error", problem).put("errors", new JSONArray().put(problem)).put("message", problem).put("status", "failure"));
    }

    private Object addToCart(Req r) throws JSONException {
        Cart c = cart(r);
        int variant = Integer.parseInt(r.g(1));
        Line line = ShopState.line(c.lines, variant, true);
        int quantity = r.q("quantity") != null ? r.qi("quantity", 1) : (line == null ? 0 : line.quantity) + 1;
        return cartReply(r, state.setQuantity(c, variant, quantity));
    }

    private Object changeSize(Req r) throws JSONException {
        Cart c = cart(r);
        int variant = Integer.parseInt(r.g(1));
        Line old = r.q("old_variant") == null ? null : ShopState.line(c.lines, r.qi("old_variant", -1), true);
        if (old == null || state.productOfVariant(variant) == null || variant / 10 != old.variant / 10)
            return cartReply(r, "Choose another size of the same product");
        int quantity = r.q("quantity") != null ? r.qi("quantity", old.quantity) : old.quantity;
        if (old.variant == variant) return cartReply(r, state.setQuantity(c, variant, quantity));
        String problem = state.setQuantity(c, variant, quantity + (ShopState.line(c.lines, variant, true) == null ? 0 : ShopState.line(c.lines, variant, true).quantity));
        if (problem == null) c.lines.remove(old);
        return cartReply(r, problem);
    }

    private Object removeLine(Req r) throws JSONException {
        Cart c = cart(r);
        Line l = ShopState.line(c.lines, Integer.parseInt(r.g(1)), false);
        if (l == null) return cartReply(r, "This item is not in your cart");
        c.lines.remove(l);
        return cartReply(r, null);
    }

    private Object applyCoupon(Req r) throws JSONException {
        Cart c = cart(r);
        JSONObject coupon = state.coupon(r.q("coupon_code"));
        int total = state.totals(c.lines, null, 0).getInt("total");
        c.coupon = null;
        c.couponError = coupon == null ? "Coupon " + r.q("coupon_code") + " is not valid"
                : total < coupon.getInt("min_total") ? "Add items worth " + ShopJson.rs(coupon.getInt("min_total") - total) + " more to use " + coupon.getString("code") : null;
        if (c.couponError == null) c.coupon = coupon.getString("code");
        return cartReply(r, null);
    }

    private Object paymentMethod(Req r) throws JSONException {
        String method = r.q("payment_method");
        if (method == null || method.isEmpty()) return cartReply(r, "Choose a payment method");
        cart(r).payment = method;
        return cartReply(r, null);
    }

    private Object payFromCredits(Req r) throws Exception {
        User u = signedIn(r);
        int amount = r.qi("vcash_amount", -1);
        if (amount < 0 || amount > u.credits) return cartReply(r, "You have " + ShopJson.rs(u.credits) + " credits");
        u.cart.credits = amount;
        return cartReply(r, null);
    }

    private Object addAddress(Req r) throws Exception {
        User u = signedIn(r);
        JSONObject in = r.in("ship_address").length() > 0 ? r.in("ship_address") : r.in("address");
        String problem = state.badAddress(in);
        if (problem != null) return json(422, error(problem));
        u.cart.zip = state.addAddress(u, in).getString("zipcode");
        return cartReply(r, null);
    }

    private JSONObject findOrAddAddress(User u, JSONObject in) throws JSONException {
        for (JSONObject a : u.addresses)
            if (a.getString("phone").equals(ShopState.digits(in.optString("phone"))) && a.getString("address1").equals(in.optString("address1"))
                    && a.getString("zipcode").equals(in.optString("zipcode"))) return a;
        return state.addAddress(u, in);
    }

    private Object checkout(Req r) throws Exception {
        User u = signedIn(r);
        Cart c = u.cart;
        if (c.lines.isEmpty()) return json(422, error("Your cart is empty"));
        Order unpaid = state.orders.remove(c.number); // this cart's order left unpaid online gives its sizes and credits back
        if (unpaid != null) state.cancel(unpaid, unpaid.lines);
        JSONObject in = r.in("ship_address").length() > 0 ? r.in("ship_address") : u.addresses.isEmpty() ? new JSONObject() : u.addresses.get(0);
        String problem = state.badAddress(in);
        if (problem != null) return json(422, error(problem));
        for (Line l : c.lines)
            if (state.stock.get(l.variant) < l.quantity) return json(422, error(state.productOfVariant(l.variant).getString("title") + " is sold out in " + state.sizeNames.get(l.variant)));
        if (r.body.has("payment_method")) c.payment = r.body.getString("payment_method");
        JSONObject address = findOrAddAddress(u, in);
        JSONObject pin = state.pincode(address.getString("zipcode"));
        if ("cod".equals(c.payment) && !pin.getBoolean("cod") && state.totals(c.lines, c.coupon, c.credits).getInt("grand") > 0)
            return o("order_success", false, "heading", "Cash on delivery is not available", "message", "Please pay online for delivery to " + pin.getString("zipcode"),
                    "order_number", c.number, "total", ShopJson.cart(state, c, u).getString("grand_total"), "order_data", ShopJson.cart(state, c, u));
        Order o = state.placeOrder(u, address);
        boolean cod = o.otp != null;
        // heading and message are shown once the OTP confirms the order; its OTP step has otp_heading and otp_message
        return ShopJson.checkout(state, o, true, cod ? "Order placed" : "Complete the payment",
                cod ? "Order " + o.number + " has been placed" : "Order " + o.number + " is waiting for your payment");
    }

    private Object paymentResult(Req r) throws JSONException {
        Order o = state.orders.get(r.g(1));
        if (o == null) return json(404, error("No such order"));
        boolean paid = true;
        for (Line l : o.lines) paid &= l.state != 10;
        return ShopJson.checkout(state, o, paid, paid ? "Order placed" : "Payment not received",
                paid ? "Order " + o.number + " has been placed" : "We could not confirm a payment for order " + o.number + ". Nothing was charged.");
    }

    private Order ownOrder(Req r, String number) throws Exception {
        Order o = state.orders.get(number);
        return o != null && (r.user == null || o.user == r.user) ? o : null;
    }

    private Object confirmOrder(Req r) throws Exception {
        Order o = ownOrder(r, r.g(1));
        if (o == null) return json(404, error("No such order"));
        if (o.otp == null || !o.otp.equals(r.q("otp") == null ? "" : r.q("otp").trim()))
            return ShopJson.checkout(state, o, false, "Invalid OTP", "Please enter the correct OTP sent to your phone").put("status", "failure");
        for (Line l : o.lines) if (l.state == 20) l.state = 100;
        o.otp = null;
        state.otps.remove(o.number);
        state.notify(o.user, "Order " + o.number + " placed", "We will deliver it to " + o.address.getString("city") + " soon.", "/myorders");
        return ShopJson.checkout(state, o, true, "Order placed", "Order " + o.number + " has been placed").put("status", "success");
    }

    private Object resendOrderOtp(Req r) throws Exception {
        Order o = ownOrder(r, r.g(1));
        if (o == null || o.otp == null) return json(422, error("This order does not need an OTP"));
        o.otp = state.issueOtp(o.address.getString("phone"), o.number);
        return o("status", "success", "message", "OTP sent again");
    }

    private Object myOrders(Req r) throws Exception {
        User u = signedIn(r);
        boolean active = !"completed".equals(r.q("list"));
        JSONArray list = new JSONArray(), waiting = new JSONArray();
        List<Order> mine = new ArrayList<>();
        for (Order o : state.orders.values()) if (o.user == u) mine.add(0, o);
        for (Order o : mine) {
            boolean open = false, otp = false;
            for (Line l : o.lines) {
                open |= l.state == 10 || l.state == 20 || l.state == 100;
                otp |= l.state == 20;
            }
            if (open == active) list.put(ShopJson.order(state, o));
            if (otp) waiting.put(ShopJson.order(state, o));
        }
        return o("allmyorders", list, "results", waiting, "cancel_reasons", state.catalog.getJSONArray("cancel_reasons"),
                "return_reasons", state.catalog.getJSONArray("return_reasons"));
    }

    private List<Line> chosenLines(Order o, JSONObject body) throws JSONException {
        List<Line> lines = new ArrayList<>();
        JSONArray ids = body.optJSONArray("line_items");
        for (Line l : o.lines)
            for (int i = 0; ids != null && i < ids.length(); i++) if (String.valueOf(l.id).equals(ids.optString(i))) lines.add(l);
        return lines;
    }

    private Object cancelOrder(Req r) throws Exception {
        signedIn(r);
        Order o = ownOrder(r, r.g(1));
        if (o == null) return json(404, error("No such order"));
        List<Line> lines = chosenLines(o, r.body);
        if (lines.isEmpty()) lines = o.lines;
        for (Line l : lines) if (l.state != 10 && l.state != 20 && l.state != 100) return o("status", "failure", "message", "This item can no longer be cancelled");
        state.cancel(o, lines);
        if (r.body.has("bank_details")) o.bankDetails = r.body.optJSONObject("bank_details");
        return o("status", "success", "message", "Item successfully cancelled", "credits", o.user.credits);
    }

    private Object returnOrder(Req r) throws Exception {
        signedIn(r);
        Order o = ownOrder(r, r.body.optString("order_no"));
        if (o == null) return json(404, error("No such order"));
        List<Line> lines = chosenLines(o, r.body);
        if (lines.isEmpty()) return o("status", "failure", "message", "Choose the items to return");
        for (Line l : lines) if (l.state != 400) return o("status", "failure", "message", "Only delivered items can be returned");
        for (Line l : lines) l.state = r.body.has("refund_through") ? 155 : 156;
        if (r.body.has("bank_details")) o.bankDetails = r.body.optJSONObject("bank_details");
        record(r);
        return o("status", "success", "message", r.body.has("refund_through") ? "Return successfully initiated" : "Exchange successfully initiated");
    }

    private Object verifyReturn(Req r) throws Exception {
        signedIn(r);
        Order o = ownOrder(r, r.body.optString("selbedex_order_number"));
        boolean ok = o != null && o.ran != null && o.ran.equals(r.body.optString("return_authorization").trim());
        return o("success", ok, "message", ok ? "Return authorisation verified" : "The return authorisation number does not match this order");
    }

    private Object bank(Req r) throws JSONException {
        JSONArray banks = state.catalog.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++)
            if (banks.getJSONObject(i).getString("ifsc").equalsIgnoreCase(String.valueOf(r.q("ifsc")).trim()))
                return new JSONObject(banks.getJSONObject(i).toString()).put("status", "success");
        return json(404, error("Unknown IFSC code"));
    }

    private Object bankDetails(Req r) throws Exception {
        signedIn(r);
        Order o = ownOrder(r, r.body.optString("order_no"));
        JSONObject bank = r.in("customer_bank_details");
        if (o == null) return json(404, error("No such order"));
        if (!bank.optString("bank_account_no").matches("[0-9]{6,18}") || bank.optString("bank_ifsc").length() != 11)
            return o("status", "failure", "message", "Please check the account number and IFSC code");
        o.bankDetails = bank;
        return o("status", "success", "message", "Bank details saved");
    }

    // ---- account, notifications, quiz

    private Object profile(Req r, String success) throws Exception {
        User u = signedIn(r);
        return o("email", u.email == null ? "" : u.email, "name", u.name, "gender", u.gender, "phone", u.phone, "success", success, "error", "");
    }

    private Object editProfile(Req r) throws Exception {
        User u = signedIn(r);
        String name = r.in("user").optString("name", u.name).trim();
        if (name.isEmpty()) return o("email", u.email, "name", u.name, "gender", u.gender, "success", "", "error", "Name can't be blank");
        u.name = name;
        u.gender = r.in("profile").optString("gender", u.gender);
        return profile(r, "Your profile has been updated");
    }

    private Object notificationSettings(Req r) throws Exception {
        User u = signedIn(r);
        JSONArray list = new JSONArray();
        String[][] questions = {{"order_updates", "Order updates"}, {"offers", "Offers and sales"}, {"new_arrivals", "New arrivals"}};
        for (String[] q : questions) list.put(o("question_name", q[0], "question", q[1], "state", u.settings.optBoolean(q[0], true)));
        return o("notifications_settings", list);
    }

    private Object saveNotificationSettings(Req r) throws Exception {
        User u = signedIn(r);
        JSONObject in = r.in("user_notification_setting");
        for (String key : ShopJson.keys(in)) u.settings.put(key, in.optBoolean(key));
        return o("status", "Success");
    }

    private Object quiz(Req r) throws JSONException {
        JSONArray pp = new JSONArray(), quiz = state.catalog.getJSONArray("quiz");
        for (int i = 0; i < quiz.length(); i++) {
            JSONObject q = quiz.getJSONObject(i);
            JSONArray values = new JSONArray();
            for (int v = 0; v < q.getJSONArray("values").length(); v++) {
                String value = q.getJSONArray("values").getString(v);
                values.put(o("id", q.getInt("id") * 10 + v + 1, "value", value, "image", ShopJson.image("quiz-" + ShopJson.slug(value)),
                        "sel_image", ShopJson.image("quiz-" + ShopJson.slug(value) + "-selected")));
            }
            pp.put(o("profile_property", o("id", q.getInt("id"), "name", q.getString("name"), "question", q.getString("question"),
                    "is_multiselect", q.getInt("is_multiselect"), "profile_property_values", values)));
        }
        return o("pp", pp, "style_profile", r.user == null || r.user.styleProfile == null ? JSONObject.NULL : o("style_profile", r.user.styleProfile));
    }

    private Object quizAnswers(Req r) throws Exception {
        User u = signedIn(r);
        JSONArray ids = r.body.optJSONArray("profile_property_value_ids");
        if (ids == null || ids.length() == 0) return json(422, error("Choose at least one answer"));
        JSONObject profile = new JSONObject();
        JSONArray quiz = state.catalog.getJSONArray("quiz");
        for (int i = 0; i < ids.length(); i++)
            for (int q = 0; q < quiz.length(); q++) {
                int index = ids.optInt(i) - quiz.getJSONObject(q).getInt("id") * 10 - 1;
                if (index >= 0 && index < quiz.getJSONObject(q).getJSONArray("values").length()) {
                    String name = ShopJson.slug(quiz.getJSONObject(q).getString("name"));
                    profile.put(name, profile.optJSONArray(name) == null ? new JSONArray() : profile.getJSONArray(name));
                    profile.getJSONArray(name).put(quiz.getJSONObject(q).getJSONArray("values").getString(index));
                }
            }
        u.styleProfile = profile;
        return o("status", "success", "style_profile", o("style_profile", profile));
    }

    private Object notificationCount(Req r) throws JSONException {
        int unread = 0;
        if (r.user != null) for (JSONObject n : r.user.notifications) unread += n.getBoolean("read") ? 0 : 1;
        return o("count", unread);
    }

    private Object pullNotifications(Req r) throws JSONException {
        JSONArray fresh = new JSONArray();
        if (r.user != null) for (JSONObject n : r.user.notifications) if (!n.getBoolean("delivered")) fresh.put(n);
        return o("notifications", fresh);
    }

    /** The older pull: entries in the push message's shape (contentTitle, message, extra_details with its type). */
    private Object pullAsPush(Req r) throws JSONException {
        JSONArray fresh = ((JSONObject) pullNotifications(r)).getJSONArray("notifications"), out = new JSONArray();
        for (int i = 0; i < fresh.length(); i++)
            out.put(new JSONObject(fresh.getJSONObject(i).toString()).put("contentTitle", fresh.getJSONObject(i).getString("title"))
                    .put("message", fresh.getJSONObject(i).getString("description")).put("extra_details", "{\"type\":\"text\"}"));
        return o("notifications", out);
    }

    private Object mark(Req r, String flag) throws JSONException {
        if (r.user != null)
            for (JSONObject n : r.user.notifications) if (String.valueOf(n.getInt("id")).equals(r.g(1))) n.put(flag, true).put("delivered", true);
        return o("status", "success");
    }

    private JSONArray comments(String post) throws JSONException {
        if (!state.comments.containsKey(post)) state.comments.put(post, new JSONArray());
        return state.comments.get(post);
    }

    private Object comment(Req r) throws Exception {
        User u = signedIn(r);
        String text = r.body.optString("comment").trim();
        if (text.isEmpty()) return o("status", "failure", "errors", "Comment can't be blank.");
        comments(r.body.optString("post_type") + "/" + r.body.optString("post_id"))
                .put(o("commented_by", u.name == null || u.name.isEmpty() ? "Shopper" : u.name, "time", "just now", "comment_text", text));
        return o("status", "success");
    }

    /** Keeps the user's message; the answer holds no new messages, as no stylist has answered yet. */
    private Object chatMessage(Req r) throws Exception {
        User u = signedIn(r);
        u.chat.add(o("text", r.body.optString("text"), "time", new SimpleDateFormat("hh:mm a").format(new Date()), "align", "RIGHT",
                "lang", r.body.optString("lang")));
        return o("inputs", new JSONArray());
    }

    // ---- images: a solid-colour PNG per name, coloured by the product it shows

    private Object image(Req r) throws Exception {
        String name = r.g(1);
        int rgb = 0xB0BEC5;
        Map<String, Integer> colours = new HashMap<>();
        String[] names = {"blue", "yellow", "pink", "white", "black", "green", "red", "grey", "brown", "silver", "gold"};
        int[] values = {0x3F51B5, 0xFBC02D, 0xF48FB1, 0xF5F5F5, 0x212121, 0x009688, 0xC62828, 0x9E9E9E, 0x8D6E63, 0xBDBDBD, 0xD4AF37};
        for (int i = 0; i < names.length; i++) colours.put(names[i], values[i]);
        for (JSONObject p : state.products.values()) if (name.startsWith(p.getString("slug"))) rgb = colours.get(p.getString("color"));
        if (rgb == 0xB0BEC5) rgb = 0x808080 | (name.hashCode() & 0x7F7F7F);
        int w = 60, h = 80;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            pixels.write(0);
            for (int x = 0; x < w; x++) pixels.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb}, 0, 3);
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            z.write(pixels.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
