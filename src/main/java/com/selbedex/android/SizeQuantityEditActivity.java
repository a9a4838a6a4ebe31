package com.selbedex.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.selbedex.android.adapter.TabsPagerAdapter;
import com.selbedex.android.cart.CartViewFg;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.util.CallbackWrapperStack;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the size or quantity of a cart item (the "sizeQuantityJson" extra from the cart): a Size
 * tab and a Quantity tab; a choice is sent to the server, and the cart shows the cart that comes
 * back.
 */
public class SizeQuantityEditActivity extends SelbedexActivity implements CallbackWrapperStack.CallbackWrapper {

    private JSONObject item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_quantity_edit);
        SizeOption[] sizeOptions = new SizeOption[0];
        int selectedSizeId = 0;
        try {
            item = new JSONObject(getIntent().getStringExtra("sizeQuantityJson"));
            JSONArray variants = item.optJSONArray("variant_options");
            if (variants != null) {
                sizeOptions = new SizeOption[variants.length()];
                for (int i = 0; i < variants.length(); i++) {
                    JSONObject variant = variants.getJSONObject(i);
                    sizeOptions[i] = new SizeOption(variant.optInt("id"), variant.optString("name"), variant.optInt("count_on_hand"));
                }
            }
            selectedSizeId = item.optInt("variant", 0);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            item = new JSONObject();
        }
        ViewPager pager = (ViewPager) findViewById(R.id.size_quantity_pager);
        TabsPagerAdapter adapter = new TabsPagerAdapter(item.optInt("quantity_selected", 1), selectedSizeId,
                item.optInt("max_item_quantity", 5), sizeOptions, getSupportFragmentManager());
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.size_quantity_tabs)).setupWithViewPager(pager);
        if (getIntent().getBooleanExtra("quantityOpened", false) && adapter.getCount() > 1) {
            pager.setCurrentItem(1);
        }
    }

    public void onSizeSelected(int sizeId) {
        Uri.Builder builder = cartUrl("shopping_cart/" + sizeId + "/update_variant_cart.json");
        builder.appendQueryParameter("old_variant", item.optString("variant"));
        HttpClientHelper.getInstance().request(0, builder.build().toString(), null, null, this);
    }

    public void onQuantitySelected(int quantity) {
        Uri.Builder builder = cartUrl("shopping_cart/" + item.optString("variant") + "/add_to_cart.json");
        builder.appendQueryParameter("quantity", String.valueOf(quantity));
        HttpClientHelper.getInstance().request(0, builder.build().toString(), null, null, this);
    }

    private Uri.Builder cartUrl(String path) {
        Uri.Builder builder = Uri.parse(path).buildUpon();
        String[][] params = {{"order", "current_order"}, {"zip", "currentPinCode"}, {"payment_method", "payment_method"}};
        for (String[] param : params) {
            String value = getIntent().getStringExtra(param[1]);
            if (value != null) {
                builder.appendQueryParameter(param[0], value);
            }
        }
        return builder;
    }

    @Override
    public void onSucess(Request call, String responseObj, int code, Properties headers) {
        try {
            CartViewFg.setReloadOnChange(true, new JSONObject(responseObj));
            finish();
        } catch (JSONException e) {
            onFailed(call, code);
        }
    }

    @Override
    public void onError(Request call, String url, String errorMessage, int code) {
        onFailed(call, code);
    }

    @Override
    public void onFailed(Request call, int code) {
        if (!isFinishing()) {
            Toast.makeText(this, "Could not update the item. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
