/*
 * Lets the user choose how to pay for an order that was loaded from SharedPref and hands the
 * payment to DortarixBrowserActivity. onStart reads the order JSON, adds a row for each unexpired
 * stored card and wires the method containers; choosing a row opens a card or wallet form, a bank
 * picker or a CVV field. Card, wallet and net banking payments are each started with their own
 * request code, and onActivityResult either uses a status returned by the browser or asks the
 * status endpoint in the background. paymentResponseReceived then either shows an alert and keeps
 * the screen open, or finishes with the status and order number.
 */
package com.selbedex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.selbedex.android.fragment.CreditCardFragment;
import com.selbedex.android.fragment.WalletsFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.FormValidator;
import com.selbedex.android.util.SharedPref;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.RestClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.juspaylater.Address;
import in.dortarix.juspaylater.Customer;
import in.dortarix.juspaylater.Item;
import in.dortarix.juspaylater.DortarixLaterParams;
import in.dortarix.juspaylater.OrderDetails;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class OnlinePaymentActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String SCREEN_NAME = "Online Payment";
    /**
     * Request codes for the three browser launches; onActivityResult uses them to tell the returns
     * apart, so they must stay distinct.
     */
    public final int CARD_PAYMENT_OTP_AUTHENTICATION = 2001;
    public final int NET_BANKING = 2002;
    public final int WALLET = 2003;
    /**
     * Order id, amount and order JSON come from SharedPref keys "order", "order_amount" and
     * "order_json_str", and are read again in onStart while any of them is null.
     */
    String orderId;
    private String orderAmount;
    private String orderJson;
    // stored cards are added to the payment methods only once
    private boolean storedCardsPending = true;
    /**
     * Notified of back presses and removed after a payment status arrives, but only while it is
     * non-null.
     */
    DortarixBrowserFragment dortarixFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        SharedPref sharedPref = SharedPref.getInstance();
        // The order is read before the layout is inflated, so fields are filled even if the views
        // fail to load.
        this.orderId = sharedPref.getPrefString("order");
        this.orderAmount = sharedPref.getPrefString("order_amount") ;
        this.orderJson = sharedPref.getPrefString("order_json_str");
        setContentView(R.layout.activity_online_payment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null field means the preference was not there when onCreate ran; all three are read
        // again so a value saved since then is picked up.
        if(orderId == null || orderAmount == null || orderJson == null) {
            this.orderId = SharedPref.getInstance().getPrefString("order");
            this.orderAmount = SharedPref.getInstance().getPrefString("order_amount");
            this.orderJson = SharedPref.getInstance().getPrefString("order_json_str");
        }
        AQuery aq = new AQuery(this);

        aq.id(R.id.online_payment_grand_total_value).text(orderAmount);
        // Listeners are set again on every onStart; setting a listener replaces the old one, so
        // they do not pile up.
        findViewById(R.id.online_payment_place_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payNow();
            }
        });

        // onStart runs each time the activity becomes visible, so the flag keeps stored card rows
        // from being added twice.
        if (orderJson != null && this.storedCardsPending) {
            try {
                JSONObject orderResponse = new JSONObject(orderJson);

                JSONArray cards = orderResponse.optJSONArray("stored_cards");

                if (cards != null && cards.length() > 0) {
                    addStoredCards(cards);
                }
                // Cleared even when the order has no cards; if the JSON fails to parse the flag
                // stays true and the next onStart tries again.
                this.storedCardsPending =  false;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        aq.id(R.id.creditcard_container).clicked(this);
        aq.id(R.id.net_banking_container).clicked(this);
        aq.id(R.id.wallet_container).clicked(this);
    }


    @Override
    protected  void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Adds a row for each unexpired card above the existing payment methods, checks its radio and
     * shows the "other options" message once any row was added.
     */
    private void addStoredCards(JSONArray storedCards) {
        ViewGroup paymentMethods = (ViewGroup) findViewById(R.id.payment_methods);
        AQuery aq = new AQuery(this);
        int numAdded = 0;
        // Walks the array backwards and inserts each row at index 0, so the rows keep the JSON
        // order: for cards A, B, C, C goes in first, then B above it, then A, giving A, B, C at
        // the top.
        for (int i = storedCards.length() - 1; i >= 0; i--) {
            try {
                JSONObject card = storedCards.getJSONObject(i);
                if(card.optBoolean("expired")){
                    continue;
                }
                View container = getLayoutInflater().inflate(R.layout.partial_stored_card_entry, paymentMethods, false);
                AQuery cardCont = new AQuery(container);
                cardCont.id(R.id.stored_card_number).text(card.optString("card_number"));

                String issuer = card.optString("card_issuer");
                String type = card.optString("card_type");
                String brand = card.optString("card_brand");


                // Blank issuer gives an empty title; issuer "X" with type "CREDIT" gives "X CREDIT
                // CARD".
                String title = "";
                if (issuer != null && issuer.trim().length() > 0) {
                    title = issuer + " " + type + " CARD";
                }
                cardCont.id(R.id.stored_card_name).text(title);

                cardCont.id(R.id.stored_card_image).getImageView().setImageResource(getCardIconRes(brand));
                // The card token is kept as the row's tag; payWithStoredCard reads it back from
                // the tag to build the payment request.
                container.setTag(card.optString("card_token"));

                paymentMethods.addView(container, 0);
                // Every added row's radio is checked, so payNow, which scans from the top, picks
                // the first stored card unless the user picks another method.
                cardCont.id(R.id.payment_method_stored_card).checked(true);
                numAdded++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (numAdded > 0) {
            aq.id(R.id.other_options_message).visible();
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Stored Card Found", orderId);
        }
    }

    /**
     * Chooses an icon by case-insensitive substring match, checked in the order visa, mastercard,
     * maestro, amex; an empty brand or no match keeps the default icon.
     */
    private int getCardIconRes(String brand) {
        int iconRes = R.drawable.card_default;
        if (brand != null && brand.trim().length() > 0) {
            if (brand.toLowerCase().contains("visa")) {
                iconRes = R.drawable.card_visa;
            } else if (brand.toLowerCase().contains("mastercard")) {
                iconRes = R.drawable.card_mastercard;
            } else if (brand.toLowerCase().contains("maestro")) {
                iconRes = R.drawable.card_maestro;
            } else if (brand.toLowerCase().contains("amex")) {
                iconRes = R.drawable.card_amex;
            }

        }
        return iconRes;
    }

    /**
     * Walks the payment method rows in layout order. The first checked RadioButton ends the loop.
     * A stored-card container ends it only when its radio is checked; its own form validation then
     * decides whether a payment starts.
     */
    private void payNow() {
        ViewGroup paymentMethods = (ViewGroup) findViewById(R.id.payment_methods);
        if (paymentMethods != null) {
            for (int i = 0; i < paymentMethods.getChildCount(); i++) {
                View container = paymentMethods.getChildAt(i);

                Object oTag = container.getTag();
                if (container instanceof  RadioButton) {
                    RadioButton rb = (RadioButton) container;
                    // A checked method radio does not start a payment here; selectPaymentMethod
                    // opens that method's form or bank picker, which starts the payment later.
                    if (rb.isChecked()) {
                        selectPaymentMethod(container);
                        break;
                    }
                } else if (container.getId() == R.id.stored_card_container) {
                    if (new AQuery(container).id(R.id.payment_method_stored_card).isChecked()) {
                        payWithStoredCard(container);
                        break;
                    }
                }
            }
        }
        // Logged on every press, even when no row was checked and nothing started.
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "PAY NOW Click", orderId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For card and wallet returns the browser's extras are not read; the order status is
            // always looked up from the server.
            case CARD_PAYMENT_OTP_AUTHENTICATION:
                if (resultCode == Activity.RESULT_OK) {
                    handleCardPaymentResponse();
                }
                break;
            case NET_BANKING:
                if (resultCode == Activity.RESULT_OK) {
                    // A status that names a known PaymentStatus constant is used at once; anything
                    // else, null included, falls back to the server status check.
                    String result = data.getStringExtra("status");
                    GodelTracker.PaymentStatus parsedStatus = parsePaymentStatus(result);
                    if (parsedStatus != null) {
                        this.paymentResponseReceived(parsedStatus.toString());
                    } else {
                        handleCardPaymentResponse();
                    }
                }
                break;
            case WALLET:
                if (resultCode == Activity.RESULT_OK) {
                    handleCardPaymentResponse();
                }
                break;
        }
    }

    /**
     * The form in the row must pass validation first, otherwise nothing is sent; the token comes
     * from the tag set in addStoredCards.
     */
    private void payWithStoredCard(View container) {
        if (! FormValidator.validateForm(container)) {
            return;
        }
        String cardToken = container.getTag().toString();

        EditText cvvCodeEt = (EditText) container.findViewById(R.id.stored_card_cvv_code);
        String cvvCode = cvvCodeEt.getText().toString();

        HashMap<String, String> cardParams = new HashMap<String, String>();
        cardParams.put("cardToken", cardToken);
        cardParams.put("cardSecurityCode", cvvCode);
        // The "stored_card" marker picks the token branch in startCardPayment and is removed there
        // before the parameters are copied.
        cardParams.put("expressCheckout", "true");
        cardParams.put("stored_card", "true");

        startCardPayment(cardParams);
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Stored card payment start", orderId);

    }

    /**
     * Builds the post parameters from the order id plus the card fields; the stored card marker is
     * removed from the caller's map before copying.
     */
    public void startCardPayment(HashMap<String, String> cardParams) {
        final Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("orderId", this.orderId);
        postParams.put("merchantId", "YOUR_MERCHANT_ID");

        String storedCard = cardParams.remove("stored_card");
        if ("true".equals(storedCard)) {
            // Stored card parameters already use the request's key names (cardToken,
            // cardSecurityCode, expressCheckout), so they are copied as they are.
            postParams.putAll(cardParams);
        } else {
            // New-card fields are renamed from the form keys, e.g. "number" becomes "cardNumber"
            // and "save_card" becomes "dortarixLockerSave"; a missing key puts null in the map.
            postParams.put("cardNumber", cardParams.get("number"));
            postParams.put("cardExpYear", cardParams.get("expiry_year"));
            postParams.put("cardExpMonth", cardParams.get("expiry_month"));
            postParams.put("cardSecurityCode", cardParams.get("cvv_code"));
            postParams.put("dortarixLockerSave", cardParams.get("save_card"));
            postParams.put("name", cardParams.get("name"));
        }
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Card payment start", orderId);

        new AsyncTask<Object, Object, Object[]>() {

            @Override
            protected Object[] doInBackground(Object... params) {
                Object[] returnData = new Object[2];
                returnData[1] = postParams;
                return returnData;
            }

            @Override
            public void onPostExecute(Object[] data) {
                // openDortarixBrowser runs only when both slots are filled; doInBackground fills
                // slot 1 with postParams.
                if (data == null || data[0] == null || data[1] == null) {
                    return;
                }
                openDortarixBrowser((String) data[0], (Map<String, Object>) data[1]);
            }

        }.execute(null, null, null);
    }


    /**
     * Opens the browser activity for the given URL with the order id as transaction id; its result
     * returns under CARD_PAYMENT_OTP_AUTHENTICATION.
     */
    final void openDortarixBrowser(String url, Map<String, Object> postParams) {
        Intent intent = new Intent(this, DortarixBrowserActivity.class);
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("merchantId", "YOUR_MERCHANT_ID");
        args.putString("clientId", "YOUR_CLIENT_ID");
        // Calls toString on postParams' "orderId", so that entry must be non-null.
        args.putString("transactionId", postParams.get("orderId").toString());
        args.putBoolean("progressDialogEnabled", true);
        args.putSerializable("paylaterParams", this.getPaylaterParams());

        intent.putExtras(args);
        startActivityForResult(intent, CARD_PAYMENT_OTP_AUTHENTICATION);
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "OTP start", orderId);

    }

    /**
     * Posts a form-encoded body naming the order and the chosen wallet to the transaction endpoint
     * inside the browser activity; the result comes back under WALLET.
     */
    public void startWalletPayment(String selectedWallet) {

        String data = "order_id=" + orderId + "&redirect_after_payment=true&merchant_id=YOUR_MERCHANT_ID";
        data += "&payment_method_type=WALLET";
        data += "&payment_method=" + selectedWallet;
        Bundle bundle = new Bundle();
        bundle.putString("postData", data);
        bundle.putString("url", "https://api.dortarix.in/txns");
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Wallet payment start", orderId);

        Intent intent = new Intent(this, DortarixBrowserActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, WALLET);

    }


    private void startNetBanking(String bankCode) {

        Intent intent = new Intent(this, DortarixBrowserActivity.class);
        Bundle args = new Bundle();
        // For order 123 and bank code "ABCD" this gives <server
        // root>/shopping_cart/123/payu_redirect?pg=NB&bankcode=ABCD.
        String url = HttpClientHelper.getServerRootUrl() + "/shopping_cart/" + orderId + "/payu_redirect?pg=NB&bankcode=" + bankCode;
        args.putString("merchantId", "YOUR_MERCHANT_ID");
        args.putString("clientId", "YOUR_NB_CLIENT_ID");
        args.putString("orderId", orderId);
        args.putString("url", url);
        args.putSerializable("paylaterParams", this.getPaylaterParams());
        intent.putExtras(args);

        startActivityForResult(intent, NET_BANKING);
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Net Banking Start", orderId);
    }

    /**
     * Builds the pay-later data from the stored order JSON: cart items, shipping customer and
     * address, amount and currency; it is sent with card and net banking launches.
     */
    public DortarixLaterParams getPaylaterParams() {
        DortarixLaterParams params = new DortarixLaterParams();
        OrderDetails details = new OrderDetails();
        details.setMerchantTxnRef(orderId);
        params.setMerchantId("YOUR_MERCHANT_ID");
        params.setLogoUrl("file:///android_asset/app_icon.png");
        // Any parse error stops filling, is logged, and the details set so far are still returned.
        if (orderJson != null) {
            try {
                JSONObject json = new JSONObject(orderJson);
                if (json.has("cart_items")) {
                    JSONArray cartItems = json.getJSONArray("cart_items");
                    List<Item> items = getCartItems(cartItems);
                    details.setItems(items);
                }
                if (json.has("ship_address")) {
                    JSONObject shipAddress = json.getJSONObject("ship_address");
                    List<Address> addresses = new ArrayList<Address>();
                    // A customer is set whenever "ship_address" exists; without a nested "address"
                    // its names and phone stay unset and the address list stays empty.
                    Customer customer = new Customer();
                    if (shipAddress.has("address")) {
                        JSONObject address = shipAddress.getJSONObject("address");
                        customer.setFirstName(address.optString("firstname"));
                        customer.setLastName(address.optString("lastname"));
                        customer.setMobileNumber(address.optString("phone"));

                        Address addr = new Address();
                        addr.setCity(address.optString("city", "unknown"));
                        addr.setPincode(address.optString("zipcode", "unknown"));
                        addr.setState(address.optString("state_name", "unknown"));
                        addresses.add(addr);
                    }

                    details.setAddresses(addresses);
                    params.setCustomer(customer);
                }
                if (json.has("grand_total_amount")) {
                    details.setAmount(json.getDouble("grand_total_amount"));
                }
                // Runs even when "grand_total_amount" is missing; a missing currency becomes
                // "unknown".
                details.setCurrency(json.optString("grand_total_currency", "unknown"));
            } catch (Exception ex) {
                GoogleAPIUtil.getInstance().logCaughtException(ex);
            }
        }
        params.setOrderDetails(details);
        return params;
    }

    /**
     * Turns cart JSON into items; missing text fields become "unknown" and quantity defaults to 1.
     */
    public List<Item> getCartItems(JSONArray cartItems) {

        if (cartItems != null) {
            try {
                List<Item> items = new ArrayList<Item>();
                for (int i = 0; i < cartItems.length(); i++ ) {
                    JSONObject cartItem = cartItems.getJSONObject(i);
                    Item item = new Item();
                    item.setId(cartItem.optString("product_id", "unknown"));
                    if (cartItem.has("variant_price")) {
                        // Price is set only when "variant_price" exists; getDouble throws on a
                        // value that is not numeric, which lands in the catch below.
                        item.setPrice(cartItem.getDouble("variant_price"));
                    }
                    item.setDescription(cartItem.optString("title", "unknown"));
                    item.setQuantity(cartItem.optDouble("quantity", 1));
                    item.setCategory(cartItem.optString("category", "unknown"));

                    items.add(item);
                }
                // A failure on any element drops the whole list: null is returned, not the items
                // parsed before it.
                return items;
            } catch (Exception ex) {
                GoogleAPIUtil.getInstance().logCaughtException(ex);
            }
        }
        return null;
    }

    /**
     * Unchecks every radio under the payment methods and checks the chosen one, then opens what
     * its tag asks for: a card or wallet form, the bank picker, or a stored card's CVV.
     */
    public void selectPaymentMethod(View container) {
        uncheckPaymentMethods(findViewById(R.id.payment_methods));
        if (container instanceof RadioButton) {
            RadioButton rb = (RadioButton) container;
            rb.setChecked(true);
        }
        if (container instanceof RadioButton && container.getTag() != null) {
            if (container.getTag().toString().equalsIgnoreCase("credit_card")) {
                Fragment creditCardFragment = new CreditCardFragment();
                DisplayUtils.showFragment(this, creditCardFragment, "credit_card");
            } else if (container.getTag().toString().equalsIgnoreCase("debit_card")) {
                // Debit cards use the same CreditCardFragment and the same "credit_card" fragment
                // tag as credit cards.
                Fragment debitCardFragment = new CreditCardFragment();
                DisplayUtils.showFragment(this, debitCardFragment, "credit_card");
            }else if (container.getTag().toString().equalsIgnoreCase("internet_banking")) {
                showBankPicker();
            } else if (container.getTag().toString().equalsIgnoreCase("wallet")) {
                Fragment walletFragment = new WalletsFragment();
                DisplayUtils.showFragment(this, walletFragment, "wallet");
            }
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Payment Method Selected", container.getTag().toString());
        } else if (container.getId() == R.id.stored_card_container) {
            showStoredCardCvv(container);
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Payment Method Selected", "stored_card");
        }
    }

    @Override
    public void onBackPressed() {
        // The browser fragment is told about the back press before the default handling, which
        // finishes the activity.
        if (dortarixFragment != null) {
            dortarixFragment.dortarixBackPressedHandler(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // All three containers take the same path; setPaymentMethod tells them apart by tag.
        switch (v.getId()) {
            case R.id.creditcard_container:
                this.setPaymentMethod(v);
                break;
            case R.id.net_banking_container:
                this.setPaymentMethod(v);
                break;
            case R.id.wallet_container:
                this.setPaymentMethod(v);
                break;
        }
    }

    /**
     * Clears the three top-level method radios, then checks the one inside the tapped container
     * and opens its form or the bank picker.
     */
    public void setPaymentMethod(View v) {

        RadioButton paymentMethod1 = ((RadioButton) findViewById(R.id.payment_method1));
        RadioButton paymentMethod2 = ((RadioButton) findViewById(R.id.payment_method2));
        RadioButton paymentMethod3 = ((RadioButton) findViewById(R.id.payment_method3));

        paymentMethod1.setChecked(false);
        paymentMethod2.setChecked(false);
        paymentMethod3.setChecked(false);

        // The tag is compared with equals, case-sensitive, for "credit_card" and
        // "internet_banking", but without case for "wallet".
        if (v.getTag().equals("credit_card")) {
            paymentMethod1 = ((RadioButton) v.findViewById(R.id.payment_method1));
            paymentMethod1.setChecked(true);
            Fragment creditCardFragment = new CreditCardFragment();
            DisplayUtils.showFragment(this, creditCardFragment, "credit_card");
        }else if (v.getTag().equals("internet_banking")) {
            paymentMethod2 = ((RadioButton) v.findViewById(R.id.payment_method2));
            paymentMethod2.setChecked(true);
            showBankPicker();

        }else if (v.getTag().toString().equalsIgnoreCase("wallet")) {
            paymentMethod3 = ((RadioButton) v.findViewById(R.id.payment_method3));
            paymentMethod3.setChecked(true);
            Fragment walletFragment = new WalletsFragment();
            DisplayUtils.showFragment(this, walletFragment, "wallet");
        }
    }

    /**
     * Hides the CVV field in every stored card row, shows it only in the chosen row, focuses it
     * and raises the keyboard.
     */
    private void showStoredCardCvv(View container) {
        ViewGroup paymentMethods = (ViewGroup) findViewById(R.id.payment_methods);

        int paymentMethodsCount = paymentMethods.getChildCount();
        for (int i = 0; i < paymentMethodsCount; i++) {
            View v  = paymentMethods.getChildAt(i);
            if (v.getId() == R.id.stored_card_container) {
                new AQuery(v).id(R.id.stored_card_cvv_code).gone();
            }
        }
        AQuery aq = new AQuery(container);
        aq.id(R.id.stored_card_cvv_code).visible();
        EditText cvv = (EditText) container.findViewById(R.id.stored_card_cvv_code);
        if (cvv != null) {
            cvv.setFocusable(true);
            cvv.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(cvv, 0);
        }



        // Checked last, after the other rows' CVV fields are hidden, so the visible CVV and the
        // checked radio belong to the same row.
        aq.id(R.id.payment_method_stored_card).checked(true);
    }


    /**
     * Shows a list of banks; the choice's code is passed to startNetBanking.
     */
    private void showBankPicker() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please select your bank");
        // The "net_banking_codes" config value, if set, replaces this default list; each element
        // must be a one-key object mapping a bank name to its code.
        String bankListStr = AppConfig.getInstance().get("net_banking_codes",
            "[" +
                "{'AXIS Bank NetBanking':'AXIB'}," +
                "{'Bank of India':'BOIB'}," +
                "{'Bank of Maharashtra':'BOMB'}," +
                "{'Central Bank Of India':'CBIB'}," +
                "{'Corporation Bank':'CRPB'}," +
                "{'Development Credit Bank':'DCBB'}," +
                "{'Federal Bank':'FEDB'}," +
                "{'HDFC Bank':'HDFB'}," +
                "{'ICICI Netbanking':'ICIB'}," +
                "{'Industrial Development Bank of India':'IDBB'}," +
                "{'Indian Bank ':'INDB'}," +
                "{'IndusInd Bank':'INIB'}," +
                "{'Indian Overseas Bank':'INOB'}," +
                "{'Jammu and Kashmir Bank':'JAKB'}," +
                "{'Karnataka Bank':'KRKB'}," +
                "{'Karur Vysya - Retail Netbanking':'KRVB'}," +
                "{'Karur Vysya - Corporate Netbanking':'KRVBC'}," +
                "{'State Bank of Bikaner and Jaipur':'SBBJB'}," +
                "{'State Bank of Hyderabad':'SBHB'}," +
                "{'State Bank of India':'SBIB'}," +
                "{'State Bank of Mysore':'SBMB'}," +
                "{'State Bank of Travancore':'SBTB'}," +
                "{'South Indian Bank':'SOIB'}," +
                "{'Union Bank - Retail Netbanking':'UBIB'}," +
                "{'Union Bank - Corporate Netbanking':'UBIBC'}," +
                "{'United Bank Of India':'UNIB'}," +
                "{'Vijaya Bank':'VJYB'}," +
                "{'Yes Bank':'YESB'}," +
                "{'CityUnion':'CUBB'}," +
                "{'Canara Bank':'CABB'}," +
                "{'State Bank of Patiala':'SBPB'}," +
                "{'Deutsche bank Netbanking':'DSHB'}," +
                "{'kotak bank Netbanking':'162B'}," +
                "{'Dhanlaxmi Netbanking':'DLSB'}," +
                "{'ING Vysya Netbanking':'INGB'}," +
                "{'Catholic Syrian Bank':'CSBN'}," +
                "{'Punjab Nation Bank - Retail Netbanking':'PNBB'}," +
                "{'Punjab Nation Bank - Corporate Netbanking':'CPNB'}" +

            "]"
        );

        try {
            // org.json accepts the single-quoted strings used above; if the text does not parse,
            // the catch below runs and no dialog is shown.
            JSONArray bankList = new JSONArray(bankListStr);
            final Map<String, String> bankCodeMap = new HashMap<String, String>();
            final String[] bankNames = new String[bankList.length()];
            for (int i = 0; i < bankList.length(); i++) {
                // Only the first key of each object is read; a repeated name keeps the last code
                // in the map while still showing twice in the list.
                String key = bankList.getJSONObject(i).keys().next().toString();
                bankCodeMap.put(key, bankList.getJSONObject(i).optString(key));
                bankNames[i] = key;
            }


            builder.setItems(bankNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which is the tapped row, and rows follow bankNames, which follows the array
                    // order.
                    String bankCode = bankCodeMap.get(bankNames[which]);
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Bank Picked", bankCode);
                    startNetBanking(bankCode);
                }
            });

            builder.show();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Looks up the order status off the main thread and delivers it to paymentResponseReceived on
     * the main thread.
     */
    public void handleCardPaymentResponse() {
        AsyncTask<String, Object, HashMap<String, String>> dortarixStatusCheckTask = new AsyncTask<String, Object, HashMap<String, String>>() {

            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                return checkPaymentStatusFromDortarix(params[0]);
            }

            @Override
            public void onPostExecute(HashMap<String, String> data) {
                paymentResponseReceived(data.get("status"));
            }
        };
        // The order id goes in as params[0]; the two nulls are unused extra arguments.
        dortarixStatusCheckTask.execute(this.orderId, null, null);
    }

    /**
     * Handles a status string: FAILURE or anything containing PENDING shows an alert and keeps the
     * screen open; any other value, e.g. SUCCESS, finishes with RESULT_OK, the status and the
     * order number.
     */
    public void paymentResponseReceived(String status ) {

        // Only a status that exactly matches a PaymentStatus constant is reported to GodelTracker.
        if (parsePaymentStatus(status) != null) {
            GodelTracker.getInstance().trackPaymentStatus(orderId, GodelTracker.PaymentStatus.valueOf(status));
        }

        // An alert on a finishing or destroyed activity cannot be shown; isDestroyed exists only
        // from API 17, so older versions check isFinishing alone.
        boolean showAlerts = !isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            showAlerts = showAlerts && !isDestroyed();
        }

        // status must be non-null here; the match on FAILURE is exact, while the PENDING check
        // ignores case and accepts a substring.
        if (status.equals(GodelTracker.PaymentStatus.FAILURE.toString())) {
            if (showAlerts) {
                DisplayUtils.showAlertDialog("Payment failed. Please try again", this);

            }
            removeDortarixFragment();

        } else if (status.toUpperCase().contains("PENDING")) {
            if (showAlerts) {
                DisplayUtils.showAlertDialog(
                        AppConfig.getInstance().get("payment_pending_alert_title", "Awaiting Payment Confirmation"),
                        AppConfig.getInstance().get("payment_pending_alert_message", "We did not receive payment confirmation from the bank. Your order will be processed once the payment is confirmed."),
                        this
                );
            }
            removeDortarixFragment();
        } else {
            removeDortarixFragment();
            Intent intent = new Intent();
            intent.putExtra("result", status.toString());
            intent.putExtra("order_number", orderId);
            setResult(Activity.RESULT_OK,intent);
            this.finish();
        }
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Payment Status", status.toString());

    }

    /**
     * Removes the held browser fragment, if any, and drops the reference so a second call does
     * nothing.
     */
    private void removeDortarixFragment() {
        if(dortarixFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(dortarixFragment).commit();
            dortarixFragment = null;
        }

    }

    /**
     * Blocking network call, run from doInBackground; it posts the order id to the status endpoint
     * and returns a map whose "status" is always set.
     */
    public HashMap<String, String> checkPaymentStatusFromDortarix(String order_number) {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("order_id", order_number);
        postParams.put("merchant_id", "YOUR_MERCHANT_ID");
        HashMap<String, String> returnData = new HashMap<String, String>();
        try {
            RestClient rc = new RestClient();
            byte[] responseBytes = rc.postData("https://api.dortarix.in/order/status", postParams);
            // The response bytes are decoded with the platform's default charset before JSON
            // parsing; a missing "status" gives an empty string.
            JSONObject response = new JSONObject(new String(responseBytes));
            String payStatus = response.optString("status");
            returnData.put("status", payStatus);
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Dortarix - " + (payStatus == null ? "null" : payStatus), order_number);

        } catch (Exception ex) {
            ex.printStackTrace();
            GoogleAPIUtil.getInstance().logCaughtException(ex);
            // Any network or parse error is reported as FAILURE, so the user sees the failure
            // alert.
            returnData.put("status", "FAILURE");
        }
        return returnData;

    }

    public String getAmount() {
        return orderAmount;
    }



    /**
     * Exact, case-sensitive match on each constant's toString; null or an unknown value returns
     * null.
     */
    private GodelTracker.PaymentStatus parsePaymentStatus(String status) {
        for (GodelTracker.PaymentStatus s : GodelTracker.PaymentStatus.values()) {
            if (s.toString().equals(status)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Unchecks every RadioButton under the given view, going depth-first through nested groups.
     */
    private void uncheckPaymentMethods(View parentContainer) {

        if (parentContainer instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parentContainer;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                uncheckPaymentMethods(v);

            }
        } else if (parentContainer instanceof RadioButton) {
            ((RadioButton) parentContainer).setChecked(false);
        }


    }


}
