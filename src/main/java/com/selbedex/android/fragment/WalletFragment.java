/*
 * Lets the user pick one payment wallet from a grid and start payment with it. The wallet list is
 * built once, on the first onResume, from a JSON array read from AppConfig with a built-in
 * fallback. Each array element has a single key, the payment code, whose value gives the image, an
 * initial selected flag and an offer message. walletSelected holds the code that is passed on: the
 * last entry flagged selected sets it, and each grid tap replaces it while moving the selected
 * flag so the adapter redraws. The pay button hands walletSelected to the host activity, which
 * must be an OnlinePaymentActivity.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.selbedex.android.OnlinePaymentActivity;
import com.selbedex.android.R;
import com.selbedex.android.adapter.WalletAdapter;
import com.selbedex.android.payment.Wallet;
import com.selbedex.android.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends SelbedexFragment implements View.OnClickListener {
    WalletAdapter adp;
    GridView grid;
    /**
     * Backing list shared with adp; filled in onResume and read by the tap handler, so both work
     * on the same Wallet objects.
     */
    List<Wallet>list;
    RelativeLayout rl;
    String walletCodeJSON;  // AppConfig wallet_codes_new
    /**
     * Payment code sent on pay; null until a config entry is flagged selected or a wallet is
     * tapped.
     */
    String walletSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_wallet, container, false);

        grid = (GridView) v.findViewById(R.id.gridView);
        // Starts empty; onResume fills it, so the grid shows nothing before then.
        list = new ArrayList<>();

        //using grid view to populate the elements
        adp = new WalletAdapter(list, getActivity());
        grid.setAdapter(adp);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, which matches the grid because adp was built
                // over this same list.
                Log.d("sellected wallet", list.get(position).getPaymentCode());
                walletSelected = list.get(position).getPaymentCode();
               redrawSelection(position);
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached in onStart because getView returns the layout only after onCreateView has run.
        getView().findViewById(R.id.wallet_pay_now).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled on every resume so the button works again when the user comes back to this
        // screen.
        getView().findViewById(R.id.wallet_pay_now).setEnabled(true);
        // Parsing runs only while the list is empty, so coming back to the fragment keeps the
        // user's current pick instead of resetting it to the config default.
        if(list.isEmpty()) {

            walletCodeJSON = AppConfig.getInstance().get("wallet_codes_new", "[{'PAYTM':{'image':'http://images1.shop.example/assets/paytm.jpg','selected':true,'offer_message':''}},{'MOBIKWIK':{'image':'http://images1.shop.example/assets/mobiwik.jpg','selected':false,'offer_message':''}},{'FREECHARGE':{'image':'http://images1.shop.example/assets/freecharge2.png','selected':false,'offer_message':''}},{'OLAMONEY':{'image':'http://images1.shop.example/assets/olamoney.jpg','selected':false,'offer_message':''}},{'PAYUMONEY':{'image':'http://images1.shop.example/assets/payU.jpg','selected':false,'offer_message':''}}]");

            try {

                JSONArray jsonArray = new JSONArray(walletCodeJSON);
                Map<String, String> getWalletCodes = new HashMap<String, String>();
                //   Setting the elements in the grid view, by creating a list of wallets
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is expected to look like {'CODE':{...}}; only the first key is
                    // read, so any extra keys in the same object are ignored.
                    String paymentCode = jsonArray.getJSONObject(i).keys().next();
                    JSONObject nestedObject = jsonArray.getJSONObject(i).getJSONObject(paymentCode);
                    String image = nestedObject.optString("image");
                    // A missing flag reads as false; if several entries are true the last one
                    // wins, since each overwrites walletSelected.
                    boolean selected = nestedObject.optBoolean("selected");
                    if(selected) {
                        walletSelected = paymentCode;
                    }
                    String offer = nestedObject.optString("offer_message");

                    list.add(new Wallet(image, paymentCode, selected, offer));
                }

            } catch (JSONException e) {
                // A malformed entry stops the loop, but wallets added before it stay in the list
                // and are still shown.
                e.printStackTrace();
            }

        }
        // Runs on every resume so the grid reflects the list whether or not it was just rebuilt.
        adp.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.wallet_pay_now:
                Log.d("wallet_pay_now","selected");
                // passing the final selected wallet to startWalletPayment
                ((OnlinePaymentActivity)getActivity()).startWalletPayment(walletSelected);
                break;
            default:
                break;
        }
    }


    // Redraw the grid view with updated selected wallet
    public void redrawSelection(int position)
    {

       // Clears every flag first so that only the tapped wallet ends up selected; tapping position
       // 2 of 5 leaves item 2 alone set to true.
       for(int i=0;i<adp.getCount();i++) {
            ((Wallet)adp.getItem(i)).setSelected(false);
        }
       ((Wallet)adp.getItem(position)).setSelected(true);
       adp.notifyDataSetChanged();
    }

}
