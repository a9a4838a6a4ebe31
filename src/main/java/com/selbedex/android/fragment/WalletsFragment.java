package com.selbedex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selbedex.android.OnlinePaymentActivity;
import com.selbedex.android.R;
import com.selbedex.android.payment.PaymentActivity;
import com.selbedex.android.payment.Wallet;
import com.selbedex.android.payment.WalletAdapter;
import com.selbedex.android.util.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet choice of the payment screen: the wallets named by the wallet_codes_new setting, one of
 * them selected (WalletsFragment$1 moves the selection); Pay starts the payment with the selected
 * wallet in the host activity. This class declares no anonymous classes, since WalletsFragment$1
 * is taken.
 */
public class WalletsFragment extends SelbedexFragment implements View.OnClickListener {

    private static final String DEFAULT_WALLETS = "[{'PAYTM':{'image':'','selected':true,'offer_message':''}},"
            + "{'MOBIKWIK':{'image':'','selected':false,'offer_message':''}}]";

    List<Wallet> paymentMethods = new ArrayList<>();
    int selectedIndex = -1;
    String selectedPaymentCode;
    WalletAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallets, container, false);
        if (paymentMethods.isEmpty()) {
            loadWallets();
        }
        adapter = new WalletAdapter(paymentMethods, getActivity());
        GridView walletList = (GridView) view.findViewById(R.id.wallet_list);
        walletList.setAdapter(adapter);
        walletList.setOnItemClickListener(new WalletsFragment$1(this));
        view.findViewById(R.id.wallet_pay_now).setOnClickListener(this);
        return view;
    }

    /**
     * Each entry of the setting is {CODE: {image, selected, offer_message}}; the last one marked
     * selected starts selected, else the first.
     */
    private void loadWallets() {
        try {
            JSONArray wallets = new JSONArray(AppConfig.getInstance().get("wallet_codes_new", DEFAULT_WALLETS));
            for (int i = 0; i < wallets.length(); i++) {
                Iterator<String> keys = wallets.getJSONObject(i).keys();
                String code = keys.next();
                JSONObject wallet = wallets.getJSONObject(i).getJSONObject(code);
                paymentMethods.add(new Wallet(wallet.optString("image"), code, false, wallet.optString("offer_message")));
                if (wallet.optBoolean("selected")) {
                    selectedIndex = i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (selectedIndex < 0 && !paymentMethods.isEmpty()) {
            selectedIndex = 0;
        }
        if (selectedIndex >= 0) {
            paymentMethods.get(selectedIndex).setSelected(true);
            selectedPaymentCode = paymentMethods.get(selectedIndex).getPaymentCode();
        }
    }

    @Override
    public void onClick(View v) {
        if (selectedPaymentCode == null) {
            return;
        }
        if (getActivity() instanceof PaymentActivity) {
            ((PaymentActivity) getActivity()).startWalletPayment(selectedPaymentCode);
        } else if (getActivity() instanceof OnlinePaymentActivity) {
            ((OnlinePaymentActivity) getActivity()).startWalletPayment(selectedPaymentCode);
        }
    }
}
