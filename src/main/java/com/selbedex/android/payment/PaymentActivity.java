/*
 * Runs the checkout payment screen. It reads the pending order from SharedPref, and the cart
 * totals, credit data and COD adjustments from the launching intent. It then renders the payment
 * options, any stored cards and a credits/charges panel. Choosing an option asks the server to
 * switch the cart's payment method, and the PaymentCallback response refreshes shared fields
 * through reload(). Pressing the button places the order through ShoppingCartUtil, and the
 * place-order response then opens the card, wallet or net-banking flow, or finishes for COD or a
 * zero-value cart. Gateway flows return through onActivityResult, which triggers a background
 * status query, and the outcome ends this activity with a result intent.
 */
package com.selbedex.android.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.DortarixBrowserActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.CreditCardFragment;
import com.selbedex.android.fragment.CreditCardFragmentNew;
import com.selbedex.android.fragment.ReviewOrderFragment;
import com.selbedex.android.fragment.WalletsFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.FormValidator;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.ShoppingCartUtil;
import com.selbedex.android.util.SnackBar;
import com.selbedex.android.util.TypefaceHelper;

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
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the view click listener and an HTTP callback. Most server traffic goes through
 * the inner PaymentCallback, whose branches call back into reload() and the payment starters here,
 * so the fields below are shared state mutated from both UI events and responses.
 */
@EvdezoInclude
public class PaymentActivity extends AppCompatActivity implements View.OnClickListener, CallbackWrapperStack.CallbackWrapper {
	/**
	 * Used as the analytics category for every trackEvent and trackScreen call in this class.
	 */
	public static final String SCREEN_NAME = "Payment";
	private static boolean onlinePaymentSelected;
	/**
	 * Static, so the value outlives a single activity instance; neither onCreate nor onStart
	 * resets it, and onStart, reload and the callbacks branch on whatever value it last held.
	 */
	private static int selectedPaymentMode = -1; // 0 card, 1 wallet, 2 net banking,
													// 3 COD, -1 stored card
	private JSONObject reloadedJson;
	/**
	 * Credits already applied on the server, copied from vcash_data in reload(); it stays 0 until
	 * the first reload.
	 */
	private int vcashAppliedInOrder;
	/**
	 * Starts from the intent extra, may be reduced by COD extras in onStart, and is overwritten by
	 * the parsed grand_total text of each PaymentCallback response.
	 */
	private int grandTotal;
	private int totalSaveAdj;
	/**
	 * Toggled inside computeVcashToApply for COD mode and cleared by changePaymentMethod; it makes
	 * repeated computeVcashToApply calls return different display amounts.
	 */
	private boolean codCreditsApplied;
	/**
	 * The three dialogs are dismissed by different callbacks: place order by the place-order
	 * branch or onError, vcash by the reload branch, and payment method by the fetch branch or
	 * PaymentCallback.onError.
	 */
	ProgressDialog placeOrderDialog;
	ProgressDialog vcashDialog;
	ProgressDialog paymentMethodDialog;
	private JSONObject vcashData;
	private JSONObject selectedAddress;
	private int cartTotalResult;
	private int cartTotal;
	private int totalSave;
	/**
	 * The current COD charge lines, each carrying a value_amount string; it is replaced by every
	 * reload() and never left null there.
	 */
	private JSONArray codAdjustments;
	/**
	 * Starts as the same array object as codAdjustments and is drawn only when the current list is
	 * empty and no credits are applied.
	 */
	private JSONArray prevCodAdjustments;
	private JSONArray nonCodAdjustments;
	/**
	 * The integer sum of value_amount across the COD adjustments, recomputed in
	 * computeTotalCodExtras and redrawExtraChargesView.
	 */
	private int totalCodExtras;
	private int availableVcash;
	private String orderId;
	private String orderAmount;
	private String orderJsonStr;
	private boolean dialogOpen;
	private boolean storedCardPayEnabled;
	/**
	 * The amount sent by payFromVcash(false); it is written only as a side effect of
	 * computeVcashToApply.
	 */
	private int vcashAmount;
	/**
	 * The sum of all non-COD adjustment values. It is zeroed only when that list is non-empty or
	 * when reload runs in COD mode.
	 */
	private int nonCodExtras;
	private int finalCartValue;
	/**
	 * Request codes for startActivityForResult; onActivityResult treats all three the same way.
	 */
	public final int CARD_PAYMENT_OTP_AUTHENTICATION = 2001;
	public final int WALLET = 2003;
	public final int NET_BANKING = 2002;
	/**
	 * It stays false in this class and is passed as-is to ShoppingCartUtil.placeOrderNewCart.
	 */
	boolean placeOrderFlag = false;
	/**
	 * When non-null, back presses are forwarded to it and each payment outcome removes it from the
	 * fragment manager.
	 */
	DortarixBrowserFragment browserFragment = null;
	/**
	 * Latched true by setFinalCartValue(0); payNow then skips mode dispatch and the place-order
	 * response finishes directly.
	 */
	private boolean zeroCartValue = false;

	public int getFinalCartValue() {
		return finalCartValue;
	}

	/**
	 * Besides storing the value, a zero total relabels the button and sets zeroCartValue. A later
	 * non-zero value leaves the flag true; for example, 0 followed by 450 still places the order
	 * without payment.
	 */
	public void setFinalCartValue(int finalCartValue) {
		this.finalCartValue = finalCartValue;
		if(finalCartValue == 0) {
			AQuery aq = new AQuery(this);
			aq.id(R.id.cart_view_summary_and_controls_place_order).text(
					"PLACE ORDER");
			zeroCartValue = true;
		}
	}

	public void OnlinePaymentActivity() {
		// Intentionally empty.
	}

