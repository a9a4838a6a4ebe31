package com.selbedex.android.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbedex.android.R;

import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "My credits" from the credits API: the user's credit balance and each credit with its amount,
 * reason and expiry.
 */
public class EspecialCreditsFragment extends SelbedexFragment implements HttpCon.HttpConCallback<String> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_especial_credits, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (verifyLoggedIn()) {
            showProgress(null);
            HttpCon.getInstance().get(Uri.parse(URLs.HOST + "credits.json"), this, String.class);
        }
    }

    @Override
    public void success(int code, String response, Request request) {
        hideProgress();
        View view = getView();
        if (view == null || response == null) {
            return;
        }
        try {
            JSONObject credits = new JSONObject(response);
            ((TextView) view.findViewById(R.id.credits_total)).setText("Rs " + credits.optString("total_credits", "0"));
            List<String> rows = new ArrayList<>();
            JSONArray list = credits.optJSONArray("credits");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject credit = list.getJSONObject(i);
                rows.add("Rs " + credit.optString("amount") + "  " + credit.optString("description")
                        + (credit.optString("expires_at").isEmpty() ? "" : "\nExpires on " + credit.optString("expires_at")));
            }
            ((ListView) view.findViewById(R.id.credits_list)).setAdapter(
                    new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            view.findViewById(R.id.credits_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void error(int code) {
        hideProgress();
    }

    @Override
    public void failed() {
        hideProgress();
    }
}
