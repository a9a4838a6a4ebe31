package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.R;
import com.selbedex.android.model.FeedItem;
import com.selbedex.android.util.JsonParserUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The exit promotion: the coupons and offers of the prefetched promotion feed (its "promotions"),
 * shown as tiles when the user is about to leave the app. A tile opens its offer.
 */
public class CouponandOffersFragment extends SelbedexFragment implements View.OnClickListener {

    public CouponandOffersFragment() {
    }

    @SuppressLint("ValidFragment")
    public CouponandOffersFragment(String initialJson) {
        Bundle args = new Bundle();
        args.putString("initialJson", initialJson);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_and_offers, container, false);
        String initialJson = getArguments() != null ? getArguments().getString("initialJson") : null;
        List<FeedItem> offers = new ArrayList<>();
        try {
            JSONArray promotions = initialJson == null ? null : new JSONObject(initialJson).optJSONArray("promotions");
            for (int i = 0; promotions != null && i < promotions.length(); i++) {
                offers.add(JsonParserUtil.parsePromotion(promotions.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.coupons_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CouponsandOffersAdapter(getActivity(), offers));
        view.findViewById(R.id.coupons_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
