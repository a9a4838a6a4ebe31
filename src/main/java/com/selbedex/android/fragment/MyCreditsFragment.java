/*
 * Shows the user's credit balances and coupon list under two tabs, along with buttons that open a
 * refer-and-earn dialog and a mobile recharge screen. Button labels and visibility come from
 * AppConfig, with string resources passed as defaults. Each resume requests the logged-in user's
 * data over HTTP, stores its credit part in AppConfig under "credit_data", redraws the balances
 * and, when the response has coupons, rebuilds the coupon list. onStart draws from the stored copy
 * first, so earlier figures can show while the request is pending. The coupon rows' copy buttons
 * call back into the fragment's onClick, which uses the row position kept in the view tag to copy
 * that coupon's code.
 */
package com.selbedex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.JSONUtil;
import com.selbedex.android.util.SharedPref;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class MyCreditsFragment extends SelbedexFragment implements View.OnClickListener {
    /**
     * Set by the constructors that take an activity. After the no-arg constructor, onViewCreated
     * takes it from getActivity(), since the refer and recharge click handlers use it.
     */
    private FragmentActivity activity;
    /**
     * Only the two-argument constructor sets this. onViewCreated reads it once and clears it, so a
     * later view recreation opens on the credits tab.
     */
    private boolean selectCouponsTab = false;
    private static String TAG = MyCreditsFragment.class.getSimpleName();

    /**
     * Used as the analytics screen name, as the event category, and as the value returned by
     * getScreenName.
     */
    public final static String SCREEN_NAME = "My Credits Page";

    public MyCreditsFragment(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Passing false keeps the default, so only true changes the field.
     */
    public MyCreditsFragment(FragmentActivity activity, boolean selectCouponsTab) {
        this.activity = activity;
        if (selectCouponsTab) {
            this.selectCouponsTab = true;
        }
    }

    public MyCreditsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(null, "onCreateView called");
        return inflater.inflate(R.layout.fragment_my_credits, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }

        // One AQuery is bound to the fragment's root view, and each id(...) call retargets it. The
        // listeners below capture it, so their lookups stay within this view.
        final AQuery query = new AQuery(getView());

        // Config text is parsed as HTML, so markup in it is rendered. The string resource is
        // passed as the default value.
        query.id(R.id.refernEarnInst).text(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_button_message", getResources().getString(R.string.refernearn))));
        query.id(R.id.refernEarnInst_message).text(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_message", getResources().getString(R.string.refernEarnInst_message))));
        query.id(R.id.rechargeMobile_message).text(Html.fromHtml(AppConfig.getInstance().get("rechargeMobile_message", getResources().getString(R.string.rechargeMobile_message))));

        // Only the exact string "true" hides the button. Any other value, or the default "false",
        // makes both views visible.
        if (AppConfig.getInstance().get("hide_recharge_button", "false").equals("true")) {
            query.id(R.id.rechargeMobile).gone();
            query.id(R.id.rechargeMobile_message).gone();
        } else {
            query.id(R.id.rechargeMobile).visible();
            query.id(R.id.rechargeMobile_message).visible();
        }

        // Unlike the recharge block, there is no else branch, so otherwise these views keep the
        // visibility set in the layout.
        if (AppConfig.getInstance().get("hide_referandearn_button", "false").equals("true")) {
            query.id(R.id.refernEarnInst).gone();
            query.id(R.id.refernEarnInst_message).gone();

        }

        // The coupon pane starts hidden, so the credits pane shows unless the coupons tab is
        // selected below.
        query.id(R.id.coupon_container).visibility(View.GONE);

        // Both tabs share this listener. The clicked tab gets dark text and the other gets blue,
        // only the matching container is shown, and an analytics event records which tab was
        // chosen.
        OnClickListener tabclick = new OnClickListener() {
            @Override
            public void onClick(View v) {

                ((TextView)v).setTextColor(0xFF111000);

                HashMap<String, String> userData = new HashMap<>();

                if (v.getId() == R.id.my_credits_tab) {
                    userData.put("Button Clicked", "My Credits");
                    query.id(R.id.my_coupons_tab).textColor(0xff3399cc);
                    query.id(R.id.credits_container).visible();
                    query.id(R.id.coupon_container).gone();
                } else if (v.getId() == R.id.my_coupons_tab) {
                    userData.put("Button Clicked", "My Coupons");
                    query.id(R.id.my_credits_tab).textColor(0xff3399cc);
                    query.id(R.id.credits_container).gone();
                    query.id(R.id.coupon_container).visible();
                }
                CommonAnalyticsUtil.getInstance().trackEvent(SCREEN_NAME, userData);
            }
        };

        query.id(R.id.my_credits_tab).clicked(tabclick);
        query.id(R.id.my_coupons_tab).clicked(tabclick);

        // The programmatic click runs the same listener, including its analytics event. Clearing
        // the flag makes this happen once per fragment instance.
        if (selectCouponsTab) {
            query.id(R.id.my_coupons_tab).click();
            selectCouponsTab = false;
        }

        query.id(R.id.refernEarnInst).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built with the activity field, which is why onViewCreated fills
                // that field when the no-arg constructor was used.
                SocialShareCreditsFragment socialShareCreditsFragment = new SocialShareCreditsFragment(activity, false, null);
                socialShareCreditsFragment.setFullWidth(true);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                // Adding the transaction to the back stack lets the back key pop the dialog that
                // show commits.
                transaction.addToBackStack(null);
                socialShareCreditsFragment.show(transaction, "Social_share_credit_dialog");
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Refer Click", SharedPref.getInstance().getPrefString("email"));
            }
        });

        query.id(R.id.rechargeMobile).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeMobileFragment rechargeMobileFragment = new RechargeMobileFragment();
                DisplayUtils.showFragment(activity, rechargeMobileFragment, "recharge_mobile");
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Recharge Click", SharedPref.getInstance().getPrefString("email"));

            }
        });

        // This button only sends a tracking event.
        query.id(R.id.withdramAmount).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Withdraw Click", SharedPref.getInstance().getPrefString("email"));
            }
        });

        if (!verifyLoggedIn()) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);

        Log.d(TAG, "onResume");

        // The request runs on every resume, so returning to the screen refreshes the balances and
        // coupons. The callbacks can arrive after the fragment has lost its view or activity.
        HttpClientHelper.getInstance().request(0,
                "app_preferences/loggedin_user_data.json",
                null, null,
                new CallbackWrapperStack.CallbackWrapper() {

                    @Override
                    public void onError(Request request, String errorCode, String errorMessage, int statusCode) {

                    }

                    @Override
                    public void onSucess(Request request, String response, int statusCode, Properties responseHeaders) {

                        // A late reply is dropped when the view is gone or the activity is missing
                        // or finishing, since the drawing below needs both.
                        if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        try {
                            // The logout call does not return from the method, so the body is
                            // still parsed afterwards.
                            if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                                SessionManager.getInstance().logout((HomeActivity)getActivity());
                            }

                            JSONObject jsonObject = JSONObjectInstrumentation.init(response);
                            Log.d(null, "Loggedin user json : " + response);
                            if (jsonObject != null) {
                                // The JSON is turned into maps and lists. The credit_data entry is
                                // stored as it is found, and showCreditData reads it back from
                                // AppConfig.
                                HashMap userData = (HashMap) JSONUtil.fromJson(jsonObject);
                                AppConfig.getInstance().set("credit_data", userData.get("credit_data"));
                                showCreditData();
                                // Without a coupons key, the current list stays as it is. An empty
                                // list instead shows the no-coupons message.
                                if (userData.containsKey("coupons")) {
                                    showCoupons((List) userData.get("coupons"));
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed, and the screen keeps its earlier
                            // values.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Request request, int statusCode) {

                    }
                });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Showing previously fetched data
        showCreditData();

    }

    /**
     * With no stored count, the count is 0. A non-numeric stored value makes Integer.parseInt
     * throw NumberFormatException.
     */
    private int getCouponCount(){
        String couponCount = SharedPref.getInstance().getPrefString("coupon_count");
        int count = 0;

        if (couponCount != null) {
            count = Integer.parseInt(couponCount.toString());
        }

        return count;
    }

    /**
     * value must not be null, because the finally block reads its size outside the catch. Any
     * failure while drawing, including a missing view, is caught and shown as a generic
     * network-error toast.
     */
    private void showCoupons(List value) {

        try {
            View rootView = (View) getView();
            ListView mList = (ListView) rootView.findViewById(R.id.coupons_list);

            // hiding progress bar displayed
            hideProgress();

            // An empty list shows the no-coupons message and clears any earlier list.
            if (value.size() > 0) {
                View message = getView().findViewById(R.id.no_coupons_message);
                if (message != null) {
                    message.setVisibility(View.GONE);
                }
                // Each element is cast to Map. An element of another type throws
                // ClassCastException, which is caught below.
                Map[] data = new Map[value.size()];
                if (value.size() > 0) {
                    for (int i = 0; i < value.size(); i++) {
                        data[i] = (Map) value.get(i);
                    }

                    // binding data using custom adapter
                    ListView mList1 = (ListView) mList.findViewById(R.id.coupons_list);
                    // The adapter is kept in a field so onClick can look up the tapped coupon by
                    // its position.
                    couponAdapter = new CouponAdapter(getActivity().getApplicationContext(), R.id.coupon_item_content, data);
                    mList1.setAdapter(couponAdapter);
                    // Scrolls the refreshed list back to its first row.
                    mList1.setSelection(0);
                }
            } else {
                mList.setAdapter(null);
                // show no coupons message when the user has no coupons
                View v = (View) getView().findViewById(R.id.no_coupons_message);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
        } finally {

            // This runs even after a drawing failure, so the stored count still follows the
            // server's list.
            int currentCount = getCouponCount();
            // set if only there is a change to the coupon count
            if(value.size() != currentCount) {
                SharedPref.getInstance().setPref("coupon_count",value.size());
            }

            // Example: with 2 stored and 3 received, 3 is saved and a rating prompt is scheduled.
            // With 1 received, 1 is saved and nothing is scheduled, so a later reply of 2 prompts
            // again.
            if(value.size() > currentCount) {
                // The activity is checked when the delayed task runs, 3000 ms later, because the
                // fragment may be detached by then. The tracking event is sent even when it is.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).askForRatingIfSuitable(true);
                        }
                        GoogleAPIUtil.getInstance().trackEvent("Rating","Popup Requested","After coupon_Count change ");
                    }
                }, 3000);
            }
        }
    }

    /**
     * Stays null until showCoupons fills a non-empty list. Copy clicks only come from rows this
     * adapter builds.
     */
    CouponAdapter couponAdapter;


    @EvdezoInclude
    class CouponAdapter extends ArrayAdapter<Map> {
        Map[] items = null;
        Context context;
        int layoutId;

        public CouponAdapter(Context context, int layoutResourceId, Map[] data) {
            super(context, layoutResourceId, data);
            this.layoutId = layoutResourceId;
            this.context = context;
            this.items = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Map data = getItem(position);

            // Do all view operations here
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_coupons_item, parent, false);
            AQuery query = new AQuery(v);


            try {
                if (data.get("value") != null) {
                    query.id(R.id.coupon_value).text(data.get("value").toString());
                }

                if (data.get("code") != null) {
                    // The code is shown in upper case here, but onClick copies it in its stored
                    // case.
                    query.id(R.id.referral_coupon_code).text(data.get("code").toString().toUpperCase());
                }
                if (data.get("expires_at") != null) {
                    query.id(R.id.number_days_left).text(data.get("expires_at").toString());
                }
                if (data.get("conditions") != null) {
                    query.id(R.id.condition_coupon_redeem).text(data.get("conditions").toString());
                }
                // The fragment handles copy clicks. The position tags let onClick find this row's
                // map in the adapter.
                query.id(R.id.copy_btn).clicked(MyCreditsFragment.this);
                query.id(R.id.coupon_issue_date).tag(position);
                query.id(R.id.referral_coupon_code).tag(position);
                query.id(R.id.copy_btn).tag(position);
            } catch (Exception e) {
                // An exception is logged, and the row is returned with whatever fields were
                // already set.
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
            return v;
        }
    }


    // copies the coupon code and shows a toast on clicks
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        switch (v.getId()) {
            case R.id.copy_btn:
                // The tag is the position set in getView, read back through its string form.
                int pos = Integer.parseInt(tag.toString());

                Map data = couponAdapter.getItem(pos);
                if (data.get("code") == null) {
                    break;
                }
                String value = data.get("code").toString();
                // Below API 11, the older text clipboard takes plain text. Newer versions take a
                // ClipData labelled "Copied Text".
                if (android.os.Build.VERSION.SDK_INT < 11)
                {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getActivity().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    clipboard.setText(value);
                } else
                {
                    android.content.ClipboardManager clipboard =(android.content.ClipboardManager) getActivity().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", value);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getActivity(), "Copied code: " + value.toUpperCase() + " to clipboard", Toast.LENGTH_LONG).show();
                break;
            default:
                break;

        }
    }

    private void showCreditData() {
        // Reads the map stored by the resume callback. Before a first successful fetch this is
        // null, and nothing is drawn.
        HashMap creditData = (HashMap) AppConfig.getInstance().getObject("credit_data");

        Log.d(TAG, "" + creditData);

        if (creditData != null) {
            AQuery query = new AQuery(getView());
            // Concatenating with "" turns numbers into text, and a missing entry shows as "null".
            query.id(R.id.approved_credits).text(creditData.get("approved_credits") + "");
            query.id(R.id.unapproved_credits).text(creditData.get("unapproved_credits") + "");
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }
}
