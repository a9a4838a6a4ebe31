/*
 * Hosts the chat screen: sets up the toolbar, adds the chat fragment and fetches the customer's
 * contact phone. When the chat fragment reports a product slug, a product-details fragment is
 * pushed onto the back stack and a "Buy now" toolbar item with id 1 is added. Both buy paths pop
 * back and place an order for the last product that the details fragment reported. Back handling
 * removes that item when the last pushed fragment leaves, and restarts HomeActivity in a fresh
 * task when nothing is stacked. initiatePlaceOrder posts the order and writes status messages into
 * the chat fragment.
 */
package com.selbedex.android.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.NewProductDetailsFragment;
import com.selbedex.android.model.Product;
import com.selbedex.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import okhttp3.Request;

import especial.core.okhttp.HttpCon;
import com.selbedex.android.util.AppConfig;
import especial.core.util.URLs;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends HomeActivity {

    private final String TAG = "ChatActivity";
    private FragmentChat chatFragment;
    private Toolbar myToolbar;

    @Override
    public void onBackPressed() {

        int count = getSupportFragmentManager().getBackStackEntryCount();
        // The chat fragment is added without a back stack entry, so zero means only the chat is
        // showing.
        if (count == 0) {
            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK removes the current task, this activity included, leaving
            // HomeActivity as the only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // A count of one means the details fragment is about to be popped, so its Buy now item
            // (id 1) is removed with it.
            if (count == 1) {
                if (myToolbar.getMenu().findItem(1) != null)
                    myToolbar.getMenu().removeItem(1);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Must run before any itemClick, because those handlers and onBackPressed use myToolbar.
        setToolbar();

        chatFragment = new com.selbedex.android.chat.FragmentChat();
        chatFragment.setCallback(new ItemClickCallback() {
            @Override
            public void itemClick(final String item) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                NewProductDetailsFragment productFrag = new NewProductDetailsFragment(item, true);
                productFrag.setPlaceOrderCallback(new ItemBuyCallback() {
                    @Override
                    public void setDetails(Product product) {
                        // Stores the product so both the fragment's buy() and the toolbar item can
                        // use it; it stays null until this is called.
                        last_selected_product = product;
                    }

                    @Override
                    public void buy() {
                        if (last_selected_product != null) {
                            // Popping first closes the details fragment and removes its menu item
                            // before the order message is added to the chat.
                            onBackPressed();
                            initiatePlaceOrder(last_selected_product.getProductId());
                        }
                    }
                });
                // "_fragment_" serves as both the fragment tag and the back stack entry name.
                fragmentTransaction.add(R.id.contentContainer, productFrag, "_fragment_").addToBackStack("_fragment_").commit();
                // Group 0, id 1, order 101; id 1 is the id onBackPressed looks for and removes.
                MenuItem item1 = myToolbar.getMenu().add(0, 1, 101, "Buy now");
                item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (last_selected_product != null) {
                            onBackPressed();
                            initiatePlaceOrder(last_selected_product.getProductId());
                            return true;
                        }
                        return false;
                    }
                });
                item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                myToolbar.invalidate();
            }

            @Override
            public void scrolltobottom() {

            }

            @Override
            public void retry(Chats.Inputs data) {

            }
        });

        // The request runs once per onCreate; only a non-empty response with a "phone" key fills
        // user_contact_phone, and error or failure leaves it null.
        HttpCon.getInstance().get(Uri.parse("chat/get_customer_contact.json"), new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int code, String response, Request ab) {
                Log.e(TAG, String.valueOf(response));
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject obj = JSONObjectInstrumentation.init(response);
                        if (obj.has("phone"))
                            user_contact_phone = obj.optString("phone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void error(int code1) {

            }

            @Override
            public void failed() {

            }
        }, String.class);

        // Added without addToBackStack, which keeps the back stack count at zero while only the
        // chat is shown.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_container, chatFragment, "_fragment_chat_");
        fragmentTransaction.commit();
    }

    private Product last_selected_product;
    private String user_contact_phone;

    public void setToolbar() {
        myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setContentInsetsAbsolute(0, 0);
        // The title comes from AppConfig and falls back to "ShopChat".
        myToolbar.setTitle(AppConfig.getInstance().get("chat_assistant_title", "ShopChat"));
        myToolbar.inflateMenu(R.menu.chat_home_menu);
        myToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_chat_settings:
                        new ChatSettings().show(getSupportFragmentManager(), "CHAT_SETTINGS");
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_2x);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow goes through the same back-stack logic as the system back
                // key.
                onBackPressed();
            }
        });
    }

    public void initiatePlaceOrder(int variant_id) {
        // The stored preference wins; the phone fetched in onCreate is used only when the
        // preference is null.
        String contact_number = SharedPref.getInstance().getPrefString("phone");
        if (contact_number == null)
            contact_number = user_contact_phone;

        String default_msg;
        default_msg = getString(R.string.chat_product_selected);
        // This message is shown before the request is sent, whatever the outcome.
        chatFragment.addChat("LEFT", default_msg, null, null, false, false);

        try {
            JSONObject obj = new JSONObject();

            obj.put("campaign_name", "ShopChat");
            // If both phone sources are null, org.json's put with a null value leaves "phone" out
            // of the body.
            obj.put("phone", contact_number);
            obj.put("product_id", variant_id);
            // Uses the saved chat language, falling back to the device's language code.
            obj.put("lang", SharedPref.getInstance().getPref("chat_language", Locale.getDefault().getLanguage()));
            HttpCon.getInstance().post(Uri.parse(URLs.HOST + "chat/place_order.json"), obj, new HttpCon.HttpConCallback<String>() {
                @Override
                public void success(int code, String response, Request ab) {
                    Log.e(TAG, "success:  " + response);
                    // The confirmation appears only on success; error and failure show nothing in
                    // the chat.
                    chatFragment.addChat("LEFT", getString(R.string.chat_order_callback_message), null, null, false, false);
                }

                @Override
                public void error(int code) {
                }

                @Override
                public void failed() {

                }
            }, String.class);
        } catch (JSONException e) {
            // Only the put calls above can throw here; in that case the request is never sent.
            Log.e(TAG, "onClick: ", e);
        }
    }
}