	/**
	 * The launching intent must carry extras, because getExtras() is dereferenced directly;
	 * vCashJson, selectedAddress and codAdjustments are parsed here and feed every later redraw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		setContentView(R.layout.activity_payment);
		// AppConfig defaults this flag to "true", so the COD option stays hidden unless the config
		// explicitly sets another value.
		if (AppConfig.getInstance().get("disable_cod_option_in_cart", "true").equals("true"))
			((LinearLayout) findViewById(R.id.cod_container)).setVisibility(View.GONE);
		FrameLayout fm = (FrameLayout) findViewById(R.id.activity_payment);
		TypefaceHelper.getInstance().setTypeface(fm, "mon-reg.otf");
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		final Intent data = getIntent();
		final Bundle bundle = data.getExtras();
		Log.d("PayTrace", "Payment-order" +  SharedPref.getInstance().getPref("order"));
		orderId = SharedPref.getInstance().getPrefString("order");
		orderAmount = SharedPref.getInstance().getPrefString("order_amount");
		orderJsonStr = SharedPref.getInstance().getPrefString("order_json_str");
		Log.d("Card", "jsonStr" + orderJsonStr);
		String vCashJson = bundle.getString("vCashJson");
		Log.d("Credits", "vCashString-onCreate: " + vCashJson);
		String shippingAddress = bundle.getString("selectedAddress");
		String codString = bundle.getString("codAdjustments");
		cartTotal = bundle.getInt("cartTotal");
		grandTotal = bundle.getInt("grandTotal");
		totalSaveAdj = bundle.getInt("totalSaveAdj");
		Log.d("CODPAY", "Payment-Act:totalSaveAdj " + totalSaveAdj);
		Log.d("Credits", "OnCreate:CartTotal:  " + cartTotal);
		String totalSaveStr = SharedPref.getInstance().getPrefString("order_totalSave");
		// A missing preference is treated as zero savings; any non-numeric stored value throws
		// NumberFormatException.
		totalSave = Integer.parseInt(totalSaveStr == null ? "0" : SharedPref.getInstance().getPrefString("order_totalSave"));
		// Seeds the displayed total with the cart total, so a zero cart latches zeroCartValue
		// before any server response arrives.
		setFinalCartValue(cartTotal);
		try {
			vcashData = JSONObjectInstrumentation.init(vCashJson);
			selectedAddress = JSONObjectInstrumentation.init(shippingAddress);
			codAdjustments = JSONArrayInstrumentation.init(codString);
			// This aliases the same JSONArray instance; prevCodAdjustments diverges only when
			// reload() assigns a new codAdjustments.
			prevCodAdjustments = codAdjustments;
			Log.d("PayTrace", "onCreate-codAdjustments:" + codAdjustments.toString());
			// available_vcash is read only when the credit JSON parsed; the later redraw relies on
			// vcashData being non-null.
			if (vcashData != null)
				availableVcash = vcashData.optInt("available_vcash");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-reads the order preferences when any of them was null at creation, for example when
		// the place-order flow stored them later.
		if (!(orderAmount != null && orderAmount != null && orderJsonStr != null)) {
			orderId = SharedPref.getInstance().getPrefString("order");
			orderAmount = SharedPref.getInstance().getPrefString("order_amount");
			orderJsonStr = SharedPref.getInstance().getPrefString("order_json_str");
		}

		AQuery aq = new AQuery(this);
		aq.id(R.id.cart_view_summary_save).gone();
		Log.d("Credits", "onStart:getFinalCartValue:  " + getFinalCartValue());
		aq.id(R.id.cart_view_summary_cart_value_value).text("Rs. " + DisplayUtils.getFormattedCount(getFinalCartValue()));
		// Shows savings plus the adjustment only when the adjustment is positive. For example,
		// totalSave 50 and totalSaveAdj 20 display Rs. 70, while totalSaveAdj -10 displays Rs. 50.
		// With totalSave 0 and adjustment 30, the sum test passes and Rs. 30 is shown.
		if (((totalSave > 0) || ((totalSave + totalSaveAdj) > 0)) && (vcashAppliedInOrder > 0)) {
			if (totalSaveAdj > 0)
				aq.id(R.id.cart_view_summary_save_value).text("Rs. " + DisplayUtils.getFormattedCount((totalSave + totalSaveAdj)));
			else
				aq.id(R.id.cart_view_summary_save_value).text("Rs. " + DisplayUtils.getFormattedCount(totalSave));
		} else if (((totalSave > 0) || ((totalSave + totalSaveAdj) > 0)) && (vcashAppliedInOrder == 0)) {
			if (totalSaveAdj > 0)
				aq.id(R.id.cart_view_summary_save_value).text("Rs. " + DisplayUtils.getFormattedCount((totalSave + totalSaveAdj)));
			else
				aq.id(R.id.cart_view_summary_save_value).text("Rs. " + DisplayUtils.getFormattedCount(totalSave));

		} else
			aq.id(R.id.cart_view_summary_save).gone();
		// This must run before the grandTotal check below, which subtracts totalCodExtras.
		computeTotalCodExtras();

		findViewById(R.id.cart_view_summary_and_controls_place_order).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payNow();
			}
		});
		// Taps on these containers reach onClick and then onPaymentOptionSelected.
		aq.id(R.id.credit_card_container).clicked(this);
		aq.id(R.id.net_banking_container).clicked(this);
		aq.id(R.id.wallet_container).clicked(this);
		aq.id(R.id.cod_container).clicked(this);

		// Stored cards come from the order JSON saved in preferences; parse errors are logged and
		// no cards are shown.
		JSONArray storedCards = null;
		try {
			if (orderJsonStr != null) {
				JSONObject obj = JSONObjectInstrumentation.init(orderJsonStr);
				storedCards = obj.optJSONArray("stored_cards");
			}
			if (storedCards != null && storedCards.length() > 0) {
				renderStoredCards(storedCards);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The first draw always includes COD charges and credit rows; later redraws come from
		// reload().
		redrawExtraChargesView(true, true);

		onlinePaymentSelected = false;
		// This runs after renderStoredCards and setFinalCartValue, so it replaces the PROCEED TO
		// PAYMENT label that stored cards set.
		aq.id(R.id.cart_view_summary_and_controls_place_order).text("PLACE ORDER");

		// Removes COD charges from the total when COD isn't the mode. With cartTotal 1000, extras
		// 40 and grandTotal 1040, the result is 1000. On the next onStart, 1000 < 1040 blocks a
		// second subtraction.
		if ((selectedPaymentMode != 3) && (grandTotal >= (cartTotal + totalCodExtras)))
			grandTotal -= totalCodExtras;
		View subTotalLayout = findViewById(R.id.cart_view_total_and_place);
		AQuery pinCodeSubTotal = new AQuery(subTotalLayout);
		pinCodeSubTotal.id(R.id.cart_view_pincode_container).gone();

	}


	/**
	 * Sums value_amount over the COD lines, for example "30" and " 10 " give 40. An empty array
	 * leaves the previous total untouched, and a non-integer value throws NumberFormatException.
	 */
	private void computeTotalCodExtras() {
		if (codAdjustments.length() > 0) {
			totalCodExtras = 0;
			for (int i = 0; i < codAdjustments.length(); i++) {
				String cod = codAdjustments.optJSONObject(i).optString("value_amount");
				int temp = totalCodExtras;
				totalCodExtras = temp + Integer.parseInt(cod.trim());
			}
		}
	}

