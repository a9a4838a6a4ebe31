/*
 * Runs the cart's payment step. It shows the payment choices (typed card, saved cards, wallets,
 * net banking, pay later and cash on delivery), keeps one chosen option in the shared fields
 * option, SELECTED_KEY and CARD_BRAND, checks typed card details as the user enters them, and
 * places the order. When the first choice is made, or when leaving cash on delivery, it posts a
 * change_payment_method request; the reply replaces shoppingCart and runs renderUI again. The
 * place-order button leads to proceedCheckOut, which posts the checkout. A cash-on-delivery order
 * is then reported straight to cartCallback, while card, wallet, bank and saved-card orders go to
 * dortarixSubmit, which opens the payment browser and turns its end URL into success or failure.
 * setArgs must run before the view is created, because renderUI reads shoppingCart directly.
 */
package com.selbedex.android.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.SnackBar;
import com.selbedex.android.custom.CrashLessGridLayoutManager;
import com.selbedex.android.view.CrashLessLinearLayoutManager;

import okhttp3.Request;

import especial.core.model.Checkout;
import especial.core.model.SavedCards;
import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.juspaysafe.BrowserCallback;
import in.dortarix.juspaysafe.BrowserParams;
import in.dortarix.juspaysafe.DortarixSafeBrowser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host supplies the cart and the index of the shipping address through setArgs. It can
 * register a CartCallback to hear about placed orders and a FragmentPaymentCallback to receive the
 * cart each time the payment method change is answered.
 */
public class FragmentPayment extends SelbedexFragment {

    /**
     * Read once from AppConfig when the class loads, with a placeholder default. It is sent both
     * as the merchant_id form field and to BrowserParams, so both carry the same value.
     */
    private static String DORTARIX_MERCHANT_ID = AppConfig.getInstance().get("dortarix_merchant_id_app", "YOUR_DORTARIX_MERCHANT_ID");
    /**
     * Read from AppConfig with a placeholder default when the class loads, and passed only to
     * BrowserParams.setClientId in dortarixSubmit.
     */
    private static String DORTARIX_CLIENT_ID = AppConfig.getInstance().get("dortarix_client_id_app", "YOUR_DORTARIX_CLIENT_ID");

    /**
     * Each constant's toString returns its own name. That text goes into the "Payment Mode" and
     * "mode" analytics fields and into the PAYMENT_OPTIONS preference after a successful payment,
     * so renaming a constant changes what is recorded.
     */
    private enum OPTION {
        CARD {
            @Override
            public String toString() {
                return "CARD";
            }
        }, WALLET {
            @Override
            public String toString() {
                return "WALLET";
            }
        }, NB {
            @Override
            public String toString() {
                return "NB";
            }
        }, COD {
            @Override
            public String toString() {
                return "COD";
            }
        }, SAVED_CARDS {
            @Override
            public String toString() {
                return "SAVED_CARDS";
            }
        }, PAY_LATER {
            @Override
            public String toString() {
                return "PAY_LATER";
            }
        }
    }

    /**
     * Null means nothing has been picked yet. The place-order button then asks the user to choose.
     * The first pick from null, like a pick away from COD, triggers a change_payment_method post.
     */
    private OPTION option = null;

    /**
     * Holds a wallet code, a net-banking code or a saved-card token, depending on option. The
     * CARD, WALLET, NB and PAY_LATER handlers reset it to null when the option changes, so a key
     * from an earlier option is not sent with the new one.
     */
    private String SELECTED_KEY = null;
    /**
     * Given a value only by the saved-card callback. getCVV uses it to choose a 4-digit CVV for
     * "AMEX" and 3 digits for anything else.
     */
    private String CARD_BRAND = null;
    /**
     * Index into shoppingCart.getShipped_addresses(). proceedCheckOut reads the shipping fields
     * from it and dortarixSubmit reads the customer phone from it, so it must be a valid index
     * when either runs.
     */
    private int selected_address_position = 0;

    private ShoppingCart shoppingCart = null;

    private TextView tvwallet, tvnetbank, tvcod, tvcardlabel, tvsimpl;

    private View wallet_list, wallet_container, wallet_div;
    private View card_list, card_container;
    private View nb_list, nb_container, nb_div, nb_others;
    private View paylater_list, paylater_div;
    private View cod_list, cod_div;

    /**
     * Each adapter wraps one of the lists below. A handler that clears a selection sets every
     * PayOption's selected flag to false and then calls notifyDataSetChanged so the grid redraws.
     */
    private PaymentOptionAdapter walletAdapter, nbAdapter;
    private SavedCardsAdapter cardsAdapter;

    private ArrayList<PayOption> walletArrayList, nbArrayList;

    private Button btnproceed;

    private RecyclerView recyclerWallet, recyclerNB, recyclerSavedCards;

    private TextView tvSave, tvGrandTotal;

    private View viewSave, viewSummary;

    private RadioButton card_rb, wallet_rb, nb_rb, paylater_rb, cod_rb;

    private View viewProgressLoading;

    private NestedScrollView nestedScrollView;

    /**
     * These flags are combined by valid(). isExpired starts true, so a card never counts as ready
     * until an expiry year in the future has been typed.
     */
    private Boolean isCardNumberValid = false, isExpired = true, isCvvValid = false;

    private EditText etname, etcardno, etcvv, etyear, etmonth;

    /**
     * cardNumber holds the typed digits with the display spaces removed. This is the value
     * validated and sent as card_number, and cvv is sent as card_security_code.
     */
    private String cardNumber = "", cvv = "";

    /**
     * Recomputed by valid() and forced to false by invalid(). The place-order button reads it only
     * when option is CARD.
     */
    private boolean readytoproceed;

    private Drawable cardNumberDrawable, issuerDrawable;

    /**
     * expiryMonth is set only when a two-digit month from 1 to 12 is typed. expiryYear keeps the
     * two typed digits (for example "27" gives 27), and that value is sent as card_exp_year.
     */
    private int expiryMonth, expiryYear;

    private String issuer = "", nameOnCard = "";
    /**
     * Once true it stays true. renderUI reads the config only while it is false, and the
     * cash-on-delivery fallback dialog sets it to true.
     */
    private boolean show_cod=false;
    /**
     * The pay-later row shows only when this is true and the config key
     * disable_simpl_payment_from_new_cart is not "true".
     */
    private boolean enable_simpl=false;

    /**
     * Receives orderSuccess after a cash-on-delivery checkout succeeds and after the payment
     * browser reports a charge. Every call site checks it for null, so leaving it unset only drops
     * that notification.
     */
    private CartCallback cartCallback=null;

    public void setCartCallback(CartCallback cartCallback){
        this.cartCallback=cartCallback;
    }

    public void setEnable_simpl(boolean enable_simpl) {
        this.enable_simpl = enable_simpl;
    }

    /**
     * Must be called before the view is created. init and renderUI dereference shoppingCart
     * without a null check, and selected_address_position is later used as a list index.
     */
    public void setArgs(ShoppingCart shoppingCart, int selected_address_position) {
        this.shoppingCart = shoppingCart;
        this.selected_address_position = selected_address_position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         // init must come first because renderUI and the button label below use the views init
         // looks up. cardInit, run inside init, needs the card EditTexts found just before it.
         init();
         renderUI();
        btnproceed.setText(AppConfig.getInstance().get("label_payment_button_from_new_cart_page_3","PLACE ORDER"));
    }

