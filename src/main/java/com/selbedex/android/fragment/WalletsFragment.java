package com.selbedex.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selbedex.android.OnlinePaymentActivity;
import com.selbedex.android.R;
import com.selbedex.android.payment.PaymentActivity;
import com.selbedex.android.payment.Wallet;
import com.selbedex.android.payment.WalletAdapter;
import com.selbedex.android.util.AppConfig;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet choice of the payment screen: the wallets named by the wallet_codes_new setting, one of
 * them selected (WalletClickListener moves the selection); Pay starts the payment with the
 * selected wallet in the host activity.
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
        walletList.setOnItemClickListener(new WalletClickListener(this));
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

    /**
     * Tap handler for the wallet list. It keeps at most one entry of paymentMethods flagged selected,
     * and mirrors that entry in selectedIndex and selectedPaymentCode.
     */
    @EvdezoInclude
    static class WalletClickListener implements AdapterView.OnItemClickListener {
        final WalletsFragment walletsFragment;

        WalletClickListener(WalletsFragment walletsFragment) {
            this.walletsFragment = walletsFragment;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Patch patch = EvdezoCrashReporter.getPatch(WalletClickListener.class, "onItemClick", AdapterView.class, View.class, Integer.TYPE, Long.TYPE);
            if (patch != null) {
                Object[] arguments = new Object[4];
                arguments[0] = adapterView;
                arguments[1] = view;
                arguments[2] = Integer.valueOf(position);
                arguments[3] = Long.valueOf(id);
                patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(arguments).toPatchJoinPoint());
                return;
            }
            Log.d("sellected wallet", this.walletsFragment.paymentMethods.get(position).getPaymentCode() + " Position:" + position + " selectedIndex :" + this.walletsFragment.selectedIndex);
            // Acts only when a different row is tapped while some entry is already selected. A tap on
            // the current row, or any tap while selectedIndex is negative, changes nothing.
            if (this.walletsFragment.selectedIndex != position && this.walletsFragment.selectedIndex >= 0) {
                // The old flag is cleared before selectedIndex is overwritten, because the old index
                // is not kept anywhere else.
                this.walletsFragment.paymentMethods.get(this.walletsFragment.selectedIndex).setSelected(false);
                this.walletsFragment.selectedPaymentCode = this.walletsFragment.paymentMethods.get(position).getPaymentCode();
                this.walletsFragment.selectedIndex = position;
                this.walletsFragment.paymentMethods.get(this.walletsFragment.selectedIndex).setSelected(true);
                this.walletsFragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