	/**
	 * Fills the credits row using the display amount from computeVcashToApply. The row shows
	 * either an apply offer, an applied state with a remove link, or nothing when credits can't be
	 * offered and none are applied.
	 */
	private void renderCreditsView(View creditsView, int creditsAmount) {
		final boolean showVcashForm = vcashData.optBoolean("show_vcash_form");
		final int vcashAlreadyApplied = vcashData.optInt("vcash_already_applied_in_order");
		final AQuery aq = new AQuery(creditsView);
		if (reloadedJson != null) {
			reloadedJson.optString("vcash_result");
			Log.d("Credits", "renderCreditsView-reloadedJson: " + reloadedJson);
		}
		Log.d("Credits", "inside renderCreditsView-showVcashForm-amount: " + showVcashForm + " " + creditsAmount);
		if (showVcashForm && (creditsAmount > 0)) {
			Log.d("Credits", "inside (showVcashForm && (amount > 0)");
			aq.visible();
			// The wording depends on whether credits would cover the order. With grandTotal 1000,
			// an amount of 200 in a prepaid mode gets the plain apply text, while 1000, or any
			// amount in COD mode, gets the covers-the-order text.
			if ((selectedPaymentMode != 3) && (creditsAmount < this.grandTotal))
				aq.id(R.id.review_order_coupon_text).text(Html.fromHtml("Apply <b>Rs." + creditsAmount + "</b> Kestrel Credits."));
			else
				aq.id(R.id.review_order_coupon_text).text(Html.fromHtml("Apply <b>Rs." + creditsAmount + "</b> Kestrel Credits and get this order."));

			// Tapping the row calls payFromVcash(false), which sends vcashAmount.
			aq.id(R.id.enable_selbedex_credits_container).clicked(this);
			ImageView imageCredits;
			imageCredits = aq.id(R.id.enable_credits_option).getImageView();
			if (vcashAlreadyApplied == 0) {
				ImageUtil.loadImage(imageCredits, R.drawable.grey_tick);
				aq.id(R.id.credits_message).gone();
				aq.clickable(false);
			} else {
				ImageUtil.loadImage(imageCredits, R.drawable.quiz_selected_tick);
				aq.id(R.id.enable_selbedex_credits_container).clickable(false);
				aq.id(R.id.credits_message).text(Html.fromHtml("<u>REMOVE CREDITS</u>"));
				aq.id(R.id.credits_message).clicked(this);
				aq.id(R.id.review_order_coupon_text).text(Html.fromHtml("Kestrel Credits <b>Rs." + vcashAlreadyApplied + "</b> applied"));
			}

		} else {
			// Shown when the form flag is off but credits were applied earlier, except in COD
			// mode, where the row is hidden.
			if ((vcashAlreadyApplied != 0) && (selectedPaymentMode != 3)) {
				ImageUtil.loadImage(aq.id(R.id.enable_credits_option).getImageView(), R.drawable.quiz_selected_tick);
				aq.id(R.id.enable_selbedex_credits_container).clickable(false);
				aq.id(R.id.credits_message).text(Html.fromHtml("<u>Remove Credits</u>"));
				aq.id(R.id.credits_message).clicked(this);
				aq.id(R.id.review_order_coupon_text).text(Html.fromHtml("Kestrel Credits <b>Rs." + vcashAlreadyApplied + "</b> already applied"));
			} else {
				aq.gone();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}


	/**
	 * Builds one row per non-expired card, tags it with the card token and inserts it at index 0.
	 * Walking the array backwards keeps array order at the top, so cards [A, B(expired), C] render
	 * as A, C above the other options.
	 */
	private void renderStoredCards(JSONArray storedCards) {
		int realCardsCount = 0;
		ViewGroup paymentOptions = (ViewGroup) findViewById(R.id.payment_methods);
		JSONObject card;
		View storedCardView;
		AQuery aq = new AQuery(this);
		Log.d("Card", "renderStoredCards-number of cards:" + storedCards.length());
		for (int i = storedCards.length() - 1; i >= 0; i--) {
			try {
				card = storedCards.getJSONObject(i);
				if(card.optBoolean("expired")) {
					continue;
				}
				storedCardView = getLayoutInflater().inflate(R.layout.partial_stored_card_entry_new, paymentOptions, false);
				AQuery view = new AQuery(storedCardView);
				view.id(R.id.stored_card_number).text(card.optString("card_number"));
				String issuingBankName = card.optString("card_issuer");
				String cardType = card.optString("card_type");
				String cardBrand = card.optString("card_brand");
				// The description is blank when no issuer is given; issuer ABC with type DEBIT
				// reads "ABC DEBIT CARD".
				String storedCardDescription = (issuingBankName != null && issuingBankName.trim().length() > 0) ? issuingBankName + " " + cardType + " CARD" : "";
				view.id(R.id.stored_card_name).text(storedCardDescription);
				ImageView deletedCardImage = view.id(R.id.stored_card_image).getImageView();
				deletedCardImage.setImageResource(getCardIcon(cardBrand));
				// startStoredCardPayment later reads this tag as the card token.
				storedCardView.setTag(card.optString("card_token"));
				paymentOptions.addView(storedCardView, 0);
				realCardsCount++;
				// Pre-selects the first card in array order, but only when that card isn't
				// expired, because expired entries skip this line.
				if (i == 0) {
					view.id(R.id.payment_method_stored_card).checked(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The button label set here is replaced later in onStart.
		if (realCardsCount > 0) {
			aq.id(R.id.other_options_message).visible();
			aq.id(R.id.online_payment_option_message).gone();
			aq.id(R.id.cart_view_summary_and_controls_place_order).text("PROCEED TO PAYMENT");
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"Stored Card Found", orderId);
		}
	}

	/**
	 * Matches case-insensitively by substring and takes the first hit in the order visa,
	 * mastercard, maestro, amex; "VISA_DEBIT" gets the visa icon, and blank or unknown brands get
	 * the default.
	 */
	private int getCardIcon(String cardBrand) {
		int imageId = R.drawable.card_default;
		if (cardBrand != null && cardBrand.trim().length() > 0) {
			if (cardBrand.toLowerCase().contains("visa"))
				imageId = R.drawable.card_visa;
			else if (cardBrand.toLowerCase().contains("mastercard"))
				imageId = R.drawable.card_mastercard;
			else if (cardBrand.toLowerCase().contains("maestro"))
				imageId = R.drawable.card_maestro;
			else if (cardBrand.toLowerCase().contains("amex"))
				imageId = R.drawable.card_amex;
		}
		return imageId;
	}

	/**
	 * Requires a checked radio among the main options; each child of that container must be a
	 * ViewGroup whose child at index 1 is a RadioButton. Every mode ends in placeOrderNewCart, and
	 * the PaymentCallback place-order branch then picks the follow-up flow from
	 * selectedPaymentMode.
	 */
	private void payNow() {
		ViewGroup radioContainer = (ViewGroup) findViewById(R.id.payment_methods_container);
		boolean selected = false;
		For:
		for (int i = 0; i < radioContainer.getChildCount(); i++) {
			ViewGroup v = (ViewGroup) radioContainer.getChildAt(i);
			Log.d("PayTrace", "Inside setPaymentOptionsClick :ViewGroup-id" +  v.getId());
			RadioButton rb = (RadioButton) v.getChildAt(1);
			if (rb.isChecked()) {
				selected = true;
				break For;
			}
		}
		if (!selected) {
			Toast.makeText(this, "Please select a Payment Method", Toast.LENGTH_SHORT).show();
			return;
		}
		// A zero-value cart bypasses mode handling; the callback's zeroCartValue branch finishes
		// the activity.
		if(zeroCartValue)
		{
			placeOrderNewCart(selectedAddress);
			return;
		}

		if (selectedPaymentMode == 0) {
			placeOrderNewCart(selectedAddress);
		} else if(selectedPaymentMode == 2){
			placeOrderNewCart(selectedAddress);
		} else if(selectedPaymentMode == 3){
			startCodPayment();
		}else if (selectedPaymentMode == 1) {
			placeOrderNewCart(selectedAddress);
		}else {
			storedCardPayEnabled = true;
			placeOrderNewCart(selectedAddress);
		}
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "PAY NOW Click", orderId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CARD_PAYMENT_OTP_AUTHENTICATION:
			case NET_BANKING:
			case WALLET:
				if (resultCode == RESULT_OK) {
					handleCardPaymentResponse();
				}
				break;
		}
	}

	/**
	 * The row must pass FormValidator, whose rules apply to the CVV field shown in it; the token
	 * comes from the tag set in renderStoredCards.
	 */
	private void startStoredCardPayment(View selectedCard) {
		if (FormValidator.validateForm(selectedCard)) {
			Log.d("Card", "Stored-Card-Payment-startStoredCardPayment");
			String cardToken = selectedCard.getTag().toString();
			String cvv = ((EditText) selectedCard.findViewById(R.id.stored_card_cvv_code)).getText().toString();

			HashMap<String, String> cardMap = new HashMap<String, String>();
			cardMap.put("card_token", cardToken);
			cardMap.put("cvv_code", cvv);
			cardMap.put("stored_card", "true");
			startCardPayment(cardMap);
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"Stored card payment start", orderId);
		}
	}

	/**
	 * The form is built by plain concatenation, so walletName is sent exactly as given; the
	 * browser activity receives the body and URL, and its result returns under WALLET.
	 */
	public void startWalletPayment(String walletName) {
		Log.d("Wallet", "startWalletPayment");
		String postData = "order_id=" + orderId;
		postData += "&redirect_after_payment=true";
		postData += "&merchant_id=YOUR_MERCHANT_ID";
		postData += "&payment_method_type=WALLET";
		postData += "&payment_method=" + walletName;

		Bundle bundle = new Bundle();
		bundle.putString("postData", postData);
		bundle.putString("url", "https://api.dortarix.in/txns");

		//sending event
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Wallet payment start", orderId);
		Intent intent = new Intent(this, DortarixBrowserActivity.class);

		bundle.putSerializable("paylaterParams", getPaylaterParams());
		intent.putExtras(bundle);
		startActivityForResult(intent, WALLET);
	}

	/**
	 * Every path needs cvv_code. Stored cards send card_token, and new cards send number,
	 * expiry_year, expiry_month, save_card and name; a missing key adds the text null. remove()
	 * also deletes the stored_card entry from the caller's map.
	 */
	public void startCardPayment(HashMap<String, String> cardDetails) {
		Log.d("Card", "startCardPayment");
		String postData = "order_id=" + orderId;
		postData += "&redirect_after_payment=true";
		postData += "&merchant_id=YOUR_MERCHANT_ID";
		postData += "&payment_method_type=CARD";
		postData += "&card_security_code=" + cardDetails.get("cvv_code");
		if ("true".equals(cardDetails.remove("stored_card"))) {
			postData += "&card_token=" + cardDetails.get("card_token");
		} else {
			postData += "&card_number=" + cardDetails.get("number");
			postData += "&card_exp_year=" + cardDetails.get("expiry_year");
			postData += "&card_exp_month=" + cardDetails.get("expiry_month");
			postData += "&save_to_locker=" + cardDetails.get("save_card");
			postData += "&name_on_card=" + cardDetails.get("name");

		}

		Bundle bundle = new Bundle();
		bundle.putString("postData", postData);
		//sending event
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Card payment start", orderId);
		Intent intent = new Intent(this, DortarixBrowserActivity.class);
		bundle.putString("url", "https://api.dortarix.in/txns");

		bundle.putSerializable("paylaterParams", getPaylaterParams());
		intent.putExtras(bundle);
		startActivityForResult(intent, CARD_PAYMENT_OTP_AUTHENTICATION);
	}

	/**
	 * bankCode comes from the net-banking dialog; the result returns under NET_BANKING and flows
	 * into handleCardPaymentResponse.
	 */
	private void startNetBankingPayment(String bankCode) {
		Intent intent = new Intent(this, DortarixBrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("postData", "merchant_id=YOUR_MERCHANT_ID&client_id=YOUR_CLIENT_ID&payment_method_type=NB&redirect_after_payment=true&order_id=" + orderId + "&payment_method=" + bankCode);
		bundle.putString("url", "https://api.dortarix.in/txns");

		bundle.putSerializable("paylaterParams", getPaylaterParams());
		intent.putExtras(bundle);
		startActivityForResult(intent, NET_BANKING);
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Net Banking Start", orderId);
	}

	/**
	 * Routes by the radio's tag, compared case-insensitively. The analytics event fires for any
	 * tagged radio, even one with an unmatched tag; stored-card rows are recognised by container
	 * id instead.
	 */
	public void selectPaymentMethod(View view) {
		if (view instanceof RadioButton && view.getTag() != null) {
			if (view.getTag().toString().equalsIgnoreCase("credit_card")) {
				Log.d("CardTrace", "inside credit card");
				CreditCardFragment ccf = new CreditCardFragment();
				DisplayUtils.showFragment(this, ccf, "credit_card");
			} else if (view.getTag().toString().equalsIgnoreCase("wallet")) {
				WalletsFragment wf = new WalletsFragment();
				DisplayUtils.showFragment(this, wf, "wallets");
			} else if (view.getTag().toString().equalsIgnoreCase("internet_banking")) {
				showNetBankingDialog();
			} else if (view.getTag().toString().equalsIgnoreCase("cod")) {
				startCodPayment();
			}
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Payment Method Selected", view.getTag().toString());

		} else if (view.getId() == R.id.stored_card_container) {
			selectStoredCard(view);
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Payment Method Selected", "stored_card");
		}
	}

	/**
	 * COD uses the same order submission as the other modes; the callback finishes with
	 * payment_type cod because selectedPaymentMode is 3.
	 */
	public void startCodPayment() {
		Log.d("CODPAY", "startCodPayment");
		placeOrderNewCart(selectedAddress);
	}

	/**
	 * Asks the server to switch the cart's payment method, for example
	 * shopping_cart/123/change_payment_method.json?payment_method=cod&zip=560001. The zip comes
	 * from the selected address when present, otherwise from the pincode preference. The response
	 * goes to the fetchVcash branch of PaymentCallback.
	 */
	private void changePaymentMethod(String method) {
		Log.d("PayCheck", "changePaymentMethod-called");
		if (codCreditsApplied) {
			codCreditsApplied = false;
		}
		Log.d("PayCheck", "changePaymentMethod-codCreditsApplied: " + codCreditsApplied);
		paymentMethodDialog = ProgressDialog.show(this, "", "Changing payment method..", true, true);
		String checkOutApiUrl = "shopping_cart/" + SharedPref.getInstance().getPrefString("order") + "/change_payment_method.json?payment_method=" + method;
		String pincode;
		if (selectedAddress != null && selectedAddress.has("zipcode")) {
			pincode = selectedAddress.optString("zipcode");
			checkOutApiUrl += ("&zip=" + pincode);
		} else {
			pincode = SharedPref.getInstance().getPrefString("pincode");
			if (pincode != null)
				checkOutApiUrl += ("&zip=" + pincode);
		}
		Log.e("Payment", "pincode set to: " + pincode);
		PaymentCallback cb = new PaymentCallback(false, true);
		HttpClientHelper.getInstance().request(1, checkOutApiUrl, null, null, cb);
		// The method is saved before any response arrives, and ensurePayuRedirect reads this
		// value.
		SharedPref.getInstance().setPref("payment", method);
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	public void codSelected() {
		changePaymentMethod("cod");
	}

	// Returns the credits amount to show; the amount to apply is kept in vcashAmount.
	private int computeVcashToApply() {
		int vcashApp = 0;
		int vcashToApply = 0;
		// COD example: grandTotal 500, available 600, none applied, flag false and extras 40 give
		// display 460, apply 500 and flag true. The next call displays 500. If available is below
		// grandTotal, both amounts are 0.
		if (selectedPaymentMode == 3) {// COD selected
			vcashApp = vcashData.optInt("vcash_already_applied_in_order");
			if (grandTotal > 0) {
				if ((availableVcash >= grandTotal) && (vcashAppliedInOrder <= 0)) {
					vcashApp = grandTotal;
					vcashToApply = grandTotal;
					if (codCreditsApplied) {
					} else {
						vcashApp = grandTotal - totalCodExtras;
						codCreditsApplied = true;
					}
				} else if ((availableVcash >= grandTotal) && (vcashAppliedInOrder > 0)) {
					vcashApp = vcashAppliedInOrder;
					if (codCreditsApplied) {
						vcashApp = vcashAppliedInOrder;
						codCreditsApplied = false;
					} else {
						vcashApp = vcashAppliedInOrder;
					}
					vcashToApply = vcashApp;
				} else {
					vcashApp = 0;
				}
			} else {
				// A non-positive grandTotal in COD mode echoes the server's already-applied amount
				// for both values.
				vcashToApply = vcashApp;
			}

		} else {
			// Prepaid modes apply the smaller of available credits and grandTotal; available 300
			// against 1000 gives 300 for both.
			if (availableVcash >= grandTotal) {
				vcashApp = grandTotal;
			} else {
				vcashApp = availableVcash;
			}
			vcashToApply = vcashApp;
		}
		vcashAmount = vcashToApply;
		return vcashApp;
	}

	/**
	 * Rebuilds the credits container from empty on each call, in this order: the credits row, COD
	 * charges (when enableCodPay), credit adjustment rows (when enableCredits), and a COD info
	 * message. The credits row is filled last, after totalCodExtras and grandTotal-based amounts
	 * are settled.
	 */
	private void redrawExtraChargesView(boolean enableCodPay, boolean enableCredits) {
		ViewGroup creditsContainer = (ViewGroup) findViewById(R.id.credits_adjustments_container);
		creditsContainer.removeAllViews();
		View creditsView = getLayoutInflater().inflate(R.layout.partial_enable_credits_apply, creditsContainer, false);
		creditsContainer.addView(creditsView);
		int vCashAlreadyApplied = vcashData.optInt("vcash_already_applied_in_order");
		Log.d("PayCheck", "redrawExtraChargesView- codEnabled:" + enableCodPay + " vCashAlreadyAppliedtry:" + vCashAlreadyApplied + " codAdjustments:" + codAdjustments.toString() + " prevCodAdjustments:" + prevCodAdjustments.toString());
		if (enableCodPay) {
			Log.d("Credits", "redrawExtraChargesView:codenabled" + enableCodPay);
			Log.d("Credits", "redrawExtraChargesView:codAdjustments" + codAdjustments.toString());
			// Current COD lines win. With three lines of "20", "10" and "10", the row reads "Total
			// COD charges for 3 items" with value 40.
			if ((codAdjustments.length() > 0)) {
				if (prevCodAdjustments == null) {
					prevCodAdjustments = codAdjustments;
				}
				String cod;
				totalCodExtras = 0;
				for (int i = 0; i < codAdjustments.length(); i++) {
					cod = codAdjustments.optJSONObject(i).optString("value_amount");
					int temp = totalCodExtras;
					totalCodExtras = temp + Integer.parseInt(cod.trim());
				}
				View view = getLayoutInflater().inflate(R.layout.partial_payment_view_cod_adjustments, creditsContainer, false);
				TextView cartViewAdjlabel = (TextView) view.findViewById(R.id.cart_view_adjustment_label);
				TextView cartViewAdjVal = (TextView) view.findViewById(R.id.cart_view_adjustment_value);
				TypefaceHelper.getInstance().setTypeface(cartViewAdjlabel, "mon-reg.otf");
				TypefaceHelper.getInstance().setTypeface(cartViewAdjVal, "mon-reg.otf");
				AQuery aq = new AQuery(view);
				if (codAdjustments.length() == 1) {
					aq.id(R.id.cart_view_adjustment_label).text("Total COD charges for " + codAdjustments.length() + " items");
				} else {
					aq.id(R.id.cart_view_adjustment_label).text("Total COD charges for " + codAdjustments.length() + " items");
				}
				aq.id(R.id.cart_view_adjustment_value).text(String.valueOf(totalCodExtras));
				creditsContainer.addView(view);
				// Show previous COD adjustments only if the user did not apply vcash.
			} else if (vCashAlreadyApplied <= 0) {
				if (prevCodAdjustments.length() > 0) {
					totalCodExtras = 0;
					for (int i = 0; i < prevCodAdjustments.length(); i++) {
						String cod = prevCodAdjustments.optJSONObject(i).optString("value_amount");
						int temp = totalCodExtras;
						totalCodExtras = temp + Integer.parseInt(cod.trim());
					}

					View view = getLayoutInflater().inflate(R.layout.partial_payment_view_cod_adjustments, creditsContainer, false);
					AQuery aq = new AQuery(view);
					aq.id(R.id.cart_view_adjustment_label).text("Total COD charges for " + prevCodAdjustments.length() + " items");
					aq.id(R.id.cart_view_adjustment_value).text(String.valueOf(totalCodExtras));
					creditsContainer.addView(view);
				}
			} else {
				totalCodExtras = 0;

			}
		}
		// Each non-COD line adds to nonCodExtras, for example "-100" and "20" give -80. A row is
		// drawn only for the one credit label matched by the string check, and only when its value
		// isn't "0".
		if (enableCredits) {
			if (nonCodAdjustments != null) {
				if (nonCodAdjustments.length() > 0) {
					nonCodExtras = 0;
					for (int i = 0; i < nonCodAdjustments.length(); i++) {
						JSONObject nonCodGrandObject = nonCodAdjustments.optJSONObject(i);

						View view = getLayoutInflater().inflate(R.layout.partial_payment_view_cod_adjustments, creditsContainer, false);
						AQuery aq = new AQuery(view);
						String nonCod = nonCodGrandObject.optString("value_amount");
						if (nonCodGrandObject.optString("label").equals("Selbedex Credit") && !nonCodGrandObject.optString("value_amount").equals("0")) {
							aq.id(R.id.cart_view_adjustment_label).text(nonCodGrandObject.optString("label"));
							aq.id(R.id.cart_view_adjustment_value).text(nonCod);
							creditsContainer.addView(view);
						}
						nonCodExtras += Integer.parseInt(nonCod.trim());
					}
				}
			} else if (vcashData.optInt("vcash_already_applied_in_order") > 0) {
				View view = getLayoutInflater().inflate(R.layout.partial_payment_view_cod_adjustments, creditsContainer, false);
				AQuery aq = new AQuery(view);
				String nonCod = String.valueOf(vcashData.optInt("vcash_already_applied_in_order") * (-1));
				aq.id(R.id.cart_view_adjustment_label).text("Kestrel Credit");
				aq.id(R.id.cart_view_adjustment_value).text(nonCod);
				creditsContainer.addView(view);
			}
		}
		// Calling computeVcashToApply here flips codCreditsApplied before the call at the end of
		// this method, so the credits row can see a different amount than this check did.
		if (selectedPaymentMode == 3) {
			if (vcashAppliedInOrder == 0) {
				if (availableVcash > 0) {
					int vcashAllowed = computeVcashToApply();
					// Zero means the available credits can't cover the COD total, so a hint tells
					// the user to pick a prepaid option.
					if (vcashAllowed == 0) {
						View view = getLayoutInflater().inflate(R.layout.partial_payment_info_message, creditsContainer, false);
						AQuery aq = new AQuery(view);
						aq.visible();
						aq.id(R.id.info_message_credits).text("You have Rs. " + (availableVcash)
								+ " credits. To use, " + "choose any of the prepaid options.");
						creditsContainer.addView(view);
					}
				}
			}
			Log.d("Credits", "cartTotalResult-" + cartTotalResult
					+ " totalCodExtras-" + totalCodExtras + " nonCodExtras-"
					+nonCodExtras);
		}
		// Also refreshes vcashAmount as a side effect, which sets the amount the next
		// payFromVcash(false) will send.
		renderCreditsView(creditsView, computeVcashToApply());
		TextView finalValueText = (TextView) findViewById(R.id.cart_view_summary_cart_value_value);
		finalValueText.setText("Rs. " + DisplayUtils.getFormattedCount(getFinalCartValue()));
	}

	/**
	 * Runs before any online option is chosen so the server-side method becomes the redirect
	 * method; it compares against the value changePaymentMethod last stored in preferences.
	 */
	private void ensurePayuRedirect() {
		final Object currentPaymentMethod = SharedPref.getInstance().getPref("payment");
		if (currentPaymentMethod != "payu_redirect") {
			changePaymentMethod("payu_redirect");
		}
	}

	/**
	 * Hides the CVV field on every stored-card row, then shows and focuses this
	 * card's field.
	 */
	private void selectStoredCard(View cardEntry) {
		final ViewGroup paymentOptions = (ViewGroup) findViewById(R.id.payment_methods);
		View v;
		int paymentOptionCount = paymentOptions.getChildCount();
		for (int i = 0; i < paymentOptionCount; i++) {
			v = paymentOptions.getChildAt(i);
			if (v.getId() == R.id.stored_card_container) {
				new AQuery(v).id(R.id.stored_card_cvv_code).gone();
			}
		}

		AQuery storedCard = new AQuery(cardEntry);
		storedCard.id(R.id.stored_card_cvv_code).visible();
		EditText cvvView = (EditText) cardEntry.findViewById(R.id.stored_card_cvv_code);
		if (cvvView != null) {
			cvvView.setFocusable(true);
			cvvView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(cvvView, 0);
		}
		// Unlike setPaymentStoredCard, this leaves other radios and selectedPaymentMode unchanged.
		storedCard.id(R.id.payment_method_stored_card).checked(true);
	}

	/**
	 * Builds the bank picker from AppConfig's net_banking_codes, falling back to the inline list.
	 * org.json accepts its single-quoted form. Each element is a single-key object mapping a label
	 * to a bank code. If parsing fails, no dialog is shown.
	 */
	private void showNetBankingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please select your bank");
		final String[] bankLabels;
		String banks = AppConfig.getInstance().get("net_banking_codes",
				"[{'AXIS Bank NetBanking':'NB_AXIS'},"
						+ "{'Bank of India':'NB_BOI'},{'Bank of Maharashtra':'NB_BOM'},{'Central Bank Of India':'NB_CBI'},"
						+ "{'Corporation Bank':'NB_CORP'},{'Development Credit Bank':'NB_DCB'},{'Federal Bank':'NB_FED'}"
						+ ",{'HDFC Bank':'NB_HDFC'},{'ICICI Netbanking':'NB_ICICI'},"
						+ "{'Industrial Development Bank of India':'NB_IDBI'},{'Indian Bank ':'NB_INDB'}"
						+ ",{'IndusInd Bank':'NB_INDUS'},{'Indian Overseas Bank':'NB_IOB'},"
						+ "{'Jammu and Kashmir Bank':'NB_JNK'},{'Karnataka Bank':'NB_KARN'},"
						+ "{'Karur Vysya':'NB_KVB'},{'State Bank of Bikaner and Jaipur':'NB_SBBJ'}"
						+ ",{'State Bank of Hyderabad':'NB_SBH'},{'State Bank of India':'NB_SBI'}"
						+ ",{'State Bank of Mysore':'NB_SBM'},{'State Bank of Travancore':'NB_SBT'}"
						+ ",{'South Indian Bank':'NB_SOIB'},{'Union Bank':'NB_UBI'},{'United Bank Of India':'NB_UNIB'}"
						+ ",{'Vijaya Bank':'NB_VJYB'},{'Yes Bank':'NB_YESB'},{'CityUnion':'NB_CUB'}"
						+ ",{'Canara Bank':'NB_CANR'},{'State Bank of Patiala':'NB_SBP'}"
						+ ",{'Deutsche bank Netbanking':'NB_DEUT'},{'Citi Bank NetBanking':'NB_CITI'}" + ",{'Kotak bank Netbanking':'NB_KOTAK'},"
						+ "{'Dhanlaxmi Netbanking':'NB_DLS'},{'ING Vysya Netbanking':'NB_ING'}]");
		try {
			JSONArray banksArray = JSONArrayInstrumentation.init(banks);
			final Map<String, String> codeMap = new HashMap<String, String>();
			bankLabels = new String[banksArray.length()];
			for (int i = 0; i < banksArray.length(); i++) {
				JSONObject obj = banksArray.getJSONObject(i);
				// Only the first key of each object is used. Duplicate labels keep the last code
				// in the map, so both entries start payment with that code.
				String str = (String) obj.keys().next();
				String label = (str).toString();
				codeMap.put(label, banksArray.getJSONObject(i).optString(label));
				bankLabels[i] = label;
			}
			builder.setItems(bankLabels, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog is dismissed before the browser activity launches, and the pick
					// is tracked with its code.
					final String selectedBankCode = codeMap.get(bankLabels[which]);
					GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Bank Picked", selectedBankCode);
					startNetBankingPayment(selectedBankCode);
				}

			});
			builder.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The status request runs off the main thread with orderId as params[0]; the result is handled
	 * on the main thread in onPostExecute.
	 */
	public void handleCardPaymentResponse() {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				HashMap<String, String> result = checkPaymentStatusFromDortarix(params[0]);
				String status = result.get("status");
				// A null status becomes FAILURE.
				return status == null ? "FAILURE" : status;
			}

			@Override
			protected void onPostExecute(String status) {
				paymentResponseReceived(status);
			}
		}.execute(orderId, null, null);
	}

	/**
	 * Acts on a status string: FAILURE or CANCELLED shows a retry alert, any status containing
	 * pending in any case shows the configured pending alert, and everything else finishes with
	 * RESULT_OK carrying the result and order number. Tracking runs only for names that exist in
	 * the enum.
	 */
	public void paymentResponseReceived(String result) {
		GodelTracker.PaymentStatus status = parsePaymentStatus(result);
		if (status != null) {
			GodelTracker.getInstance().trackPaymentStatus(orderId, GodelTracker.PaymentStatus.valueOf(result));
		}
		// The activity counts as gone if it is finishing or, on API 17 and above, already
		// destroyed; dialogs are skipped in that state.
		boolean isActivityDestroyed = true;
		if (!isFinishing()) {
			isActivityDestroyed = false;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (!isDestroyed() && !isActivityDestroyed) {
				isActivityDestroyed = false;
			} else {
				isActivityDestroyed = true;
			}
		}
		if (result.equals(GodelTracker.PaymentStatus.FAILURE.toString()) || result.equals(GodelTracker.PaymentStatus.CANCELLED.toString())) {
			Log.d("Payment", "handleCardPaymentResponse");
			if (!isActivityDestroyed) {
				DisplayUtils.showAlertDialog("Payment failed. Please try again", PaymentActivity.this);
			}
			removeBrowserFragment();
		} else if (result.toUpperCase().contains("PENDING")) {
			Log.d("Payment", "PaymentAct-paymentResponseReceived - status pending");
			if (!isActivityDestroyed) {
				DisplayUtils.showAlertDialog(AppConfig.getInstance().get("payment_pending_alert_title", "Awaiting Payment Confirmation"), AppConfig.getInstance().get("payment_pending_alert_message", "We did not receive payment confirmation from the bank. Your order will be processed once the payment is confirmed."), PaymentActivity.this);
			}
			removeBrowserFragment();
		} else {
			Log.d("Payment", "PaymentAct-paymentResponseReceived - status not pending-status: " + result);
			removeBrowserFragment();
			Intent i = new Intent();
			i.putExtra("result", result.toString());
			i.putExtra("order_number", orderId);
			i.putExtra("payment_type", "payu_redirect");
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		//sending event
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Payment Status", result.toString());
	}

	private void removeBrowserFragment() {
		if (browserFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(browserFragment).commit();
			browserFragment = null;
		}
	}

	/**
	 * Performs a blocking network POST, so callers must stay off the main thread. optString gives
	 * an empty string, not null, when status is absent. Any exception, including a parse failure,
	 * yields FAILURE.
	 */
	public HashMap<String, String> checkPaymentStatusFromDortarix(String orderId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("merchant_id", "YOUR_MERCHANT_ID");
		HashMap<String, String> status = new HashMap<String, String>();
		try {
			RestClient client = new RestClient();
			byte[] responseBytes = client.postData("https://api.dortarix.in/order/status", params);
			JSONObject response = JSONObjectInstrumentation.init(new String(responseBytes));
			String responseStatus = response.optString("status");
			status.put("status", responseStatus);

			//sending event
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Dortarix - " + (responseStatus == null ? "null" : responseStatus), orderId);
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAPIUtil.getInstance().logCaughtException(e);
			status.put("status", "FAILURE");
		}
		return status;
	}

	public String getAmount() {
		return orderAmount;
	}

	/**
	 * Exact, case-sensitive name match; null lets paymentResponseReceived skip valueOf, which
	 * would throw for an unknown name.
	 */
	private GodelTracker.PaymentStatus parsePaymentStatus(String result) {
		for (GodelTracker.PaymentStatus status : GodelTracker.PaymentStatus.values()) {
			if (status.toString().equals(result)) {
				return status;
			}
		}
		return null;
	}

	/**
	 * Walks the view tree depth-first and unchecks every RadioButton under container.
	 */
	private void clearRadioChecks(View container) {
		if (container instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) container;
			for (int i = 0; i < parent.getChildCount(); i++) {
				clearRadioChecks(parent.getChildAt(i));
			}
		} else if (container instanceof RadioButton) {
			((RadioButton) container).setChecked(false);
		}
	}

	@Override
	public void onBackPressed() {
		// The browser fragment is told about the back press before the activity's default handling
		// runs.
		if (browserFragment != null) {
			browserFragment.dortarixBackPressedHandler(true);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.credit_card_container:
			case R.id.wallet_container:
			case R.id.net_banking_container:
			case R.id.cod_container:
				onPaymentOptionSelected(view);
				break;
			case R.id.enable_selbedex_credits_container:
				payFromVcash(false);
				break;
			case R.id.credits_message:
				payFromVcash(true);
				break;
		}
	}

	/**
	 * Applying sends the vcashAmount computed by the last redraw, and removing sends 0; with 300
	 * and pincode 560001 the path is
	 * shopping_cart/pay_from_vcash.json?vcash_amount=300&zip=560001. The response reloads the cart
	 * through the reloadPending branch.
	 */
	private void payFromVcash(boolean removeCredits) {
		Log.d("Credits", "payFromVcash-CreditsApp: " + vcashAmount);
		String applyVcashUrl;
		if (removeCredits == false) {
			vcashDialog = ProgressDialog.show(this, "", "Applying Kestrel Credits", true, true);
			applyVcashUrl = "shopping_cart/pay_from_vcash.json?vcash_amount=" + vcashAmount;
		} else {
			vcashDialog = ProgressDialog.show(this, "", "Removing Kestrel Credits", true, true);
			applyVcashUrl = "shopping_cart/pay_from_vcash.json?vcash_amount=0";
		}
		String pincode = SharedPref.getInstance().getPrefString("pincode");
		if (pincode != null) {
			applyVcashUrl += ("&zip=" + pincode);
		}
		PaymentCallback callback = new PaymentCallback(true, false);
		Log.d("CreditsDialog", "applyVcashUrl:" + applyVcashUrl);
		HttpClientHelper.getInstance().postRequest(applyVcashUrl, null, callback);
	}

	/**
	 * Switches to a stored card. It unchecks every radio in the list, shows only this row's CVV
	 * and requests the redirect method. Mode -1 then makes payNow set storedCardPayEnabled.
	 */
	public void setPaymentStoredCard(View cardEntry) {
		View placeOrderContainer = findViewById(R.id.cart_view_summary_and_controls_place_order);
		AQuery placeOrderButton = new AQuery(placeOrderContainer);
		clearRadioChecks(findViewById(R.id.payment_methods));
		final ViewGroup paymentOptions = (ViewGroup) findViewById(R.id.payment_methods);
		View v;
		int paymentOptionCount = paymentOptions.getChildCount();
		for (int i = 0; i < paymentOptionCount; i++) {
			v = paymentOptions.getChildAt(i);
			if (v.getId() == R.id.stored_card_container) {
				new AQuery(v).id(R.id.stored_card_cvv_code).gone();
			}
		}

		final AQuery storedCard = new AQuery(cardEntry);
		Log.d("Card", "selectedCard-tag: " + cardEntry.getTag());
		storedCard.id(R.id.stored_card_cvv_code).visible();
		EditText cvvView = (EditText) cardEntry.findViewById(R.id.stored_card_cvv_code);
		if (cvvView != null) {
			cvvView.setFocusable(true);
			cvvView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(cvvView, 0);
		}
		ensurePayuRedirect();
		placeOrderButton.id(R.id.cart_view_summary_and_controls_place_order).text("PROCEED TO PAYMENT");
		storedCard.id(R.id.payment_method_stored_card).checked(true);
		selectedPaymentMode = -1;
	}

	/**
	 * Maps the container tag to a mode: cod 3, credit_card 0, wallet 1, and any other tag 2. Tags
	 * are compared case-sensitively and must be non-null. COD asks the server for cod, and the
	 * other modes request the redirect method.
	 */
	private void onPaymentOptionSelected(final View hit) {
		View placeOrderContainer = findViewById(R.id.cart_view_summary_and_controls_place_order);
		final AQuery placeOrderButton = new AQuery(placeOrderContainer);
		Log.d("PayTrace", "Inside setPaymentOptionsClick :view-id" + hit.getId());
		final ViewGroup p = (ViewGroup) findViewById(R.id.payment_methods);
		if (p != null && p.getChildCount() > 0) {
			AQuery q = new AQuery(p);
			q.id(R.id.payment_method_stored_card).checked(false);
		}
		Log.d("TAG", "LAST_PAYMENT_MODE_SELECTION :: " + selectedPaymentMode);
		if (hit.getTag().equals("cod")) {
			Log.d("PayTrace", "codSelected()");
			// The cod request is sent before selectedPaymentMode becomes 3 on the next line.
			codSelected();
			selectedPaymentMode = 3;
			onlinePaymentSelected = false;
			placeOrderButton.id(R.id.cart_view_summary_and_controls_place_order).text("PLACE ORDER");
		} else if (hit.getTag().equals("credit_card")) {
			Log.d("PayTrace", "codUnSelected()");
			ensurePayuRedirect();
			selectedPaymentMode = 0;
			onlinePaymentSelected = true;
			placeOrderButton.id(R.id.cart_view_summary_and_controls_place_order).text("PROCEED TO PAYMENT");
		}else if (hit.getTag().equals("wallet")) {
			ensurePayuRedirect();
			selectedPaymentMode = 1;
			onlinePaymentSelected = true;
			placeOrderButton.id(R.id.cart_view_summary_and_controls_place_order).text("PROCEED TO PAYMENT");
		} else {
			Log.d("PayTrace", "codUnSelected()");
			ensurePayuRedirect();
			selectedPaymentMode = 2;
			onlinePaymentSelected = false;
			placeOrderButton.id(R.id.cart_view_summary_and_controls_place_order).text("PROCEED TO PAYMENT");
		}
		// Clears stored-card radios, then checks only the main option whose container id matches
		// the tapped view.
		clearRadioChecks(findViewById(R.id.payment_methods));
		ViewGroup p1 = (ViewGroup) findViewById(R.id.payment_methods_container);
		for (int i = 0; i < p1.getChildCount(); i++) {
			ViewGroup v = (ViewGroup) p1.getChildAt(i);
			Log.d("PayTrace", "Inside setPaymentOptionsClick :ViewGroup-id" + v.getId());
			RadioButton rb = (RadioButton) v.getChildAt(1);
			if (v.getId() == hit.getId()) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
		}
	}

	/**
	 * Converts cart JSON into Item objects for the gateway. Missing text fields become "unknown",
	 * quantity defaults to 1, and price is set only when variant_price exists. Null input, or any
	 * failure in any entry, returns null instead of a partial list.
	 */
	public List<Item> getCartItems(JSONArray cartItems) {
		List<Item> items = null;
		if (cartItems != null) {
			try {
				items = new ArrayList<Item>();
				for (int i = 0; i < cartItems.length(); ++i) {
					JSONObject cartItem = cartItems.getJSONObject(i);
					Item item = new Item();
					item.setId(cartItem.optString("product_id", "unknown"));
					if (cartItem.has("variant_price")) {
						item.setPrice(cartItem.getDouble("variant_price"));
					}
					item.setDescription(cartItem.optString("title", "unknown"));
					item.setQuantity(cartItem.optDouble("quantity", 1));
					item.setCategory(cartItem.optString("category", "unknown"));
					items.add(item);
				}
			} catch (Exception e) {
				GoogleAPIUtil.getInstance().logCaughtException(e);
				items = null;
			}
		}
		return items;
	}

	/**
	 * Builds the order details passed with every gateway launch. An exception partway keeps the
	 * fields already set, because the params are returned anyway. The customer is set only when
	 * ship_address exists, and an address is added only when its address object exists.
	 */
	public DortarixLaterParams getPaylaterParams() {
		DortarixLaterParams params = new DortarixLaterParams();
		OrderDetails orderDetails = new OrderDetails();
		orderDetails.setMerchantTxnRef(orderId);
		params.setMerchantId("YOUR_MERCHANT_ID");
		params.setLogoUrl("file:///android_asset/app_icon.png");

		try {
			if (orderJsonStr != null) {
				JSONObject orderData = JSONObjectInstrumentation.init(orderJsonStr);
				if (orderData.has("cart_items")) {
					List<Item> items = getCartItems(orderData.getJSONArray("cart_items"));
					orderDetails.setItems(items);
				}

				if (orderData.has("ship_address")) {
					JSONObject shipAddress = orderData.getJSONObject("ship_address");
					List<Address> addresses = new ArrayList<Address>();
					Customer customer = new Customer();
					if (shipAddress.has("address")) {
						JSONObject address = shipAddress.getJSONObject("address");
						customer.setFirstName(address.optString("firstname"));
						customer.setLastName(address.optString("lastname"));
						customer.setMobileNumber(address.optString("phone"));
						Address newAddress = new Address();
						newAddress.setCity(address.optString("city", "unknown"));
						newAddress.setPincode(address.optString("zipcode", "unknown"));
						newAddress.setState(address.optString("state_name", "unknown"));
						addresses.add(newAddress);
					}
					orderDetails.setAddresses(addresses);
					params.setCustomer(customer);
				}

				if (orderData.has("grand_total_amount")) {
					orderDetails.setAmount(orderData.getDouble("grand_total_amount"));
				}
				orderDetails.setCurrency(orderData.optString("grand_total_currency", "unknown"));
			}
		} catch (Exception e) {
			GoogleAPIUtil.getInstance().logCaughtException(e);
		}
		Log.d("TAG", "Final Amount :" + orderDetails.getAmount());
		params.setOrderDetails(orderDetails);
		return params;
	}

	@Override
	public void onSucess(Request request, String jsonStr, int responseCode, Properties responseHeaders) {
		if (!isFinishing()) {
			try {
				reload(JSONObjectInstrumentation.init(jsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(Request request, String message, String jsonStr, int responseCode) {
		if (placeOrderDialog != null) {
			placeOrderDialog.dismiss();
		}
	}

	@Override
	public void onFailed(Request request, int statusCode) {
	}

	/**
	 * Applies a server cart response. The total text is split on whitespace and the second token
	 * is parsed after commas are removed, so "Rs. 1,250" gives 1250. The response must contain
	 * vcash_data, which is read without a null check. Savings show applied credits plus
	 * total_save, for example 100 + 50 shows Rs. 150.
	 */
	public void reload(JSONObject result) {
		AQuery aq = new AQuery(this);
		if (result != null) {
			Log.d("Credits", "Inside payAct-reload");
			reloadedJson = result;
			String totalValueString = result.optString("total").split("\\s++")[1];
			int total = cartTotalResult = Integer.parseInt(totalValueString.replaceAll(",", "").trim());
			int totalSaveValue = result.optInt("total_save");
			Log.d("Credits", "reload-totalValueString: " + totalValueString);
			aq.id(R.id.cart_view_summary_cart_value_value).text("Rs. " + DisplayUtils.getFormattedCount(total));
			vcashData = result.optJSONObject("vcash_data");
			Log.d("CODPAY", "vcashData: " + vcashData);
			availableVcash = vcashData.optInt("available_vcash");
			int vcashApplied = vcashData.optInt("vcash_already_applied_in_order");
			vcashAppliedInOrder = vcashApplied;
			if (vcashApplied > 0) {
				aq.id(R.id.cart_view_summary_save_value).text("Rs. " + DisplayUtils.getFormattedCount(vcashApplied + totalSaveValue));
			} else if (vcashApplied == 0) {
				aq.id(R.id.cart_view_summary_save_value).text("Rs. " + DisplayUtils.getFormattedCount(vcashApplied + totalSaveValue));
			}
			// A missing COD list becomes empty, so later length checks don't hit null.
			codAdjustments = result.optJSONArray("cod_adjustments");
			if (codAdjustments == null)
				codAdjustments = new JSONArray();
			Log.d("Credits", "reload-codAdjustments: " + codAdjustments.toString());
			nonCodAdjustments = result.optJSONArray("non_cod_adjustments");
			// A missing grand_total_amount reads as 0 and latches zeroCartValue.
			setFinalCartValue(result.optInt("grand_total_amount"));
		}
		// COD charges are redrawn only in COD mode; other modes draw credit rows alone.
		if (selectedPaymentMode == 3) {
			Log.d("Credits", "reload-enableCodPay: " + vcashData);
			nonCodExtras = 0;
			redrawExtraChargesView(true, true);
		} else {
			redrawExtraChargesView(false, true);
		}
	}

	@EvdezoInclude
	class PaymentCallback implements CallbackWrapperStack.CallbackWrapper {
		JSONObject response;
		private boolean reloadPending;
		private boolean fetchVcash;
		private boolean placeOrderCallback;

		public PaymentCallback(boolean applyCouponCallback, boolean enablePaymentCheck) {
			this.reloadPending = applyCouponCallback;
			this.fetchVcash = enablePaymentCheck;
			this.placeOrderCallback = false;
		}

		public PaymentCallback(boolean applyCouponCallback, boolean enablePaymentCheck, boolean enablePlaceOrder) {
			this.reloadPending = applyCouponCallback;
			this.fetchVcash = enablePaymentCheck;
			this.placeOrderCallback = enablePlaceOrder;
		}

		@Override
		public void onSucess(Request request, String jsonStr, int responseCode, Properties responseHeaders) {
			if (PaymentActivity.this == null || PaymentActivity.this.isFinishing()) {
				return;
			}
			JSONObject result = null;
			boolean isCod = false;
			if (jsonStr != null) {
				try {
					result = JSONObjectInstrumentation.init(jsonStr);
					// order_success defaults to true, so only an explicit false shows the blocking
					// snackbar, and only while the AppConfig flag (default true) is "true". The
					// early return stops every branch below.
					if (!result.optBoolean("order_success", true) && AppConfig.getInstance().get("uglyfix-101", "true").equals("true")) {
						if (placeOrderDialog != null) {
							placeOrderDialog.dismiss();
						}
						final HashMap hm = new HashMap();
						Snackbar snackbar = Snackbar.make(findViewById(R.id.payment_info_message), "some items can't be delivered to your location. Remove the items  and try again.", Snackbar.LENGTH_INDEFINITE).setAction("GO TO CART", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The action marks the review screen to close and finishes this
								// activity, tracking the click with mode prepaid.
								ReviewOrderFragment.isclose = true;
								HashMap hm = new HashMap();
								String l_mode = "prepaid";
								hm.put("action", "click");
								hm.put("mode", l_mode);
								CommonAnalyticsUtil.getInstance().trackEvent("GO_TO_CART", hm);
								PaymentActivity.this.finish();
							}
						});
						SnackBar.setActionTextColor(snackbar,PaymentActivity.this);
						SnackBar.setMessageTextSize(snackbar,PaymentActivity.this,10);
						snackbar.show();
						String lmode = "prepaid";
						hm.put("action", "shown");
						hm.put("mode", lmode);
						CommonAnalyticsUtil.getInstance().trackEvent("GO_TO_CART", hm);
						snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_bar_background));
						SnackBar.setMessageTextColor(snackbar,PaymentActivity.this);
						Button snackbarActionButton = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
						snackbarActionButton.setText("GO TO CART ");
						return;
					}
					String paymentStatus = result.optString("payment_method");
					isCod = paymentStatus.equalsIgnoreCase("cod");
					Log.d("CODPAY", "result: " + result);
					String grandtotal = result.optString("grand_total");
					Log.d("CODPAY", "result:after-first-amount: " + grandtotal);
					if (grandtotal != null && grandtotal.trim().length() > 0) {
						// grand_total is split on a single space, so "Rs. 1,040" gives 1040; the
						// value needs a second token to parse.
						String[] amountStringSplit = grandtotal.split(" ");
						String finalVal = amountStringSplit[1];
						grandTotal = Integer.parseInt(finalVal.replace(",", ""));
					}
					Log.d("CODPAY", "result:after");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Credits response: the dialog is dismissed, the cart is reloaded and the review
			// screen is told to reload with the same JSON. The flag is cleared so the instance
			// won't reload again.
			if (reloadPending) {
				try {
					if (vcashDialog != null && vcashDialog.isShowing())
						vcashDialog.dismiss();
					reload(JSONObjectInstrumentation.init(jsonStr));
					ReviewOrderFragment.setReloadOnChange(true, JSONObjectInstrumentation.init(jsonStr));
					reloadPending = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (this.fetchVcash) {
				try {
					response = JSONObjectInstrumentation.init(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The branch runs when the method dialog is showing or when an AppConfig flag
				// defaults to true. fetchVcash is cleared so the branch runs once, and reload()
				// overwrites the adjustments it just read from the same response.
				if ((paymentMethodDialog != null && paymentMethodDialog.isShowing()) || AppConfig.getInstance().get("cart_page_ugly_fix4", "true").equals("true")) {
					Log.d("CODPAY", "progressPayment is showing");
					paymentMethodDialog.dismiss();
					fetchVcash = false;
					try {
						JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
						nonCodAdjustments = jsonObject.optJSONArray("non_cod_adjustments");
						codAdjustments = jsonObject.optJSONArray("cod_adjustments");
						ReviewOrderFragment.setReloadOnChange(true, JSONObjectInstrumentation.init(jsonStr));
						Log.d("Credits", "nonCodAdjustments: " + nonCodAdjustments);
						Log.d("Credits", "codAdjustments: " + codAdjustments);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					reload(response);
					if (AppConfig.getInstance().get("cart_page_sync", "true").equals("true")) {
						// Uncheck the options when the server's payment method differs from the selection.
						if (((selectedPaymentMode == 3) && !isCod) || ((selectedPaymentMode != 3) && isCod)) {
							ViewGroup radioContainer = (ViewGroup) findViewById(R.id.payment_methods_container);
							for (int i = 0; i < radioContainer.getChildCount(); i++) {
								ViewGroup v = (ViewGroup) radioContainer.getChildAt(i);
								RadioButton rb = (RadioButton) v.getChildAt(1);
								rb.setChecked(false);
							}
						}
					}
				}
			} else if (placeOrderCallback) {
				Log.d("CODPAY", "PaymentCallbackListener-callback-placeOrder");
				Log.d("CheckCod", "Already stored order: " + SharedPref.getInstance().getPrefString("order"));
				Log.d("Card", "placeOrder-callback-jsonStr: " + jsonStr);
				try {
					response = JSONObjectInstrumentation.init(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (selectedPaymentMode != 3) {
					Log.d("CODPAY", "PaymentCallbackListener-callback-!enableCodPay");
					orderId = response.optString("order_number");
					Log.d("CheckCod", "Incoming order no. : " + orderId);
					orderAmount = response.optString("total");
				}
				// Stored-card payment starts with whichever stored-card row is checked. If none is
				// checked, no payment starts and the flag is already cleared.
				if (storedCardPayEnabled) {
					Log.d("CODPAY", "PaymentCallbackListener-callback-enableStoredCardPay");
					if (placeOrderDialog != null) {
						placeOrderDialog.dismiss();
					}
					storedCardPayEnabled = false;
					ViewGroup cardContainer = (ViewGroup) findViewById(R.id.payment_methods);
					int cardCount = cardContainer.getChildCount();
					for (int i = 0; i < cardCount; i++) {
						View v = cardContainer.getChildAt(i);
						if (v.getId() == R.id.stored_card_container) {
							if (new AQuery(v).id(R.id.payment_method_stored_card).isChecked()) {
								startStoredCardPayment(v);
							}
						}
					}
				} else {
					// Zero-value orders finish immediately. order_completed is true when
					// order_success is a non-empty string; optString gives an empty string when
					// the field is absent.
					if (zeroCartValue) {
						Log.d("CODPAY", "PaymentCallbackListener-callback-enableDirectPlace");
						if (placeOrderDialog != null) {
							placeOrderDialog.dismiss();
						}
						boolean orderComplete = false;
						if (result != null && result.optString("order_success") != null && result.optString("order_success").trim().length() > 0) {
							orderComplete = true;
						}
						Intent intent = new Intent();
						intent.putExtra("payment_type", "payu_redirect");
						intent.putExtra("order_completed", orderComplete);
						intent.putExtra("json_result", jsonStr);
						if (response != null) {
							intent.putExtra("payment_json", response.toString());
						}
						setResult(Activity.RESULT_OK, intent);
						finish();
						return;
					}
					// COD finishes with payment_type cod. Card, wallet and net-banking open their
					// entry screens, which later call the start methods above. Mode -1 without the
					// stored-card flag matches no branch.
					if (selectedPaymentMode == 3) {
						Log.d("CODPAY", "PaymentCallbackListener-callback-enableCodPay");
						if (placeOrderDialog != null) {
							placeOrderDialog.dismiss();
						}
						Intent intent = new Intent();
						intent.putExtra("payment_type", "cod");
						if (response != null) {
							intent.putExtra("payment_json", response.toString());
						}
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else if (selectedPaymentMode == 0) {
						Log.d("CODPAY", "PaymentCallbackListener-callback-enableCardPay");
						if (placeOrderDialog != null) {
							placeOrderDialog.dismiss();
						}
						Log.d("Payment", "Payment-Callback-enableCardPay");
						CreditCardFragmentNew crdnew = new CreditCardFragmentNew();
						DisplayUtils.showFragment(PaymentActivity.this, crdnew, "credit_card");
					}
					else if (selectedPaymentMode ==1) {
						if (placeOrderDialog != null) {
							placeOrderDialog.dismiss();
						}
						WalletsFragment wf = new WalletsFragment();
						DisplayUtils.showFragment(PaymentActivity.this, wf, "wallets");
					}
					else if (selectedPaymentMode == 2) {
						Log.d("CODPAY", "PaymentCallbackListener-callback-enableNetPay");
						if (placeOrderDialog != null) {
							placeOrderDialog.dismiss();
						}
						showNetBankingDialog();
					}
				}

			}

		}

		@Override
		public void onError(Request request, String message, String jsonStr, int responseCode) {
			if (paymentMethodDialog != null)
			{
				paymentMethodDialog.dismiss();
			}
		}

		@Override
		public void onFailed(Request request, int statusCode) {

		}

	}

	/**
	 * Finishes with a COD result carrying the order, its JSON and whether OTP confirmation is
	 * needed.
	 */
	public void redirectCodPurchaseHome(String order, String jsonStr, boolean orderCompleted, boolean makeOtpConfirmationNeeded) {
		Intent intent = new Intent();
		intent.putExtra("payment_type", "cod");
		intent.putExtra("order", order);
		intent.putExtra("jsonStr", jsonStr);
		intent.putExtra("otpConfirmationNeeded", makeOtpConfirmationNeeded);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Finishes with RESULT_OK, with the order, JSON and OTP flag, and the result extra set to the
	 * FAILURE status name.
	 */
	public void showNewPurchaseThankYouScreen(String orderNumber, String json_str, boolean otpConfirmationNeeded) {
		Intent intent = new Intent();
		intent.putExtra("order", orderNumber);
		intent.putExtra("jsonStr", json_str);
		intent.putExtra("otpConfirmationNeeded", otpConfirmationNeeded);
		intent.putExtra("result", GodelTracker.PaymentStatus.FAILURE.toString());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * The alert can't be cancelled, so dialogOpen stays true until OK is pressed.
	 */
	public void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("").setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setDialogOpen(false);

			}
		});
		builder.show();
		setDialogOpen(true);

	}

	public void setDialogOpen(boolean dialogOpen) {
		this.dialogOpen = dialogOpen;
	}

	/**
	 * Submits the order through ShoppingCartUtil with a place-order callback and tracks submit
	 * events. The progress dialog appears only when the util reports that the request was issued,
	 * and it is dismissed by the callback or onError.
	 */
	public void placeOrderNewCart(JSONObject address) {
		SharedPref.getInstance().getPrefString("payment");
		PaymentCallback cb = new PaymentCallback(false, false, true);
		String orderNumber = SharedPref.getInstance().getPrefString("order");
		GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submit Clicked", orderNumber);
		Map<String, String> map = new HashMap<>();
		map.put("buy_submit_order", orderNumber);
		CommonAnalyticsUtil.getInstance().trackEvent("Buy Submit", map);
		// submit order
		if (ShoppingCartUtil.placeOrderNewCart(address, placeOrderFlag, cb, this)) {
			Log.d("CODPAY", "placeOrderNewCart-success");
			// Success request. Start showing progress
			placeOrderDialog = ProgressDialog.show(PaymentActivity.this, "", "Placing Order..", true, true);
		}
	}

}