    /**
     * Logs a screen view, looks up every view, builds the wallet and bank lists from config, hides
     * the three expandable containers and attaches the card watchers. It runs once per view
     * creation, unlike renderUI, which runs again after each cart refresh.
     */
    private void init() {

        Map<String,String> properties=new ArrayMap<>();
        properties.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
        properties.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
        CommonAnalyticsUtil.getInstance().trackEvent("Cart Payment Screen", properties);

        viewProgressLoading = getView().findViewById(R.id.cart_view_loading);

        nestedScrollView = (NestedScrollView) getView().findViewById(R.id.nestedScroll);

        card_list = getView().findViewById(R.id.credit_card_container);
        card_container = getView().findViewById(R.id.view_card);

        tvcardlabel=(TextView) getView().findViewById(R.id.credit_card_label);
        tvwallet = (TextView) getView().findViewById(R.id.wallet_label);
        tvnetbank = (TextView) getView().findViewById(R.id.nb_label);
        tvsimpl = (TextView) getView().findViewById(R.id.paylater_label);
        tvcod = (TextView) getView().findViewById(R.id.cod_label);

        wallet_list = getView().findViewById(R.id.wallet_container);
        wallet_container = getView().findViewById(R.id.view_wallet);
        wallet_div = getView().findViewById(R.id.div_wallet);


        nb_list = getView().findViewById(R.id.nb_container);
        nb_container = getView().findViewById(R.id.view_nb);
        nb_others=getView().findViewById(R.id.llBank);
        nb_div = getView().findViewById(R.id.div_nb);

        paylater_list = getView().findViewById(R.id.paylater_container);
        paylater_div = getView().findViewById(R.id.div_paylater);

        cod_list = getView().findViewById(R.id.cod_container);
        cod_div = getView().findViewById(R.id.div_cod);

        card_rb= (RadioButton) getView().findViewById(R.id.credit_card_button);
        wallet_rb= (RadioButton) getView().findViewById(R.id.wallet_button);
        nb_rb= (RadioButton) getView().findViewById(R.id.nb_button);
        paylater_rb= (RadioButton) getView().findViewById(R.id.paylater_button);
        cod_rb= (RadioButton) getView().findViewById(R.id.cod_button);


        recyclerWallet = (RecyclerView) getView().findViewById(R.id.recyclerWallet);
        recyclerNB = (RecyclerView) getView().findViewById(R.id.recyclerNB);
        recyclerSavedCards = (RecyclerView) getView().findViewById(R.id.recyclerSavedCards);

        tvSave = (TextView) getView().findViewById(R.id.cart_view_summary_save_value);
        tvGrandTotal = (TextView) getView().findViewById(R.id.cart_view_summary_cart_value_value);

        viewSave = getView().findViewById(R.id.cart_view_summary_save);
        viewSummary = getView().findViewById(R.id.cart_view_summary_cart_value);

        btnproceed = (Button) getView().findViewById(R.id.btn_placeorder);

        // Built once per view. renderUI wraps these same list objects in new adapters each time it
        // runs, so their selected flags survive a cart refresh.
        walletArrayList = getWalletArray();
        nbArrayList = getNBArray();
        card_container.setVisibility(View.GONE);
        wallet_container.setVisibility(View.GONE);
        nb_container.setVisibility(View.GONE);

        etname= (EditText) getView().findViewById(R.id.nameOnCardEditText);
        etcardno= (EditText) getView().findViewById(R.id.cardNumberEditText);
        etmonth= (EditText) getView().findViewById(R.id.expiryDateMM);
        etyear= (EditText) getView().findViewById(R.id.expiryDateYY);
        etcvv= (EditText) getView().findViewById(R.id.cvvEditText);

        cardInit();

    }

