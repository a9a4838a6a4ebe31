/*
 * Shows a rating dialog where the user taps one of eleven score buttons (0 to 10), may pick one of
 * four reason radio buttons, and submits. The question and labels on those radio buttons depend on
 * whether the score is below 7 and on the order type. Creating the fragment copies order and
 * customer details from its arguments and starts a login request; creating the dialog starts a
 * second one, and each successful callback stores the returned token in accessToken. Clicks set
 * the shared static rateValue and selectedReason. Submitting hands that score, the token and the
 * customer fields to sendRequest, which builds a JSON survey response, starts SendAsyncRequest to
 * post it and then passes the score to storeCustomerFeedbackRating.
 */
package com.selbedex.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.SendAsyncRequest;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that collects a 0–10 recommendation score plus one reason, then posts them as a survey
 * response and also records the rating through HttpClientHelper. Every method first asks
 * EvdezoCrashReporter for a patch; when one exists, the patch runs instead of the method body.
 */
@EvdezoInclude
public class RatingFragment extends SelbedexDialogFragment implements View.OnClickListener{
    Map.Entry<String, String> authTokenEntry;
    private LayoutInflater inflater;
    /**
     * Two-entry question lists, built in onCreateView from JSON literals. Entry 0 holds the
     * question and reasons shown for scores below 7, entry 1 those for scores of 7 and above.
     * orderPlacedQuestions serves orderType "order_placed" and deliveredQuestions serves
     * "delivered".
     */
    JSONArray orderPlacedQuestions,deliveredQuestions;
    /**
     * Filled from the fragment arguments in onCreate; with no arguments all three stay null.
     * orderType selects the survey path, the extra response entries and the reason question set.
     * Submit sends nothing unless both userState and orderType are non-null.
     */
    String orderNumber,userState,orderType;
    /**
     * Starts as an empty string. Each successful token response that arrives while the view exists
     * overwrites it, so whichever of the two login requests answers last wins.
     */
    String accessToken="";
    /**
     * These values are copied into the survey's text answers. Those read from the arguments become
     * null when the key is missing, because Bundle.getString returns null then, which replaces the
     * empty-string default. feedbackComment is never assigned after this line, so the stored
     * comment is its initial value.
     */
    String customerPhone = "",feedbackComment = "",customerName="",vendorName="",productName="";
    /**
     * deliveryDate and courierName are filled only for delivered orders, and refundProcessPeriod
     * only for return_refund orders. Otherwise they keep their initial values.
     */
    String buyerCity = "",productCategory = "",deliveryDate="",courierName="",refundProcessPeriod="";
    /**
     * Filled in onCreate only when orderType is "return_refund", and sent only in that case.
     */
    String returnReason = "",refundMode = "", returnDate="",refundDate="";
    /**
     * Text of the tag on the last reason radio button clicked. It holds an index such as "2"
     * before onClick has relabeled the buttons, and a reason such as "Price" afterwards.
     */
    String selectedReason= "";
    /**
     * Normal background per score button, indexed by score: 0 to 6 share the first value, 7 and 8
     * the second, 9 and 10 the third. The eleven entries match the 0..10 repaint loop in onClick.
     */
    String[] ratingColors = { "#ee4a4a", "#ee4a4a", "#ee4a4a", "#ee4a4a","#ee4a4a", "#ee4a4a","#ee4a4a", "#fca530","#fca530", "#2ab203", "#2ab203" };
    /**
     * -1 means no score has been picked. sendRequest sends nothing while it is -1. Being static,
     * the value is shared by every instance of this fragment; onCreate resets it for each dialog.
     */
    public static int rateValue = -1;

    /**
     * Inflates the rating layout, loads both question lists, adds four unlabeled reason radio
     * buttons and routes every score, submit and close click to onClick. The inflater is kept in a
     * field, and the patch call passes the three arguments in signature order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(RatingFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        }
        Log.d("checking", "onCreateView called for Rating-" + container);
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.rating, container, false);

        // org.json's tolerant parser accepts the single-quoted strings in these literals. If
        // parsing fails, the lists stay null and the error is only logged.
        try {
            orderPlacedQuestions = JSONArrayInstrumentation.init("[{'question':'What you did not like?', 'reasons':['Price', 'Collection','Delivery time','Shopping experience']},{'question':'What did you like?', 'reasons':['Price', 'Collection','Delivery time','Shopping experience']}]");
            deliveredQuestions = JSONArrayInstrumentation.init("[{'question':'What you did not like?', 'reasons':['Delivery time', 'Different/Damaged','Product Quality','Price']},{'question':'What did you like?', 'reasons':['Delivery time', 'Product Quality','Price','Collection']}]");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONEXCEPTION",""+e);
        }

        RadioGroup group = (RadioGroup)view.findViewById(R.id.npsRadioGroup);
        // Exactly four radio buttons are created, one per reason; every reasons array here has
        // four entries. onClick relabels them by position and skips any reason beyond the child
        // count.
        for (int index = 0; index < 4; index++) {

            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.nps_button, null, false);
            radioButton.setOnClickListener(this);
            // Ids start at 100, so the third button gets id 102 and tag 2. The integer tag lasts
            // only until onClick gives the button a reason text.
            radioButton.setId(index + 100);
            radioButton.setTag(index);
            group.addView(radioButton);
        }

        // Each score button's tag equals its score and its index in ratingColors. The repaint loop
        // in onClick finds the buttons with findViewWithTag, so tag, score and color index must
        // stay aligned.
        Button button_0 = (Button) view.findViewById(R.id.button_0);
        button_0.setOnClickListener(this);
        button_0.setTag(0);

        Button button_1 = (Button) view.findViewById(R.id.button_1);
        button_1.setOnClickListener(this);
        button_1.setTag(1);

        Button button_2 = (Button) view.findViewById(R.id.button_2);
        button_2.setOnClickListener(this);
        button_2.setTag(2);

        Button button_3 = (Button) view.findViewById(R.id.button_3);
        button_3.setOnClickListener(this);
        button_3.setTag(3);

        Button button_4 = (Button) view.findViewById(R.id.button_4);
        button_4.setOnClickListener(this);
        button_4.setTag(4);

        Button button_5 = (Button) view.findViewById(R.id.button_5);
        button_5.setOnClickListener(this);
        button_5.setTag(5);

        Button button_6 = (Button) view.findViewById(R.id.button_6);
        button_6.setOnClickListener(this);
        button_6.setTag(6);

        Button button_7 = (Button) view.findViewById(R.id.button_7);
        button_7.setOnClickListener(this);
        button_7.setTag(7);

        Button button_8 = (Button) view.findViewById(R.id.button_8);
        button_8.setOnClickListener(this);
        button_8.setTag(8);

        Button button_9 = (Button) view.findViewById(R.id.button_9);
        button_9.setOnClickListener(this);
        button_9.setTag(9);

        Button button_10 = (Button) view.findViewById(R.id.button_10);
        button_10.setOnClickListener(this);
        button_10.setTag(10);

        // Submit and close share the fragment as listener. onClick handles them only inside its
        // instanceof Button branch, so the close view's case runs only if that view is a Button.
        Button close = (Button)view.findViewById(R.id.rating_submit);
        close.setOnClickListener(this);
        view.findViewById(R.id.close_rating).setOnClickListener(this);


        return view;
    }

    /**
     * Removes the title bar and starts a login request alongside the one from onCreate.
     * requestFeature has to run before the window gets content, and DialogFragment sets the
     * content after this method returns.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(RatingFragment.class, "onCreateDialog", Bundle.class);
        if (patch != null) {
            return (Dialog) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The login body comes from the config key cloudcherryAuthToken, read as a JSON object
        // with grant_type, username and password. The locally built object is only the default
        // used when that key is absent.
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/x-www-form-urlencoded");
        HashMap params = new HashMap();
        // Any failure, such as a config value that is not JSON or lacks password, is swallowed.
        // params then keeps only the fields read before the failure, and the request below is
        // still sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("grant_type", "password");
            jsonObject.put("username", "YOUR_CLOUDCHERRY_USERNAME");
            jsonObject.put("password","YOUR_CLOUDCHERRY_PASSWORD");
            JSONObject jsonObj = JSONObjectInstrumentation.init(AppConfig.getInstance().get("cloudcherryAuthToken", String.valueOf(jsonObject)));
            params.put("grant_type", jsonObj.getString("grant_type"));
            params.put("username", jsonObj.getString("username"));
            params.put("password", jsonObj.getString("password"));


        } catch (Exception e) {}


        // The token can come from this request or from the one started in requestAccessToken(),
        // whichever succeeds. Either way it ends up in accessToken.
        HttpClientHelper.getInstance().requestforThirdpartyurl(1, AppConfig.getInstance().get("cloudcherry_api_url", "https://api.getcloudcherry.com/api/") + "LoginToken", headers, params.toString(), new CallbackWrapperStack.CallbackWrapper() {

            // Failures and errors have no effect unless a patch exists. accessToken then keeps
            // whatever the other login request stored, or stays empty. Because getClass() is the
            // anonymous callback's class, patches here are looked up for that class, and the patch
            // target is the callback object rather than the fragment.
            @Override
            public void onFailed(Request request, int resCode) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, Integer.TYPE);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(resCode)}).toPatchJoinPoint());
                    return;
                }
            }

            @Override
            public void onError(Request request, String errorReason, String errorCode, int resCode) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class, String.class, String.class, Integer.TYPE);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, errorReason, errorCode, new Integer(resCode)}).toPatchJoinPoint());
                    return;
                }
            }

            @Override
            public void onSucess(Request request, String response, int resCode, Properties headers) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class, String.class, Integer.TYPE, Properties.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, new Integer(resCode), headers}).toPatchJoinPoint());
                    return;
                }
                // Drops the response if the view is gone or the activity is finishing. It is also
                // dropped when it arrives before onCreateView has returned, since getView() is
                // still null then.
                if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(response);
                    // Only the first key the iterator yields is checked. For a body such as
                    // {"access_token": "...", "expires_in": ...} that key matches and its value
                    // becomes accessToken; if any other key comes first, nothing is stored.
                    // contains() rather than equals() also accepts keys that merely include the
                    // text.
                    Iterator<String> keys = jsonObject.keys();
                    if (keys.hasNext()) {
                        String auth = keys.next();
                        if (auth.contains("access_token")) {
                            String authToken = jsonObject.getString(auth);
                            accessToken = authToken;
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                Log.i("RatingFragment", "auth token" + authTokenEntry);
            }
        });
        return dialog;

    }
    /**
     * Handles every click in the dialog. A reason radio button stores its tag in selectedReason.
     * Among plain buttons, submit sends and dismisses, close dismisses, and a score button sets
     * rateValue. After any Button click the score buttons are repainted and the reason question is
     * refreshed for the current score. The RadioButton test must come first, because RadioButton
     * is itself a Button subclass.
     */
    @Override
    public void onClick(View v) {
        int value1=0;
        Patch patch = EvdezoCrashReporter.getPatch(RatingFragment.class, "onClick", View.class);
        if (patch != null) {
            // Here the patch branch is an if/else rather than an early return; the body is skipped
            // either way.
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
        } else {
            if (v instanceof RadioButton){
                RadioButton button = (RadioButton)v;
                selectedReason = button.getTag()+"";
                Log.e("reasonTag",selectedReason);

            } else if (v instanceof Button) {
                switch (v.getId()) {
                    case R.id.close_rating:
                        getDialog().dismiss();
                        break;
                    case R.id.rating_submit:
                        try {

                            // Sending needs both userState and orderType. The dialog closes in
                            // every case, and a JSONException raised while building the body is
                            // only printed.
                            if (userState != null && orderType != null) {

                                // Passes the static score, so for this call the parameter and
                                // RatingFragment.rateValue inside sendRequest hold the same
                                // number.
                                sendRequest(rateValue, accessToken, this.customerPhone, customerName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getDialog().dismiss();
                        break;

                    // Each score case writes the shared static field, so the value persists until
                    // onCreate resets it or another score is tapped.
                    case R.id.button_0:
                        rateValue = 0;
                        break;
                    case R.id.button_1:
                        rateValue = 1;
                        break;
                    case R.id.button_2:
                        rateValue = 2;
                        break;
                    case R.id.button_3:
                        rateValue = 3;
                        break;
                    case R.id.button_4:
                        rateValue = 4;
                        break;
                    case R.id.button_5:
                        rateValue = 5;
                        break;
                    case R.id.button_6:
                        rateValue = 6;
                        break;
                    case R.id.button_7:
                        rateValue = 7;
                        break;
                    case R.id.button_8:
                        rateValue = 8;
                        break;
                    case R.id.button_9:
                        rateValue = 9;
                        break;
                    case R.id.button_10:
                        rateValue = 10;
                        break;
                }
                // Repaints all eleven score buttons: the chosen one turns gray and the rest take
                // their color by index. After tapping 8, button 8 is gray, buttons 0 to 6 use the
                // first color, 7 the second, and 9 and 10 the third. While rateValue is still -1,
                // no index matches, so every button shows its normal color.
                for (int index = 0; index <= 10; index++) {
                    Button button = (Button) getView().findViewWithTag(index);
                    if (index == rateValue)
                        button.setBackgroundColor(Color.GRAY);
                    else
                        button.setBackgroundColor(Color.parseColor(ratingColors[index]));
                }
                // Four mutually exclusive blocks choose the reason question: order type
                // "order_placed" or "delivered" (any case), crossed with a score below 7 (entry 0)
                // or 7 and above (entry 1). A score of 3 on a delivered order shows
                // deliveredQuestions entry 0 and its four reasons. For any other order type, such
                // as "return_refund", no block runs and the reason area is left unchanged.
                try {
                    ViewGroup radioGroups = ((ViewGroup) getView().findViewById(R.id.npsRadioGroup));
                    // A rateValue of -1 also counts as below 7 here, so it selects the "did not
                    // like" entry.
                    if (rateValue<7 && orderType.equalsIgnoreCase("order_placed")) {
                        JSONObject reasonJson = orderPlacedQuestions.getJSONObject(0);
                        JSONArray jray = reasonJson.getJSONArray("reasons");
                        // Copies the reasons into an array, which sets how many radio buttons the
                        // next loop relabels.
                        String[] reason = new String[jray.length()];
                        TextView textView1 = (TextView) getView().findViewById(R.id.suggestion_reason_content_text);
                        textView1.setText(reasonJson.optString("question"));
                        for (int index = 0; index < jray.length(); index++) {
                            reason[index] = jray.getString(index);
                        }
                        RadioGroup group = (RadioGroup)getView().findViewById(R.id.npsRadioGroup);
                        int children = group.getChildCount();
                        // Each reason becomes both the label and the tag of the radio button at
                        // the same position. A later click on that button therefore stores the
                        // reason text, not the index, in selectedReason.
                        for (int index = 0; index < reason.length; index++) {
                            if (index < children) {
                                RadioButton button = ((RadioButton)group.getChildAt(index));
                                button.setText(reason[index]);
                                button.setTag(reason[index]);
                            }

                        }
                        // Shows the radio group and the question text. The group is reached by id
                        // through both radioGroups and group, which refer to the same view.
                        radioGroups.setVisibility(View.VISIBLE);
                        textView1.setVisibility(View.VISIBLE);

                    }if (rateValue>6 && orderType.equalsIgnoreCase("order_placed")) {
                        JSONObject reasonJson = orderPlacedQuestions.getJSONObject(1);
                        JSONArray jray = reasonJson.getJSONArray("reasons");
                        String[] reason = new String[jray.length()];
                        TextView textView1 = (TextView) getView().findViewById(R.id.suggestion_reason_content_text);
                        textView1.setText(reasonJson.optString("question"));
                        for (int index = 0; index < jray.length(); index++) {
                            reason[index] = jray.getString(index);
                        }
                        RadioGroup group = (RadioGroup)getView().findViewById(R.id.npsRadioGroup);
                        int children = group.getChildCount();
                        for (int index = 0; index < reason.length; index++) {
                            if (index < children) {
                                RadioButton button = ((RadioButton)group.getChildAt(index));
                                button.setText(reason[index]);
                                button.setTag(reason[index]);
                            }

                        }
                        radioGroups.setVisibility(View.VISIBLE);
                        textView1.setVisibility(View.VISIBLE);
                    }
                    // The delivered blocks mirror the order_placed ones but read
                    // deliveredQuestions, whose reasons differ for each score range.
                    if (rateValue<7 && orderType.equalsIgnoreCase("delivered")) {
                        JSONObject reasonJson = deliveredQuestions.getJSONObject(0);
                        JSONArray jray = reasonJson.getJSONArray("reasons");
                        String[] reason = new String[jray.length()];
                        TextView textView1 = (TextView) getView().findViewById(R.id.suggestion_reason_content_text);
                        textView1.setText(reasonJson.optString("question"));
                        for (int index = 0; index < jray.length(); index++) {
                            reason[index] = jray.getString(index);
                        }
                        RadioGroup group = (RadioGroup)getView().findViewById(R.id.npsRadioGroup);
                        int children = group.getChildCount();
                        for (int index = 0; index < reason.length; index++) {
                            if (index < children) {
                                RadioButton button = ((RadioButton)group.getChildAt(index));
                                button.setText(reason[index]);
                                button.setTag(reason[index]);
                            }

                        }
                        radioGroups.setVisibility(View.VISIBLE);
                        textView1.setVisibility(View.VISIBLE);

                    }if (rateValue>6 && orderType.equalsIgnoreCase("delivered")) {
                        JSONObject reasonJson = deliveredQuestions.getJSONObject(1);
                        JSONArray jray = reasonJson.getJSONArray("reasons");
                        String[] reason = new String[jray.length()];
                        TextView textView1 = (TextView) getView().findViewById(R.id.suggestion_reason_content_text);
                        textView1.setText(reasonJson.optString("question"));
                        for (int index = 0; index < jray.length(); index++) {
                            reason[index] = jray.getString(index);
                        }
                        RadioGroup group = (RadioGroup)getView().findViewById(R.id.npsRadioGroup);
                        int children = group.getChildCount();
                        // Uses value1, which starts at 0 at the top of onClick and is changed
                        // nowhere else, so this loop covers the same indices, 0 to reason.length -
                        // 1, as the other three blocks.
                        for (; value1 < reason.length;value1++) {
                            if (value1 < children) {
                                RadioButton button = ((RadioButton)group.getChildAt(value1));
                                button.setText(reason[value1]);
                                button.setTag(reason[value1]);
                            }

                        }
                        radioGroups.setVisibility(View.VISIBLE);
                        textView1.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ex) {
                }
            }

        }

    }
    /**
     * Resets the shared score, copies order and customer details from the arguments, then starts
     * the first login request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(RatingFragment.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onCreate(savedInstanceState);
        // rateValue is static, so without this reset a score tapped in an earlier dialog would
        // count as already picked in this one.
        rateValue = -1;
        // Without arguments every field keeps its default and orderType stays null, so onClick's
        // submit case sends nothing.
        final Bundle bundle = getArguments();
        if(bundle!=null){
            orderNumber = bundle.getString("com.selbedex.android.util.Orderno");
            orderType = bundle.getString("com.selbedex.android.util.OrderType");
            customerPhone = bundle.getString("customerPhoneNo");
            customerName = bundle.getString("customerName");
            vendorName = bundle.getString("sellerName");
            productName = bundle.getString("productName");
            buyerCity = bundle.getString("buyerCity");
            userState = bundle.getString("userState");
            productCategory = bundle.getString("productCategory");

            // For delivered and return_refund orders, userState is read again from isOldUser,
            // replacing the value taken from the userState key. If isOldUser is missing, userState
            // becomes null and submit sends nothing.
            if(orderType.equals("delivered")){
                deliveryDate = bundle.getString("orderDeliveryDate");
                courierName  = bundle.getString("shipmentProviderName");
                userState = bundle.getString("isOldUser");
                Log.e("delivered_userState",userState);
            }
            if(orderType.equals("return_refund")){
                returnReason = bundle.getString("returnReason");
                refundMode = bundle.getString("refundMode");
                returnDate = bundle.getString("returnDate");
                refundDate = bundle.getString("refundDate");
                userState = bundle.getString("isOldUser");
                refundProcessPeriod = bundle.getString("refundProcessPeriod");
            }

        }
        // Runs while no view exists yet. Its callback keeps the token only if the view has been
        // created by the time the response arrives.
        requestAccessToken();
    }
    /**
     * Builds one survey response, starts posting it, then records the score through
     * storeCustomerFeedbackRating. Nothing happens unless authToken is non-null and the static
     * rateValue is 0 or more. The rateValue parameter fills only the score entry; the static field
     * decides the guard, the like/dislike reason question and the stored rating.
     */
    public void sendRequest(int rateValue,String authToken, String customerPhone,String customerName) throws JSONException {
        Patch patch = EvdezoCrashReporter.getPatch(RatingFragment.class, "sendRequest", Integer.TYPE, String.class, String.class, String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(rateValue), authToken, customerPhone, customerName}).toPatchJoinPoint());
        } else if (authToken != null && RatingFragment.rateValue > -1){
            String postUrl="";
            String LocationId = "";
            String Event="";


                // orderType picks the survey path on the configured API base, plus the locationId
                // and Event text. Any other value leaves all three as empty strings.
                if (orderType.equals("delivered")) {
                    postUrl = AppConfig.getInstance().get("cloudcherry_api_url", "https://api.getcloudcherry.com/api/") + "surveybytoken/VN-55296";
                    LocationId = "Selbedex Post Delivery";
                    Event = "Post Delivery";
                }else if(this.orderType.equals("order_placed")){
                    postUrl = AppConfig.getInstance().get("cloudcherry_api_url", "https://api.getcloudcherry.com/api/") + "surveybytoken/VN-61773";
                    LocationId = "Selbedex POS";
                    Event = "Post Purchase";
                }else if(this.orderType.equals("return_refund")){
                    postUrl = AppConfig.getInstance().get("cloudcherry_api_url", "https://api.getcloudcherry.com/api/") + "surveybytoken/VN-05526";
                    LocationId = "Selbedex Return Refund";
                    Event = "Return Refund";
                }


            String postEmail = SharedPref.getInstance().getPref("email").toString();
            // Both strings use the device's default time zone and locale. The response time is
            // formatted as yyyy-MM-dd HH:mm:ss, and the "Order date" answer is the short month
            // name of the current date.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat responseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM");
            String scannedTime =  responseFormat.format(calendar.getTime());
            String currentMonth = monthNameFormat.format(calendar.getTime());

            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            headers.setProperty("token",authToken);

            // Every response entry has the same five fields: questionId, questionText, textInput
            // for text answers, numberInput for numeric answers, and comparator. The input that
            // does not apply is set to "0".
            JSONArray requestArray = new JSONArray();

            //Event Object
            JSONObject eventObject = new JSONObject();
            eventObject.put("questionId","57837d5b87d8152c68e8e576");
            eventObject.put("questionText","Event");
            eventObject.put("textInput",Event);
            eventObject.put("numberInput","0");
            eventObject.put("comparator","0");

            //Email Object
            JSONObject emailObject = new JSONObject();
            emailObject.put("questionId","573f08de1e5b2048fc1a19b1");
            emailObject.put("questionText","Email");
            emailObject.put("textInput",postEmail);
            emailObject.put("numberInput","0");
            emailObject.put("comparator","0");

            //Order Date
            JSONObject orderObject = new JSONObject();
            orderObject.put("questionId","573f07421e5b2048fc1a196a");
            orderObject.put("questionText","Order date");
            orderObject.put("textInput",currentMonth);
            orderObject.put("numberInput","0");
            orderObject.put("comparator","0");

            //NPS Question Score
            JSONObject scoreObject = new JSONObject();
            scoreObject.put("questionId","5735c13f4d9b9325a81eaaea");
            scoreObject.put("questionText","How likely are you to recommend us to your friends and family?");
            // In org.json, putting a null value removes the key, so this entry carries no
            // textInput at all.
            scoreObject.put("textInput",null);
            // The number comes from the method parameter, not from the static field.
            scoreObject.put("numberInput",rateValue);
            scoreObject.put("comparator","0");

            //Mobile Number
            JSONObject mobileObject = new JSONObject();
            mobileObject.put("questionId","575e6f0112d19d3edcb95a70");
            mobileObject.put("questionText","Customer mobile");
            mobileObject.put("textInput",customerPhone);
            mobileObject.put("numberInput","0");
            mobileObject.put("comparator","0");

            //Customer Name
            JSONObject customerObject = new JSONObject();
            customerObject.put("questionId","575e6ee312d19d3edcb95a6a");
            customerObject.put("questionText","Customer name");
            customerObject.put("textInput",customerName);
            customerObject.put("numberInput","0");
            customerObject.put("comparator","0");

            //Category
            JSONObject categoryObject = new JSONObject();
            categoryObject.put("questionId","578f403932fc3c1c74a64d2b");
            categoryObject.put("questionText","Product category");
            categoryObject.put("textInput",productCategory);
            categoryObject.put("numberInput","0");
            categoryObject.put("comparator","0");

            //Vendor
            JSONObject vendorObject = new JSONObject();
            vendorObject.put("questionId","578f405032fc3c1c74a64d2f");
            vendorObject.put("questionText","Vendor name");
            vendorObject.put("textInput",vendorName);
            vendorObject.put("numberInput","0");
            vendorObject.put("comparator","0");

            //Product
            JSONObject productObject = new JSONObject();
            productObject.put("questionId","578f408732fc3c1c74a64d48");
            productObject.put("questionText","Product name in the order");
            productObject.put("textInput",productName);
            productObject.put("numberInput","0");
            productObject.put("comparator","0");

            //City
            JSONObject cityObject = new JSONObject();
            cityObject.put("questionId","578f409932fc3c1c74a64d4c");
            cityObject.put("questionText","Buyer city");
            cityObject.put("textInput",buyerCity);
            cityObject.put("numberInput","0");
            cityObject.put("comparator","0");

            //New or old user
            JSONObject stateObject = new JSONObject();
            stateObject.put("questionId","578f406c32fc3c1c74a64d3a");
            stateObject.put("questionText","User state");
            stateObject.put("textInput",userState);
            stateObject.put("numberInput","0");
            stateObject.put("comparator","0");

            //Order Id
            JSONObject orderidObject = new JSONObject();
            orderidObject.put("questionId","575e78bc12d19d3edcb95c49");
            orderidObject.put("questionText","Order ID");
            orderidObject.put("textInput",orderNumber);
            orderidObject.put("numberInput","0");
            orderidObject.put("comparator","0");

            //Why nps Question
            JSONObject reasonObject = new JSONObject();
            // Chooses the general reason question by the static score. When the first test fails,
            // the else-if test is always true, so this entry is always filled, and it carries
            // selectedReason as its text.
            if(RatingFragment.rateValue>6)
            {
                reasonObject.put("questionId","5835c6d67f9e3616a4bfd8f5");
                reasonObject.put("questionText","What did you like?");
                reasonObject.put("textInput",selectedReason);
                reasonObject.put("numberInput","0");
                reasonObject.put("comparator","0");
            }else if(RatingFragment.rateValue<7)
            {
                reasonObject.put("questionId","58357ab6144ceb120471a525");
                reasonObject.put("questionText","What you didn't like?");
                reasonObject.put("textInput",selectedReason);
                reasonObject.put("numberInput","0");
                reasonObject.put("comparator","0");
            }

            //ArrayAdd
            requestArray.put(eventObject);
            // The common part is thirteen entries in this fixed order. return_refund appends six
            // more (nineteen in total), delivered appends three (sixteen), and order_placed sends
            // just the thirteen.
            requestArray.put(emailObject);
            requestArray.put(orderObject);
            requestArray.put(scoreObject);
            requestArray.put(mobileObject);
            requestArray.put(customerObject);
            requestArray.put(categoryObject);
            requestArray.put(vendorObject);
            requestArray.put(productObject);
            requestArray.put(cityObject);
            requestArray.put(stateObject);
            requestArray.put(orderidObject);
            requestArray.put(reasonObject);
            Log.e("checkkingg",String.valueOf(requestArray));

            // The refund answers come from fields that onCreate sets only for return_refund
            // orders.
            if(orderType.equalsIgnoreCase("return_refund")){
                //Return Reason
                JSONObject returnReasonObject = new JSONObject();
                returnReasonObject .put("questionId","579216cf977ac31ab8bc4118");
                returnReasonObject .put("questionText","Return Reasons");
                returnReasonObject .put("textInput",returnReason);
                returnReasonObject .put("numberInput","0");
                returnReasonObject .put("comparator","0");

                //CourierName
                JSONObject courierObject = new JSONObject();
                courierObject.put("questionId","5792171f977ac31ab8bc411e");
                courierObject.put("questionText","Return Pickup courier name");
                // courierName is set in onCreate only for delivered orders, so here it keeps its
                // initial empty string.
                courierObject.put("textInput",courierName);
                courierObject.put("numberInput","0");
                courierObject.put("comparator","0");

                //RefundMode
                JSONObject modeObject = new JSONObject();
                modeObject.put("questionId","57921755977ac31ab8bc413c");
                modeObject.put("questionText","Refund Mode");
                modeObject.put("textInput",refundMode);
                modeObject.put("numberInput","0");
                modeObject.put("comparator","0");

                //ReturnDate
                JSONObject rreturnDateObject = new JSONObject();
                rreturnDateObject.put("questionId","5792176c977ac31ab8bc4146");
                rreturnDateObject.put("questionText","Return request date & time");
                rreturnDateObject.put("textInput",returnDate);
                rreturnDateObject.put("numberInput","0");
                rreturnDateObject.put("comparator","0");

                //RefundDate
                JSONObject refundDateObject = new JSONObject();
                refundDateObject.put("questionId","5792177d977ac31ab8bc4150");
                refundDateObject.put("questionText","Refund initiated date & time");
                refundDateObject.put("textInput",refundDate);
                refundDateObject.put("numberInput","0");
                refundDateObject.put("comparator","0");

                //Refund Period
                JSONObject refundperiodObject = new JSONObject();
                refundperiodObject.put("questionId","5798859c977ac34bbc2bae56");
                refundperiodObject.put("questionText","Time period taken to process the refund request");
                refundperiodObject.put("textInput","0");
                // Integer.parseInt turns "5" into 5. It throws an unchecked NumberFormatException
                // when refundProcessPeriod is null or not a plain integer, and that exception is
                // not caught by the JSONException handler in onClick.
                refundperiodObject.put("numberInput",Integer.parseInt(refundProcessPeriod));
                refundperiodObject.put("comparator","0");

                requestArray.put(returnReasonObject);
                requestArray.put(courierObject);
                requestArray.put(modeObject);
                requestArray.put(rreturnDateObject);
                requestArray.put(refundDateObject);
                requestArray.put(refundperiodObject);
            }

            // Delivered responses carry two reason entries: the general one above and this
            // delivery-specific one, both holding selectedReason.
            if(orderType.equalsIgnoreCase("delivered")){

                //DeliveryDate
                JSONObject deliverDateObject = new JSONObject();
                deliverDateObject.put("questionId","5791e75532fc3b5ce86094d7");
                deliverDateObject.put("questionText","Product delivery date");
                deliverDateObject.put("textInput",deliveryDate);
                deliverDateObject.put("numberInput","0");
                deliverDateObject.put("comparator","0");

                //CourierName
                JSONObject delivercourierObject = new JSONObject();
                delivercourierObject.put("questionId","5791e77032fc3b5ce86094df");
                delivercourierObject.put("questionText","Courier partner name");
                delivercourierObject.put("textInput",courierName);
                delivercourierObject.put("numberInput","0");
                delivercourierObject.put("comparator","0");



                //Why nps Question
                JSONObject deliverreasonObject = new JSONObject();
                // The like/dislike split uses the static score, as in the general entry: 7 to 10
                // pick the "did like" question, 0 to 6 the other.
                if(RatingFragment.rateValue>6) {
                    deliverreasonObject.put("questionId", "58357a0f7f9e3616a4bfc5bc");
                    deliverreasonObject.put("questionText", "What did you like?");
                    deliverreasonObject.put("textInput", selectedReason);
                    deliverreasonObject.put("numberInput", "0");
                    deliverreasonObject.put("comparator", "0");
                }else {
                    deliverreasonObject.put("questionId", "583579cc144ceb120471a510");
                    deliverreasonObject.put("questionText", "What you didn't like?");
                    deliverreasonObject.put("textInput", selectedReason);
                    deliverreasonObject.put("numberInput", "0");
                    deliverreasonObject.put("comparator", "0");
                }

                requestArray.put(deliverDateObject);
                requestArray.put(delivercourierObject);
                requestArray.put(deliverreasonObject);
            }


            //TopLevel
            JSONObject requestObject = new JSONObject();
            // id and surveyClient are put as null, which org.json treats as a removal, so neither
            // key appears in the serialized body.
            requestObject.put("id",null);
            requestObject.put("user","selbedex");
            requestObject.put("locationId",LocationId);
            requestObject.put("responseDateTime",scannedTime);
            requestObject.put("responseDuration","0");
            requestObject.put("surveyClient",null);
            requestObject.put("responses",requestArray);

            Log.e("token33","sending survey response");
            SendAsyncRequest RequestAync = new SendAsyncRequest();
            // Runs SendAsyncRequest with the URL, the token and the serialized body as its three
            // parameters, in that order. execute returns without waiting, so the call below runs
            // while the post may still be in progress.
            AsyncTaskInstrumentation.execute(RequestAync, postUrl,authToken,String.valueOf(requestObject));

            storeCustomerFeedbackRating(orderNumber, RatingFragment.rateValue, feedbackComment,orderType );
        }

    }

    /**
     * Sends order number, score, comment and type to the order's store_customer_feedback_rating
     * path through HttpClientHelper. There is no callback, so the outcome is not observed here.
     * For order "A1", score 9 and type "delivered", params hold order_number "A1", rating "9",
     * comment from the caller and nps_type "delivered", converted to a JSONObject before sending.
     */
    public void storeCustomerFeedbackRating(String orderNumber, int rateValue, String feedbackComment, String type) {

        Patch patch = EvdezoCrashReporter.getPatch(RatingFragment.class, "storeCustomerFeedbackRating", String.class, Integer.TYPE, String.class, String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{orderNumber, new Integer(rateValue), feedbackComment, type}).toPatchJoinPoint());
            return;
        }
        Properties headers = new Properties();
        HashMap params = new HashMap();
        params.put("order_number", orderNumber);
        params.put("rating", String.valueOf(rateValue));
        params.put("comment", feedbackComment);
        params.put("nps_type",type);
        // HttpClientHelper reads params through toString() as JSON, which a HashMap's text is not.
        HttpClientHelper.getInstance().request(1, "shopping_cart/" + orderNumber + "/store_customer_feedback_rating", headers, new JSONObject(params), null);
    }


    /**
     * Sends the same login as onCreateDialog and is called from onCreate. The patch lookup passes
     * null for parameter types because the method takes none, and the patch gets an empty argument
     * array. The map itself is handed to requestforThirdpartyurl here, whereas onCreateDialog
     * passes its toString().
     */
    void requestAccessToken() {
        Patch patch = EvdezoCrashReporter.getPatch(RatingFragment.class, "requestAccessToken", null);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/x-www-form-urlencoded");
        HashMap params = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("grant_type", "password");
            jsonObject.put("username", "YOUR_CLOUDCHERRY_USERNAME");
            jsonObject.put("password","YOUR_CLOUDCHERRY_PASSWORD");
            JSONObject jsonObj = JSONObjectInstrumentation.init(AppConfig.getInstance().get("cloudcherryAuthToken", String.valueOf(jsonObject)));
            params.put("grant_type", jsonObj.getString("grant_type"));
            params.put("username", jsonObj.getString("username"));
            params.put("password", jsonObj.getString("password"));
        } catch (Exception e) {
        }
        HttpClientHelper.getInstance().requestforThirdpartyurl(1, AppConfig.getInstance().get("cloudcherry_api_url", "https://api.getcloudcherry.com/api/") + "LoginToken", headers, params, new CallbackWrapperStack.CallbackWrapper() {

            // Errors and failures do nothing unless a patch exists, so accessToken then depends on
            // the request from onCreateDialog.
            @Override
            public void onError(Request request, String errorReason, String errorCode, int resCode) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", Request.class, String.class, String.class, Integer.TYPE);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, errorReason, errorCode, new Integer(resCode)}).toPatchJoinPoint());
                    return;
                }
            }

            @Override
            public void onFailed(Request request, int resCode) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onFailed", Request.class, Integer.TYPE);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(resCode)}).toPatchJoinPoint());
                    return;
                }
            }

            @Override
            public void onSucess(Request request, String response, int resCode, Properties headers) {
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSucess", Request.class, String.class, Integer.TYPE, Properties.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, new Integer(resCode), headers}).toPatchJoinPoint());
                    return;
                }
                // This request is started from onCreate. If it answers before onCreateView has
                // returned, getView() is null and the token is dropped here.
                if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(response);
                    Iterator<String> keys = jsonObject.keys();
                    // Only the first key is examined, with the same contains("access_token") match
                    // as the callback in onCreateDialog.
                    if (keys.hasNext()) {
                        String auth = keys.next();
                        if (auth.contains("access_token")) {
                            Log.e("token22","access token received");
                            accessToken =jsonObject.getString(auth);
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
    }
}