    /**
     * Runs at view creation and again from httpConCallback after each payment method change. Each
     * run sets the labels and totals from the current shoppingCart, applies the config switches,
     * shows the container that matches option, and builds new adapters and click listeners that
     * replace the earlier ones.
     */
    private void renderUI() {

        // A total saving of 0 hides the savings row. tvSave is still set below, for example to "Rs
        // 0".
        if (shoppingCart.getTotal_save()==0)
            viewSave.setVisibility(View.GONE);

        tvSave.setText("Rs " + shoppingCart.getTotal_save());
        tvGrandTotal.setText("Rs " + shoppingCart.getGrand_total_amount());

        tvsimpl.setText(AppConfig.getInstance().get("label_simpl_payment_from_new_cart", "Pay Later"));
        // A disable switch counts as on only when the config value is exactly "true"; any other
        // value, such as "TRUE", leaves the option enabled.
        boolean disable_simpl = AppConfig.getInstance().get("disable_simpl_payment_from_new_cart", "false").equals("true");
        if (enable_simpl && !disable_simpl) {
            paylater_list.setVisibility(View.VISIBLE);
            paylater_div.setVisibility(View.VISIBLE);
        } else {
            paylater_list.setVisibility(View.GONE);
            paylater_div.setVisibility(View.GONE);
        }



        tvcardlabel.setText(AppConfig.getInstance().get("label_card_payment_from_new_cart", "Credit Card/Debit Card"));
        // Declared final so the click listener below can read it. setOnClickListener makes a view
        // clickable again, so this flag is checked inside the handler too, and that check is what
        // actually stops a disabled row from working.
        final boolean card_disabled = AppConfig.getInstance().get("disable_card_payment_from_new_cart", "false").equals("true");
        if(card_disabled){
            card_list.setClickable(false);
            card_list.setEnabled(false);
            card_list.setAlpha(0.1f);
        }

        tvwallet.setText(AppConfig.getInstance().get("label_wallet_payment_from_new_cart", "Wallets"));
        final boolean wallet_disabled=AppConfig.getInstance().get("disable_wallet_payment_from_new_cart","false").equals("true");
        // Dimming to alpha 0.1 shows the row as disabled. The wallet_disabled check in the click
        // handler is what blocks the selection.
        if(wallet_disabled) {
          wallet_list.setClickable(false);
            wallet_list.setAlpha(0.1f);
        }

        tvnetbank.setText(AppConfig.getInstance().get("label_netbank_payment_from_new_cart","Netbanking"));
        final boolean nb_disabled=AppConfig.getInstance().get("disable_nb_payment_from_new_cart","false").equals("true");
        if(nb_disabled) {
            nb_list.setClickable(false);
            nb_list.setAlpha(0.1f);
        }

        tvcod.setText(AppConfig.getInstance().get("label_cod_payment_from_new_cart","Cash On delivery"));
        final boolean cod_disabled=AppConfig.getInstance().get("disable_cod_from_new_cart","false").equals("true");
        if(cod_disabled) {
            cod_list.setClickable(false);
            cod_list.setAlpha(0.1f);
        }
        // Reads the config only while show_cod is false. A true value set by the cash-on-delivery
        // fallback dialog therefore survives the renderUI run that follows the
        // change_payment_method reply.
        if(!show_cod){
            show_cod=AppConfig.getInstance().get("show_cod_in_payment_from_new_cart","false").equals("true");
        }

        if(show_cod) {
            cod_list.setVisibility(View.VISIBLE);
        }
        else {
            cod_list.setVisibility(View.GONE);
        }

        // Restores the expanded container after a re-render. SAVED_CARDS, PAY_LATER, COD and null
        // all fall through to hiding all three containers.
        if(option== OPTION.CARD){
            card_container.setVisibility(View.VISIBLE);
            wallet_container.setVisibility(View.GONE);
            nb_container.setVisibility(View.GONE);
        }
        else if(option== OPTION.WALLET){
            card_container.setVisibility(View.GONE);
            wallet_container.setVisibility(View.VISIBLE);
            nb_container.setVisibility(View.GONE);
        }
        else if(option== OPTION.NB){
            card_container.setVisibility(View.GONE);
            wallet_container.setVisibility(View.GONE);
            nb_container.setVisibility(View.VISIBLE);
        }
        else {
            card_container.setVisibility(View.GONE);
            wallet_container.setVisibility(View.GONE);
            nb_container.setVisibility(View.GONE);
        }
        // Wallets are laid out in a grid of two columns.
        CrashLessGridLayoutManager gridLayoutManager = new CrashLessGridLayoutManager(getContext(), 2);
        recyclerWallet.setLayoutManager(gridLayoutManager);

        walletAdapter = new PaymentOptionAdapter(getContext(), walletArrayList, R.layout.list_wallet);
        recyclerWallet.setAdapter(walletAdapter);
        // A wallet tap only stores its code. option stays as the wallet row's handler set it,
        // because the grid is visible only while the wallet container is shown.
        walletAdapter.setCallback(new PaymentOptionAdapter.PaymentOptionCallback() {
            @Override
            public void selectedOption(String key) {
                SELECTED_KEY =key;
            }
        });

        // Banks are laid out in a grid of four columns.
        CrashLessGridLayoutManager gridLayoutManager1 = new CrashLessGridLayoutManager(getContext(), 4);
        recyclerNB.setLayoutManager(gridLayoutManager1);

        nbAdapter = new PaymentOptionAdapter(getContext(), nbArrayList, R.layout.list_nb);
        recyclerNB.setAdapter(nbAdapter);
        // Choosing a bank from the grid puts the "OTHER BANKS" text back on the dialog label, so a
        // bank picked earlier through bankDialog no longer appears selected.
        nbAdapter.setCallback(new PaymentOptionAdapter.PaymentOptionCallback() {
            @Override
            public void selectedOption(String key) {
                ((TextView)getView().findViewById(R.id.tvBank)).setText("OTHER BANKS");
                SELECTED_KEY =key;
            }
        });

        CrashLessLinearLayoutManager linearLayoutManager = new CrashLessLinearLayoutManager(getContext());
        recyclerSavedCards.setLayoutManager(linearLayoutManager);

        // The adapter is given the cart's stored-card list. The handlers below clear selections by
        // setting flags on those same SavedCard objects and then notifying this adapter.
        cardsAdapter = new SavedCardsAdapter(getContext(), shoppingCart.getStored_cards());
        recyclerSavedCards.setAdapter(cardsAdapter);
        // Picking a saved card switches to SAVED_CARDS with the card's token and brand. It
        // collapses the card, wallet and bank containers and unchecks the card, wallet, bank and
        // COD radio buttons.
        cardsAdapter.setCallback(new SavedCardsAdapter.SavedCardCallback() {
            @Override
            public void selectedCard(String key, String BRAND) {
                // The test runs before option is replaced, so the server method changes to
                // "payu_redirect" only when coming from no choice or from COD. For example, null
                // to CARD posts, CARD to WALLET does not post, and COD to WALLET posts.
                if(option== OPTION.COD || option==null)
                    changePaymentMethod("payu_redirect");
                OPTION copt=OPTION.SAVED_CARDS;
                option=copt;
                SELECTED_KEY =key;
                CARD_BRAND=BRAND;

                hideView(nb_container);
                for(PayOption option:nbArrayList){
                    option.setSelected(false);
                }
                nbAdapter.notifyDataSetChanged();
                hideView(wallet_container);
                for(PayOption option:walletArrayList){
                    option.setSelected(false);
                }
                walletAdapter.notifyDataSetChanged();
                hideView(card_container);
                card_rb.setChecked(false);
                wallet_rb.setChecked(false);
                nb_rb.setChecked(false);
                cod_rb.setChecked(false);
            }
        });

        // The saved-cards heading is hidden both when the cart has no stored-card list and when
        // that list is empty.
        if(shoppingCart.getStored_cards()!=null) {
            if (shoppingCart.getStored_cards().size() == 0) {
                getView().findViewById(R.id.saved_cards_heading).setVisibility(View.GONE);
            }
        }
        else {
            getView().findViewById(R.id.saved_cards_heading).setVisibility(View.GONE);
        }
        // The card row switches option to CARD, clears the wallet and bank selections and slides
        // the card form in. Tapping again while CARD is already chosen skips that block and only
        // re-syncs the radio buttons, clears saved cards and scrolls.
        card_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!card_disabled) {

                    if(option== OPTION.COD || option==null)
                        changePaymentMethod("payu_redirect");
                    // Only a real change of option resets SELECTED_KEY and CARD_BRAND and reruns
                    // the show and hide animations. A repeat tap leaves the open form as it is.
                    if(option!= OPTION.CARD) {
                        OPTION copt=OPTION.CARD;
                        option=copt;
                        SELECTED_KEY =null;
                        CARD_BRAND=null;

                        hideView(nb_container);
                        for(PayOption option:nbArrayList){
                            option.setSelected(false);
                        }
                        nbAdapter.notifyDataSetChanged();
                        hideView(wallet_container);
                        for(PayOption option:walletArrayList){
                            option.setSelected(false);
                        }
                        walletAdapter.notifyDataSetChanged();

                        showView(card_container);
                    }

                    card_rb.setChecked(true);
                    wallet_rb.setChecked(false);
                    nb_rb.setChecked(false);
                    paylater_rb.setChecked(false);
                    cod_rb.setChecked(false);

                    // Clears any saved-card highlight so that only the typed-card choice stays
                    // selected.
                    if(shoppingCart.getStored_cards()!=null) {
                        for (SavedCards.SavedCard card : shoppingCart.getStored_cards()) {
                            card.setSelected(false);
                        }
                        cardsAdapter.notifyDataSetChanged();
                    }

                    // Scrolls down after a short delay so the container that just expanded comes
                    // into view.
                    scrolltobottom();

                }

            }
        });

        // Same flow as the card row. It switches to WALLET, clears any bank selection, hides the
        // card form and slides the wallet grid in. The wallet flags themselves are not cleared,
        // because the list being opened is the wallet list.
        wallet_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!wallet_disabled) {
                    if(option== OPTION.COD || option==null)
                        changePaymentMethod("payu_redirect");
                    if(option!= OPTION.WALLET) {
                        OPTION copt=OPTION.WALLET;
                        option=copt;
                        SELECTED_KEY =null;
                        CARD_BRAND=null;

                        hideView(nb_container);
                        for(PayOption option:nbArrayList){
                            option.setSelected(false);
                        }
                        nbAdapter.notifyDataSetChanged();
                        hideView(card_container);
                        showView(wallet_container);
                    }

                    card_rb.setChecked(false);
                    wallet_rb.setChecked(true);
                    nb_rb.setChecked(false);
                    paylater_rb.setChecked(false);
                    cod_rb.setChecked(false);

                    if(shoppingCart.getStored_cards()!=null) {
                        for (SavedCards.SavedCard card : shoppingCart.getStored_cards()) {
                            card.setSelected(false);
                        }
                        cardsAdapter.notifyDataSetChanged();
                    }

                    scrolltobottom();
                }
            }
        });

        // Same flow for net banking. It clears the wallet selections, hides the card form and
        // slides the bank grid in.
        nb_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!nb_disabled) {
                    if(option== OPTION.COD || option==null)
                        changePaymentMethod("payu_redirect");
                    if(option!= OPTION.NB) {
                        OPTION copt=OPTION.NB;
                        option=copt;
                        SELECTED_KEY =null;
                        CARD_BRAND=null;

                        hideView(wallet_container);
                        for(PayOption option:walletArrayList){
                            option.setSelected(false);
                        }
                        walletAdapter.notifyDataSetChanged();
                        hideView(card_container);
                        showView(nb_container);
                    }

                    card_rb.setChecked(false);
                    wallet_rb.setChecked(false);
                    nb_rb.setChecked(true);
                    paylater_rb.setChecked(false);
                    cod_rb.setChecked(false);

                    if(shoppingCart.getStored_cards()!=null) {
                        for (SavedCards.SavedCard card : shoppingCart.getStored_cards()) {
                            card.setSelected(false);
                        }
                        cardsAdapter.notifyDataSetChanged();
                    }

                    scrolltobottom();
                }
            }
        });

        // Opens the full bank list. It does not check nb_disabled or change option.
        nb_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDialog();
            }
        });

        // Pay later switches the server method to "simpl" only when coming from no choice or from
        // COD. A move from another option, such as CARD to PAY_LATER, posts nothing here. The row
        // has no disabled check because renderUI hides it when pay later is off.
        paylater_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(option== OPTION.COD || option==null)
                    changePaymentMethod("simpl");
                if(option!= OPTION.PAY_LATER){
                    OPTION copt= OPTION.PAY_LATER;
                    option=copt;
                    SELECTED_KEY =null;
                    CARD_BRAND=null;

                    hideView(nb_container);
                    for(PayOption option:nbArrayList){
                        option.setSelected(false);
                    }
                    nbAdapter.notifyDataSetChanged();
                    hideView(wallet_container);
                    for(PayOption option:walletArrayList){
                        option.setSelected(false);
                    }
                    walletAdapter.notifyDataSetChanged();
                    hideView(card_container);

                }

                card_rb.setChecked(false);
                wallet_rb.setChecked(false);
                nb_rb.setChecked(false);
                paylater_rb.setChecked(true);
                cod_rb.setChecked(false);

                if(shoppingCart.getStored_cards()!=null) {
                    for (SavedCards.SavedCard card : shoppingCart.getStored_cards()) {
                        card.setSelected(false);
                    }
                    cardsAdapter.notifyDataSetChanged();
                }
            }
        });

        // Unlike the other rows, COD posts "cod" whenever option actually changes to COD, whatever
        // the previous choice. SELECTED_KEY is not reset here, and a COD checkout does not read
        // it.
        cod_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!cod_disabled) {
                    if(option!= OPTION.COD) {
                        OPTION copt=OPTION.COD;
                        option=copt;
                        changePaymentMethod("cod");

                        hideView(nb_container);
                        for(PayOption option:nbArrayList){
                            option.setSelected(false);
                        }
                        nbAdapter.notifyDataSetChanged();
                        hideView(wallet_container);
                        for(PayOption option:walletArrayList){
                            option.setSelected(false);
                        }
                        walletAdapter.notifyDataSetChanged();
                        hideView(card_container);
                    }

                    card_rb.setChecked(false);
                    wallet_rb.setChecked(false);
                    nb_rb.setChecked(false);
                    paylater_rb.setChecked(false);
                    cod_rb.setChecked(true);

                    if(shoppingCart.getStored_cards()!=null) {
                        for (SavedCards.SavedCard card : shoppingCart.getStored_cards()) {
                            card.setSelected(false);
                        }
                        cardsAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Checks the current choice and then either shows a message and returns, opens the CVV
        // dialog, or calls proceedCheckOut. Analytics are sent only when the handler does not
        // return early.
        btnproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean PROCEED=false;

                if(option == null)
                    showSnackBar("Choose a payment option");
                else {

                    if(option==OPTION.COD)
                        PROCEED=true;
                    else if(option==OPTION.CARD){
                        // For a typed card, readytoproceed covers the number, expiry and CVV. The
                        // name on the card is checked separately here because valid() does not
                        // include it.
                        if(readytoproceed) {
                            if(((EditText)getActivity().findViewById(R.id.nameOnCardEditText)).getText().toString().length()>0)
                            PROCEED=true;
                            else {
                            showSnackBar("Enter name on the card");
                            return;
                            }
                        }
                        else {
                            showSnackBar("Card details are not valid");
                            return;
                        }
                    }
                    else if(option==OPTION.SAVED_CARDS){
                        // A saved card needs both a token and a brand. The checkout then starts
                        // from the CVV dialog's OK button, and the return skips the analytics
                        // below.
                        if(SELECTED_KEY !=null && CARD_BRAND!=null) {
                            getCVV(CARD_BRAND);
                            return;

                        }
                        else {
                            showSnackBar("Choose a saved card");
                            return;
                        }
                    }
                    else if(option==OPTION.PAY_LATER)
                        PROCEED=true;
                    else if(SELECTED_KEY !=null)
                        PROCEED=true;
                    else if(SELECTED_KEY ==null && option==OPTION.NB) {
                        showSnackBar("Choose a bank to proceed");
                        return;
                    }
                    else if(SELECTED_KEY ==null && option==OPTION.WALLET) {
                        showSnackBar("Choose a wallet to proceed");
                        return;
                    }

                    else
                        showSnackBar("Choose a payment option");


                    if (PROCEED)
                        proceedCheckOut();

                    // Reached for COD, a valid card, pay later, a wallet or bank with a key, and
                    // the final else. option is not null here, so toString is safe to call.
                    Map<String,String> map=new ArrayMap<>();
                    map.put("Action","Place Order Clicked");
                    map.put("screen","cart_payment");
                    map.put("Payment Mode",option.toString());
                    CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS",map);
                    map.clear();
                }
            }
        });


    }

    /**
     * Asks for the CVV of the chosen saved card: 4 digits when the brand is "AMEX", 3 otherwise.
     * The length filter caps the input, and OK accepts only an entry of exactly that length. For
     * example, "12" for a 3-digit brand shows "Invalid CVV".
     */
    private void getCVV(String card_brand){
        int len;

        if(card_brand.equals("AMEX")) {
            len=4;
        }
        else{
            len=3;
        }
        // 16 dp converted to pixels, used as padding for both the input and its wrapper.
        int pixel=DisplayUtils.convertToPx(16,getContext());
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("ENTER CVV");
        final EditText input = new EditText(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(params);
        input.setPadding(pixel,pixel,pixel,pixel);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A final copy of len so the OK listener can compare against it.
        final int len2=len;
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        input.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.round_border));
        LinearLayout layout=new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(pixel,pixel,pixel,pixel);
        layout.addView(input);
        alert.setView(layout);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String nmberAsString = input.getText().toString();
                // AlertDialog buttons close the dialog after their click anyway. After an invalid
                // CVV the user has to press place order again to reopen it.
                if(nmberAsString!=null && nmberAsString.length()==len2) {
                    proceedCheckOut(nmberAsString);
                    dialog.cancel();
                }
                else {
                    Toast.makeText(getActivity(), "Invalid CVV", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * INVISIBLE, unlike GONE, keeps the view in the layout. After the 100 ms delay getWidth
     * returns its laid-out width, which is where the 300 ms slide in from the right starts.
     */
    private void showView(final View view){
        view.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View which_view=view;
                    which_view.setVisibility(View.VISIBLE);
                    Animation translate = new TranslateAnimation(which_view.getWidth(), 0, 0, 0);
                    translate.setDuration(300);
                    // fillAfter keeps the final position of the slide once it ends. hideView
                    // clears the animation before the view is hidden again.
                    translate.setFillAfter(true);
                    which_view.startAnimation(translate);
                }
            }, 100);
    }
    /**
     * Clears any animation left by showView so the next showView starts fresh, then removes the
     * view from the layout.
     */
    private void hideView(View view){
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    /**
     * Parses the JSON array from config key wallet_codes1, or the built-in default. Each object's
     * name, url and offers become an unselected PayOption; a missing field becomes an empty string
     * through optString. If parsing fails, the stack trace is printed and the list keeps the
     * entries added before the error, which is none when the array itself is malformed.
     */
    private ArrayList<PayOption> getWalletArray() {
        ArrayList<PayOption> list = new ArrayList<>();

        String default_wallet_codes="[{\"name\":\"PAYTM\",\"url\":\"https://images1.brand.example/wallets/paytm.jpg\",\"offers\":\"\"},{\"name\":\"OLAMONEY\",\"url\":\"https://images1.brand.example/wallets/ola.jpg\",\"offers\":\"\"},{\"name\":\"MOBIKWIK\",\"url\":\"https://images1.brand.example/wallets/mobiwik.jpg\",\"offers\":\"20 % cashback upto 150 Rs\"},{\"name\":\"FREECHARGE\",\"url\":\"https://images1.brand.example/wallets/freecharge.jpg\",\"offers\":\"\"},{\"name\":\"PAYUMONEY\",\"url\":\"https://images1.brand.example/wallets/payU.jpg\",\"offers\":\"\"}]";
        try {
            String codes= AppConfig.getInstance().get("wallet_codes1", default_wallet_codes);
            JSONArray jsonArray=new JSONArray(codes);

            for(int i=0;i<jsonArray.length();i++){
                String code_name= jsonArray.getJSONObject(i).optString("name");
                String url=jsonArray.getJSONObject(i).optString("url");
                String offer=jsonArray.getJSONObject(i).optString("offers");
                list.add(new PayOption(url,code_name,false,offer));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Same parsing as getWalletArray, reading config key nb_codes1. The name field is the bank
     * code that the grid callback stores in SELECTED_KEY.
     */
    private ArrayList<PayOption> getNBArray(){
        ArrayList<PayOption> list = new ArrayList<>();

        String default_nb_codes="[{\"name\":\"NB_HDFC\",\"url\":\"http://images.vendor.example/static/hdfc.png\",\"offers\":\"HDFC\"},{\"name\":\"NB_SBI\",\"url\":\"http://images.vendor.example/static/sbi.png\",\"offers\":\"SBI\"},{\"name\":\"NB_ICICI\",\"url\":\"http://images.vendor.example/static/icici.png\",\"offers\":\"ICICI\"},{\"name\":\"NB_AXIS\",\"url\":\"http://images.vendor.example/static/axis.png\",\"offers\":\"AXIS\"},{\"name\":\"NB_CITI\",\"url\":\"http://images.vendor.example/static/citi.png\",\"offers\":\"CITI\"},{\"name\":\"NB_KOTAK\",\"url\":\"http://images.vendor.example/static/kotak.png\",\"offers\":\"KOTAK\"},{\"name\":\"NB_YESB\",\"url\":\"http://images.vendor.example/static/yes.png\",\"offers\":\"YES\"},{\"name\":\"NB_BOI\",\"url\":\"http://images.vendor.example/static/boi.png\",\"offers\":\"BOI\"}]";
        try {
            String codes= AppConfig.getInstance().get("nb_codes1", default_nb_codes);
            JSONArray jsonArray=new JSONArray(codes);

            for(int i=0;i<jsonArray.length();i++){
                String code_name= jsonArray.getJSONObject(i).optString("name");
                String url=jsonArray.getJSONObject(i).optString("url");
                String offer=jsonArray.getJSONObject(i).optString("offers");
                list.add(new PayOption(url,code_name,false,offer));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Shows the full bank list in a dialog. Each config object holds one pair mapping a display
     * name to a bank code; org.json accepts the single-quoted default. A parse error is ignored,
     * and the dialog lists only the banks read before it.
     */
    private void bankDialog(){
        final ArrayList<String[]> banks=new ArrayList<String[]>();
        String default_net_banking_codes="[{'AXIS Bank NetBanking':'NB_AXIS'},{'Bank of India':'NB_BOI'},{'Bank of Maharashtra':'NB_BOM'},{'Central Bank Of India':'NB_CBI'},{'Corporation Bank':'NB_CORP'},{'Development Credit Bank':'NB_DCB'},{'Federal Bank':'NB_FED'},{'HDFC Bank':'NB_HDFC'},{'ICICI Netbanking':'NB_ICICI'},{'Industrial Development Bank of India':'NB_IDBI'},{'Indian Bank ':'NB_INDB'},{'IndusInd Bank':'NB_INDUS'},{'Indian Overseas Bank':'NB_IOB'},{'Jammu and Kashmir Bank':'NB_JNK'},{'Karnataka Bank':'NB_KARN'},{'Karur Vysya':'NB_KVB'},{'State Bank of Bikaner and Jaipur':'NB_SBBJ'},{'State Bank of Hyderabad':'NB_SBH'},{'State Bank of India':'NB_SBI'},{'State Bank of Mysore':'NB_SBM'},{'State Bank of Travancore':'NB_SBT'},{'South Indian Bank':'NB_SOIB'},{'Union Bank':'NB_UBI'},{'United Bank Of India':'NB_UNIB'},{'Vijaya Bank':'NB_VJYB'},{'Yes Bank':'NB_YESB'},{'CityUnion':'NB_CUB'},{'Canara Bank':'NB_CANR'},{'State Bank of Patiala':'NB_SBP'},{'Deutsche bank Netbanking':'NB_DEUT'},{'Citi Bank NetBanking':'NB_CITI'},{'Kotak bank Netbanking':'NB_KOTAK'},{'Dhanlaxmi Netbanking':'NB_DLS'},{'ING Vysya Netbanking':'NB_ING'}]";
        try {
            String json_banks= AppConfig.getInstance().get("net_banking_codes",default_net_banking_codes);
            JSONArray jsonBankArray=new JSONArray(json_banks);
            for(int i=0;i<jsonBankArray.length();i++) {
                // Only the first key of each object is used, and it is kept as the display name.
                // For example {'Bank X':'NB_X'} becomes the entry {"NB_X", "Bank X"}: index 0 is
                // the code and index 1 is the display text.
                String code_name=jsonBankArray.getJSONObject(i).keys().next().toString();
                banks.add(new String[]{jsonBankArray.getJSONObject(i).optString(code_name), code_name});
            }
        } catch (JSONException e) {
        }

        final android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(getContext());
        builderSingle.setTitle("Choose a bank");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item);

        // The adapter shows index 1, the display name, and the dialog's which position matches the
        // order of banks.
        for(String bankarray[]:banks){
            arrayAdapter.add(bankarray[1]);
        }

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Stores the code of the chosen bank and shows its name on the label. The grid
                // selections are cleared so that only the dialog choice stays selected. option is
                // not changed here.
                SELECTED_KEY =banks.get(which)[0];
                ((TextView)getView().findViewById(R.id.tvBank)).setText(banks.get(which)[1]);

                for(PayOption option:nbArrayList){
                    option.setSelected(false);
                }
                nbAdapter.notifyDataSetChanged();
            }
        });
        builderSingle.create();
        builderSingle.show();
    }

    /**
     * Shows the loading view and posts to the order's change_payment_method endpoint. The saved
     * pincode is added as zip when it is present and not empty. The request has no body, and
     * httpConCallback handles the reply. The "payment" preference is written right away, before
     * any reply comes back.
     */
    private void changePaymentMethod(String payment_method){
        viewProgressLoading.setVisibility(View.VISIBLE);
        String order_number= shoppingCart.getOrder_number();
        Uri.Builder uriBuilder= Uri.parse(URLs.SHOPPING_CART+"/"+order_number+"/change_payment_method"+URLs.JSON_HAND).buildUpon();

        Object pincode = SharedPref.getInstance().getPref("pincode");
        if (pincode != null && !pincode.equals("")) {
            uriBuilder.appendQueryParameter("zip", pincode.toString());
        }

        uriBuilder.appendQueryParameter("payment_method",payment_method);
        HttpCon.getInstance().post(uriBuilder.build(), null, httpConCallback, ShoppingCart.class);
        SharedPref.getInstance().setPref("payment",payment_method);
    }

    /**
     * Used by every path except saved cards, so savedcard_cvv is null there and only the
     * SAVED_CARDS branch reads it.
     */
    private void proceedCheckOut(){
        proceedCheckOut(null);
    }
    /**
     * Builds the checkout body {"ship_address": {...}, "user": {"email": ...}} from the chosen
     * address and the stored email. It posts to the order's checkout endpoint and then continues
     * in one of two callbacks: one for COD and one for the payment gateway.
     */
    private void proceedCheckOut(final String savedcard_cvv) {

        viewProgressLoading.setVisibility(View.VISIBLE);

        // Final so the success callback below can fill it after the checkout reply arrives.
        final List<String[]> params = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();

        JSONObject shipaddress = new JSONObject();
        JSONObject user = new JSONObject();
        // A JSONException is printed and ignored, so the post still goes out with whatever fields
        // were added before it.
        try {

            ShoppingCart.Address address=shoppingCart.getShipped_addresses().get(selected_address_position);

            user.put("email", SharedPref.getInstance().getPref("email").toString());

            String first_name=address.getFirstname();
            String last_name= address.getLastname();


            shipaddress.put("firstname",first_name);
            shipaddress.put("lastname",last_name);

            String address_phone=address.getPhone();
            // Keeps the last 10 characters of the phone. For example "+919876543210", which is 13
            // characters, becomes "9876543210".
            if(address_phone.length()>10)
                address_phone=address_phone.substring(address_phone.length()-10);
            shipaddress.put("phone",address_phone);

            shipaddress.put("address1", address.getAddress1());

            shipaddress.put("zipcode", address.getZipcode());

            shipaddress.put("city", address.getCity());
            shipaddress.put("state_id", "");
            shipaddress.put("country_id", 1);

            jsonObject.put("ship_address", shipaddress);
            jsonObject.put("user", user);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }


        Uri.Builder uriBuilder= Uri.parse(URLs.SHOPPING_CART + "/" + shoppingCart.getOrder_number()+"/checkout" + URLs.JSON_HAND).buildUpon();
        // For COD, a successful checkout is the final result: nothing opens a browser, and
        // cartCallback.orderSuccess is told directly.
        if (option == OPTION.COD) {
            HttpCon.getInstance().post(uriBuilder.build(), jsonObject, new HttpCon.HttpConCallback<Checkout>() {
                @Override
                public void success(int statusCode, Checkout checkout, Request response) {

                    if (checkout.isOrder_success()) {
                        if(cartCallback!=null)
                            cartCallback.orderSuccess(shoppingCart,checkout,true);

                        try {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("Action", "PAY");
                            map.put("mode", option.toString());
                            map.put("Issuccess", "true");
                            // The last successful payment mode is remembered in preferences as the
                            // option's text, here "COD".
                            SharedPref.getInstance().setPref("PAYMENT_OPTIONS", option.toString());
                            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);
                            ArrayMap<String, String> status_map = new ArrayMap<>();
                            status_map.put("success", "true");
                            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", status_map);
                        } catch (Exception e) {

                        }

                    } else {
                        // The fragment may have been detached while the request was in flight, so
                        // UI work and the failure dialog need an activity.
                        if (getActivity() != null) {
                            try {
                                ArrayMap<String, String> map = new ArrayMap<>();
                                map.put("Action", "PAY");
                                map.put("Issuccess", "false");
                                map.put("mode", option.toString());
                                CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);
                                ArrayMap<String, String> status_map = new ArrayMap<>();
                                status_map.put("success", "false");
                                CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", status_map);
                            } catch (Exception e) {

                            }
                            // For a COD order, showOrderFailed shows the server's heading and
                            // message, unless the config disables COD; in that case it opens the
                            // transaction result screen.
                            showOrderFailed(checkout);
                        }
                    }
                }


                @Override
                public void error(int statusCode) {
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        showSnackBar("Connection Failed, Please try again");

                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("Action", "PAY");
                        map.put("Issuccess", "false");
                        map.put("mode", option.toString());
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);
                        ArrayMap<String, String> status_map = new ArrayMap<>();
                        status_map.put("success", "false");
                        CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", status_map);
                    }
                }

                @Override
                public void failed() {
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        showSnackBar("Connection Failed, Please try again");

                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("Action", "PAY");
                        map.put("Issuccess", "false");
                        map.put("mode", option.toString());
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);
                        ArrayMap<String, String> status_map = new ArrayMap<>();
                        status_map.put("success", "false");
                        CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", status_map);
                    }
                }

            }, Checkout.class);

        } else {
            // For any option other than COD, a successful checkout only creates the order. Payment
            // details are then posted to the gateway through dortarixSubmit, except for pay later.
            HttpCon.getInstance().post(uriBuilder.build(), jsonObject, new HttpCon.HttpConCallback<Checkout>() {
                @Override
                public void success(int statusCode, final Checkout checkout, Request response) {

                    // Progress is hidden here, and dortarixSubmit shows it again for the browser
                    // step.
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        if (checkout.isOrder_success()) {

                            // Fields shared by every gateway request. dortarixSubmit adds order_id
                            // to them.
                            params.add(new String[]{"merchant_id", DORTARIX_MERCHANT_ID});
                            params.add(new String[]{"redirect_after_payment", "true"});
                            params.add(new String[]{"format", "JSON"});

                            if (option == OPTION.CARD) {

                                params.add(new String[]{"payment_method_type", "CARD"});
                                params.add(new String[]{"card_number", cardNumber});
                                // Sends the month as an int with no leading zero (3 gives "3") and
                                // the year as the two typed digits.
                                params.add(new String[]{"card_exp_month", expiryMonth + ""});
                                params.add(new String[]{"card_exp_year", expiryYear + ""});
                                params.add(new String[]{"name_on_card", nameOnCard});
                                params.add(new String[]{"card_security_code", cvv});
                                params.add(new String[]{"save_to_locker", "true"});


                            } else if (option == OPTION.WALLET) {
                                params.add(new String[]{"payment_method_type", "WALLET"});
                                params.add(new String[]{"payment_method", SELECTED_KEY});
                            } else if (option == OPTION.NB) {
                                params.add(new String[]{"payment_method_type", "NB"});
                                params.add(new String[]{"payment_method", SELECTED_KEY});
                            } else if (option == OPTION.SAVED_CARDS) {
                                params.add(new String[]{"payment_method_type", "CARD"});
                                params.add(new String[]{"card_token", SELECTED_KEY});
                                // The CVV entered in getCVV, passed down through
                                // proceedCheckOut(String).
                                params.add(new String[]{"card_security_code", savedcard_cvv});
                            }

                            // Pay later does not open the payment browser here; a successful
                            // checkout only records analytics and the PAYMENT_OPTIONS preference.
                            if (option != OPTION.PAY_LATER)
                                dortarixSubmit(params, option, checkout, "");
                            else {
                                try {
                                    ArrayMap<String, String> map = new ArrayMap<>();
                                    map.put("Action", "PAY");
                                    map.put("mode", option.toString());
                                    map.put("Issuccess", "true");
                                    SharedPref.getInstance().setPref("PAYMENT_OPTIONS", option.toString());
                                    CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);
                                    ArrayMap<String, String> status_map = new ArrayMap<>();
                                    status_map.put("success", "true");
                                    CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", status_map);
                                } catch (Exception e) {

                                }
                            }

                        } else {
                            // Shows the server's heading and message when they are present,
                            // otherwise the default failure text.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                            alertDialog.setTitle(checkout.getHeading() != null ? checkout.getHeading() : "ORDER FAILED");
                            alertDialog.setMessage(checkout.getMessage() != null ? checkout.getMessage() : "Transaction was unsuccessful");
                            alertDialog.show();
                        }
                    }

                }


                @Override
                public void error(int statusCode) {
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        showSnackBar("Connection Failed, Please try again");
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("Action", "PAY");
                        map.put("Issuccess", "false");
                        map.put("mode", option.toString());
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);
                        ArrayMap<String, String> status_map = new ArrayMap<>();
                        status_map.put("success", "false");
                        CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", status_map);
                    }
                }

                @Override
                public void failed() {
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        showSnackBar("Connection Failed, Please try again");
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("Action", "PAY");
                        map.put("Issuccess", "false");
                        map.put("mode", option.toString());
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", map);
                        ArrayMap<String, String> status_map = new ArrayMap<>();
                        status_map.put("success", "false");
                        CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS", status_map);
                    }
                }

            }, Checkout.class);
        }
    }

    /**
     * Shows why the order failed. When the config disables COD, it opens
     * FragmentTransactionResult, but only when there is a checkout; the browser abort handlers
     * pass null, and then nothing is shown. Otherwise, a failed non-COD payment offers a switch to
     * COD, and a failed COD checkout shows the server's heading and message.
     */
    private void showOrderFailed(final Checkout checkout) {

        if (AppConfig.getInstance().get("disable_cod_from_new_cart", "false").equals("true")) {
            if (checkout != null) {
                if (getActivity() != null) {
                    FragmentTransactionResult transactionResult = new FragmentTransactionResult();
                    transactionResult.setArgs(checkout, shoppingCart);
                    DisplayUtils.showFragment(getActivity(), transactionResult, "transaction_status");
                }
            }
        } else {

            if (option != OPTION.COD) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                alertDialog.setTitle("ORDER FAILED");
                alertDialog.setMessage("Transaction was unsuccessful, Would you like to place the order via Cash On Delivery");
                // Accepting switches to COD the same way the COD row does. It makes the COD row
                // visible even when config hides it, and the server method changes to "cod". The
                // order itself is placed only when the user taps place order again.
                alertDialog.setPositiveButton("YES, PLACE ORDER IN COD", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting show_cod keeps the COD row visible through the renderUI run that
                        // follows the "cod" change reply.
                        show_cod = true;
                        cod_list.setVisibility(View.VISIBLE);
                        if (option != OPTION.COD) {
                            OPTION copt = OPTION.COD;
                            option = copt;
                            changePaymentMethod("cod");

                            hideView(nb_container);
                            for (PayOption option : nbArrayList) {
                                option.setSelected(false);
                            }
                            nbAdapter.notifyDataSetChanged();
                            hideView(wallet_container);
                            for (PayOption option : walletArrayList) {
                                option.setSelected(false);
                            }
                            walletAdapter.notifyDataSetChanged();
                            hideView(card_container);
                        }

                        card_rb.setChecked(false);
                        wallet_rb.setChecked(false);
                        nb_rb.setChecked(false);
                        paylater_rb.setChecked(false);
                        cod_rb.setChecked(true);

                        if (shoppingCart.getStored_cards() != null) {
                            for (SavedCards.SavedCard card : shoppingCart.getStored_cards()) {
                                card.setSelected(false);
                            }
                            cardsAdapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            } else {
                // A null checkout here shows nothing.
                if (checkout != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(checkout.getHeading());
                    alertDialog.setMessage(checkout.getMessage());
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Submits the payment form to URLs.DORTARIX inside the payment browser for an order the checkout
     * call has already created.
     */
    public void dortarixSubmit(List<String[]> params, final OPTION option, final Checkout checkout, String savedcard_cvv ){
        // Must be reset before the browser starts, otherwise an end URL handled in an earlier
        // attempt would suppress the result of this one.
        endurlreached = false;

        params.add(new String[]{"order_id", shoppingCart.getOrder_number()});
        String postData="";

        // Joins the pairs into a form body with values as they are. For example the pairs
        // merchant_id=M, format=JSON and order_id=123 give
        // "merchant_id=M&format=JSON&order_id=123".
        for (int i = 0; i < params.size(); i++) {
            postData+=params.get(i)[0] + "=" + params.get(i)[1];
            if(i < params.size()-1)
                postData+="&";
        }

        viewProgressLoading.setVisibility(View.VISIBLE);

        // The connection is opened before DortarixSafeBrowser.start at the end of this method.
        DortarixBrowserFragment.openDortarixConnection(getActivity().getApplicationContext());

        BrowserParams browserParams = new BrowserParams();

        browserParams.setClientId(DORTARIX_CLIENT_ID);
        browserParams.setMerchantId(DORTARIX_MERCHANT_ID);
        browserParams.setTransactionId(shoppingCart.getOrder_number());

        String email=SharedPref.getInstance().getPrefString("device_email");

        // The customer id is set only when a device email is stored, while the customer email is
        // set even when that value is null.
        if(email!=null) {
            browserParams.setCustomerId(email);
        }
        browserParams.setCustomerEmail(email);

        // Uses the full stored phone of the chosen address, unlike the checkout body, which trims
        // it to 10 characters.
        browserParams.setCustomerPhoneNumber(shoppingCart.getShipped_addresses().get(selected_address_position).getPhone());
        browserParams.setDisplayNote("Processing payment of "+shoppingCart.getGrand_total());
        browserParams.setRemarks("");

        browserParams.setUrl(URLs.DORTARIX);
        browserParams.setPostData(postData);

        Map<String, String > addcolumns = new HashMap<>();
        addcolumns.put("udf_:var1","Service");
        browserParams.setCustomParameters(addcolumns);

        // Turns browser events into results. Aborts show a failure at once. End URLs are read for
        // a status, and after 300 ms on the UI thread they report success or failure, only if no
        // earlier end-URL result set endurlreached.
        final BrowserCallback browserCallback = new BrowserCallback(){
            @Override
            public void ontransactionAborted(){
                // An abort passes a null checkout. Under the COD-disabled config, showOrderFailed
                // therefore shows nothing, and only the analytics and the hidden loading view
                // remain.
                Log.d("Dortarix", "Failed");

                showOrderFailed(null);

                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("success", "false");
                CommonAnalyticsUtil.getInstance().trackEvent("JUST_PAY_PAYMENT_STATUS", map);
                viewProgressLoading.setVisibility(View.GONE);
            }

            @Override
            public void onTransactionAborted(JSONObject url) {
                showOrderFailed(null);

                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("success", "false");
                CommonAnalyticsUtil.getInstance().trackEvent("JUST_PAY_PAYMENT_STATUS", map);
                viewProgressLoading.setVisibility(View.GONE);
            }

            @Override
            public void endUrlReached(String url) {
                viewProgressLoading.setVisibility(View.GONE);
                if(url.contains("status=CHARGED")){
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("success", "true");
                    CommonAnalyticsUtil.getInstance().trackEvent("JUST_PAY_PAYMENT_STATUS", map);
                    // Each result is handled 300 ms later on the UI thread. The endurlreached
                    // check means whichever endUrlReached overload handles a result first wins,
                    // and a later one does nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // orderSuccess fires only when no earlier end-URL handler
                                        // has set the flag. Either way, the flag is true
                                        // afterwards.
                                        if(!endurlreached) {
                                            if(cartCallback!=null)
                                                cartCallback.orderSuccess(shoppingCart,checkout,true);
                                        }
                                        endurlreached = true;
                                    }
                                });
                            }
                        }
                    }, 300);
                }else if(url.contains("status=AUTHORIZATION_FAILED") || url.contains("AUTHENTICATION_FAILED") || url.contains("DORTARIX_DECLINED")){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failure reaches showOrderFailed only when no earlier
                                        // end-URL result was handled.
                                        if(!endurlreached) {
                                            showOrderFailed(checkout);
                                        }
                                        endurlreached = true;
                                    }
                                });
                            }
                        }
                    }, 300);
                }else if(url.contains("users/sign_in")){
                    // A redirect to sign-in is handled like a failed payment, with the same 300 ms
                    // delay and the same flag check.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!endurlreached) {
                                            showOrderFailed(checkout);
                                        }
                                        endurlreached = true;
                                    }
                                });
                            }
                        }
                    }, 300);
                }
            }

            @Override
            public void endUrlReached(WebView webView, JSONObject o) {
                try {
                    viewProgressLoading.setVisibility(View.GONE);
                    String txnStatus = o.getString("inferred_payment_status");
                    if (txnStatus.equals("SUCCESS")) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("success", "true");
                        CommonAnalyticsUtil.getInstance().trackEvent("JUST_PAY_PAYMENT_STATUS", map);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!endurlreached) {
                                                if(cartCallback!=null)
                                                    cartCallback.orderSuccess(shoppingCart, checkout, true);
                                            }
                                            endurlreached = true;
                                        }
                                    });
                                }
                            }
                        }, 300);
                    } else if(txnStatus.equals("FAILURE") || txnStatus.equals("FAILURE")){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!endurlreached) {
                                                showOrderFailed(checkout);
                                            }
                                            endurlreached = true;
                                        }
                                    });
                                }
                            }
                        }, 300);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };

        // The end URLs come from config as one string of patterns separated by semicolons, split
        // into an array. They are set before start so the browser knows which URLs end the payment
        // and trigger endUrlReached.
        DortarixSafeBrowser.setEndUrls(AppConfig.getInstance().get("dortarix_endurls_regex", "https://api.shop.example/users/sign_in.*;https://api.shop.example/shopping_cart/dortarix_callback.*;http://api.shop.example/users/sign_in.*;http://api.shop.example/shopping_cart/dortarix_callback.*;https://www.shop.example/shopping_cart/dortarix_callback.*;http://www.shop.example/shopping_cart/dortarix_callback.*;https://m.shop.example/shopping_cart/dortarix_callback.*;http://m.shop.example/shopping_cart/dortarix_callback.*").split(";"));
        DortarixSafeBrowser.start(getActivity(), browserParams, browserCallback);
    }

    /**
     * Attaches the watchers and focus listeners for the typed-card form. Each watcher updates a
     * validity flag and then calls valid() or invalid(), so readytoproceed follows every
     * keystroke.
     */
    private void cardInit() {
        // Runs before any watcher is attached, so every later Cards.getIssuer call from the
        // watchers happens after the issuers are set up.
        Cards.initializeIssuers(getActivity(), getResources());

        cardNumberDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_info_outline_black_24dp);
        // Alpha 100 on the 0 to 255 scale draws the icon at about 40 percent opacity.
        cardNumberDrawable.setAlpha(100);

        etname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name forces readytoproceed to false. A non-empty name only recomputes
                // it from the three card flags, because the name is not part of that formula.
                nameOnCard = s.toString();
                if (s.length() == 0) {
                    invalid();
                } else{
                    valid();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        etcardno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit to the card number clears the CVV. The CVV watcher then sets isCvvValid
                // to false, so the CVV must be typed again for the new number.
                etcvv.getText().clear();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces added for display are removed, so issuer lookup and validation see digits
                // only.
                cardNumber = s.toString();
                cardNumber = cardNumber.replace(" ","");
                issuer = Cards.getIssuer(cardNumber);

                // Limits the CVV field to 4 characters for AMEX and 3 otherwise, matching getCVV
                // for saved cards.
                if (issuer.contentEquals("AMEX")) {
                    etcvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                } else {
                    etcvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

                }
                if (issuer != null)
                    issuerDrawable = Cards.ISSUER_DRAWABLE.get(issuer);

                // For issuer code SMAE the expiry and CVV row is hidden, and only the card number
                // is validated here.
                if (issuer.contentEquals("SMAE")) {
                    getView().findViewById(R.id.expiryCvvLinearLayout).setVisibility(View.GONE);
                    if (Cards.validateCardNumber(cardNumber)) {
                        isCardNumberValid =true;
                        valid();
                    }
                    else {
                        isCardNumberValid =false;
                        invalid();
                    }
                }else {
                    getView().findViewById(R.id.expiryCvvLinearLayout).setVisibility(View.VISIBLE);
                    if (Cards.validateCardNumber(cardNumber)) {
                        isCardNumberValid =true;
                        valid();
                    }
                    else {
                        isCardNumberValid =false;
                        invalid();
                        cardNumberDrawable.setAlpha(100);
                    }

                }


                if (issuer != null && issuerDrawable != null) {
                    ((ImageView) getView().findViewById(R.id.imageViewIssuer)).setImageDrawable(issuerDrawable);
                } else ((ImageView) getView().findViewById(R.id.imageViewIssuer)).setImageDrawable(null);

                // Focus moves to the month after 16 or 19 digits, counted without spaces.
                if (cardNumber.length() == 16 || cardNumber.length() == 19)
                    etmonth.requestFocus();

                // A 19-digit MAES number counts as having a valid CVV without one being typed, so
                // only the number and expiry then decide readytoproceed.
                if (issuer.contentEquals("MAES") && cardNumber.length() == 19) {
                    isCvvValid = true;
                    valid();
                }

                if (s.length() == 0) {
                    etcardno.setTypeface(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Drop misplaced spaces, then insert one before every fifth character
                for (int i = 0; i < s.length(); i++) {
                    if (' ' == (s.charAt(i))) {
                        // A space may stay only at a position where (i + 1) is a multiple of 5,
                        // that is index 4, 9, 14 and so on, and never as the last character. For
                        // example "1234 5" keeps its space, "1234 " loses it, and "12 34" loses
                        // it. i-- re-checks the character that moved into index i.
                        if ((i + 1) % 5 != 0 || (i + 1) == s.length()) {
                            s.delete(i, i + 1);
                            i--;
                        }
                    }
                }
                // Inserts a space before each digit found at index 4, 9, 14 and so on. For example
                // "12345678" becomes "1234 5678". Editing s here runs the watchers again, and
                // onTextChanged then recomputes cardNumber without the spaces.
                for (int i = 4; i < s.length(); i += 5) {
                    final char c = s.charAt(i);
                    if ("0123456789".indexOf(c) >= 0) {
                        s.insert(i, "" + ' ');
                    }
                }
            }
        });

        etmonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts once two characters are typed. "13" or "00" is cleared, while "07" sets
                // expiryMonth to 7 and moves focus to the year.
                if (s.length() == 2) {
                    int month = Integer.parseInt(s.toString());
                    if (month > 12 || month < 1) {
                        etmonth.getText().clear();
                    } else {
                        expiryMonth = month;
                        etyear.requestFocus();
                    }
                }
                if (s.length() == 0) {
                    etmonth.setTypeface(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etyear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 2) {
                    String yr = s.toString();
                    // The two typed digits are read as a year in the 2000s: "27" gives 2027 for
                    // the comparison, while expiryYear keeps 27.
                    int numYear = Integer.parseInt("20" + yr);
                    expiryYear = Integer.parseInt(yr);
                    Log.d("Styl", "Month:" + expiryMonth + " Year:" + expiryYear);
                    if (numYear > Calendar.getInstance().get(Calendar.YEAR)) {
                        isExpired =false;
                        valid();
                        etcvv.requestFocus();
                    } else if (numYear == Calendar.getInstance().get(Calendar.YEAR) && (expiryMonth - 1) >= Calendar.getInstance().get(Calendar.MONTH)) {
                        isExpired =false;
                        valid();
                        etcvv.requestFocus();
                    } else {
                        // An expired date clears both fields and sends focus back to the month, so
                        // the year watcher sees an empty field.
                        isExpired =true;
                        invalid();
                        etmonth.getText().clear();
                        etyear.getText().clear();
                        etmonth.requestFocus();
                    }
                }
                if (s.length() == 0) {
                    etyear.setTypeface(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etcvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String str = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cvv = s.toString();
                // A valid CVV also hides the soft keyboard, using the view that currently has
                // focus.
                if (Cards.validateCvv(cardNumber, cvv)) {
                    isCvvValid =true;
                    valid();
                    View view = getActivity().getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


                }
                else {
                    isCvvValid =false;
                    invalid();
                }
                if (s.length() == 0) {
                    etcvv.setTypeface(null);
                }
                String issuer = Cards.getIssuer(cardNumber);
                // Gives the same 19-digit MAES exception as the card-number watcher, so a CVV edit
                // cannot make such a card invalid.
                if (cardNumber.length() == 19 && issuer.contentEquals("MAES")) {
                    isCvvValid = true;
                    valid();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Gaining focus on the number, name, CVV or year field refreshes the error icons through
        // makeInvalid.
        etcardno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    makeInvalid();
                }
            }
        });
        etname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    makeInvalid();
                }
            }
        });
        etcvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    makeInvalid();
                }
            }
        });
        etyear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    makeInvalid();
                }
            }
        });
    }

    /**
     * Needs all three flags. For example a valid number and CVV with isExpired still true gives
     * false.
     */
    private void valid() {
        readytoproceed =isCardNumberValid&&!isExpired&&isCvvValid;
    }
    /**
     * Used for any failing check, including an empty name, so readytoproceed stays false until a
     * later valid() call.
     */
    private void invalid(){
        readytoproceed =false;
    }
    /**
     * Shows an error icon on the issuer image for an invalid, non-empty card number when the
     * number field does not have focus. The CVV field gets an error icon on the same terms, and
     * any other state clears the CVV icon.
     */
    private void makeInvalid(){
        if(!isCardNumberValid && cardNumber.length()>0 && !getView().findViewById(R.id.cardNumberEditText).isFocused())
        {
            ((ImageView)getView().findViewById(R.id.imageViewIssuer)).setImageDrawable(ContextCompat.getDrawable(getContext(),android.R.drawable.stat_notify_error));
        }
        if(!isCvvValid && cvv.length()>0 && !etcvv.isFocused()){
            etcvv.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(getContext(),android.R.drawable.stat_notify_error),null);
        }else etcvv.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
    }

    // Refreshes the cart after the payment method has been changed
    private HttpCon.HttpConCallback<ShoppingCart> httpConCallback = new HttpCon.HttpConCallback<ShoppingCart>() {

        // The server's cart replaces the local one and renderUI runs again, rebuilding the
        // adapters and click listeners from current state. The host then gets the new cart, and
        // the loading view set visible by changePaymentMethod is hidden.
        @Override
        public void success(int statusCode, ShoppingCart cart, Request response) {
            shoppingCart = cart;
            renderUI();
            if (callback != null)
                callback.updateShoppingCart(shoppingCart);
            viewProgressLoading.setVisibility(View.INVISIBLE);
        }


        @Override
        public void error(int statusCode) {
            // A failed method change leaves shoppingCart and option as they were before the
            // request.
            hideProgress();
        }

        @Override
        public void failed() {
            hideProgress();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Duration -1 is Snackbar.LENGTH_SHORT. The view with id cl must be in this fragment's layout.
     * The colours and button text are applied after show().
     */
    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.cl), message, -1).setAction("OK", null);
        SnackBar.setActionTextColor(snackbar, getContext());
        SnackBar.setMessageTextSize(snackbar, getContext(), 10);
        snackbar.show();

        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snack_bar_background));
        SnackBar.setMessageTextColor(snackbar, getContext());
        Button button = (Button) snackbarView.findViewById(R.id.snackbar_action);
        button.setText("OK");
    }

    /**
     * After 100 ms, jumps 2000 pixels below the current position; NestedScrollView stops at the
     * end of its content, so 300 becomes 2300 or the bottom. Nested scrolling is then turned off,
     * and the scroll position is checked every animation frame until it stops changing, when
     * nested scrolling is turned back on.
     */
    private void scrolltobottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int totalHeight = nestedScrollView.getScrollY() + 2000;
                nestedScrollView.scrollTo(0, totalHeight);
                nestedScrollView.setSmoothScrollingEnabled(true);
                final int currentScrollY = nestedScrollView.getScrollY();

                ViewCompat.setNestedScrollingEnabled(nestedScrollView, false);
                ViewCompat.postOnAnimationDelayed(nestedScrollView, new Runnable() {
                    int currentY = currentScrollY;

                    @Override
                    public void run() {
                        if (currentY == nestedScrollView.getScrollY()) {
                            // scrolling has stopped
                            ViewCompat.setNestedScrollingEnabled(nestedScrollView, true);
                        } else {
                            currentY = nestedScrollView.getScrollY();
                            ViewCompat.postOnAnimation(nestedScrollView, this);
                        }
                    }
                }, 10);
            }
        }, 100);

    }

    /**
     * Lets the host receive the cart returned after each payment method change.
     */
    public interface FragmentPaymentCallback {
        void updateShoppingCart(ShoppingCart shoppingCart);
    }

    public void setCallback(FragmentPaymentCallback callback) {
        this.callback = callback;
    }

    /**
     * Optional; httpConCallback checks it for null before passing on the refreshed cart.
     */
    private FragmentPaymentCallback callback = null;

    /**
     * Reset at the start of every dortarixSubmit. The end-URL handlers read it and then set it to
     * true, so it records whether an earlier end-URL result was already handled.
     */
    private boolean endurlreached=false;

}
