package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.activity.TicketListActivity;
import com.selbedex.android.chat.ChatActivity;
import com.selbedex.android.fragment.ContactUsFragment;
import com.selbedex.android.gcm.FCMBroadcastReceiver;
import com.selbedex.android.gcm.FCMNotificationIntentService;
import com.selbedex.android.util.SharedPref;
import com.selbedex.server.ShopServer;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Contact us, help-desk tickets, the stylist chat and its invite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpChatTest {

    @Test
    public void contactUsLeadsToAHelpDeskTicketKeptOnTheDevice() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        // The main menu's Contact Us row (action "webview") opens the screen.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Activity menu = app.follow(3000);
        HomeTest.find(root(menu), "Contact Us").performClick();
        shadowOf(home).receiveResult(menu.getIntent(), Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        app.settle(1000);
        ContactUsFragment contact = (ContactUsFragment) home.getSupportFragmentManager().findFragmentByTag("contact");
        assertNotNull(contact);
        assertEquals("1800-000-0000", ((TextView) contact.getView().findViewById(R.id.contact_no)).getText().toString());
        app.snap("contact-us");

        contact.getView().findViewById(R.id.contact_conversation).performClick();
        Activity tickets = app.follow(3000);
        assertTrue(String.valueOf(tickets), tickets instanceof TicketListActivity);
        assertNotNull(find(root(tickets), "No conversations yet"));
        find(root(tickets), "New conversation").performClick();
        Activity feedback = app.follow(3000);
        assertTrue(String.valueOf(feedback), feedback instanceof FeedbackActivity);

        // an empty message is refused and nothing is kept
        find(root(feedback), "Send").performClick();
        EditText message = (EditText) find(root(feedback), "How can we help you?");
        assertNotNull(message.getError());
        assertTrue(!feedback.isFinishing());

        ((EditText) find(root(feedback), "Subject")).setText("Late parcel");
        message.setText("My order has not arrived yet");
        find(root(feedback), "Send").performClick();
        app.settle(300);
        assertEquals("Your message has been saved on this device", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        Activity list = app.open(TicketListActivity.class, new Intent());
        app.settle(300);
        assertNotNull(find(root(list), "Late parcel"));
        app.snap("tickets");
    }

    @Test
    public void theStylistChatSendsTheUsersMessagesAndListsThemAgain() throws Exception {
        AppDriver app = new AppDriver();
        app.startSignedIn();
        SharedPref.getInstance().setPref("chat_language", "hi"); // as the chat settings keep it
        Activity chat = app.open(ChatActivity.class, new Intent());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Is the tan tote roomy?");
        chat.findViewById(R.id.chat_action).performClick();
        app.settle(1500);
        app.snap("chat");
        JSONArray sent = ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONArray("chat");
        assertEquals("hi", sent.getJSONObject(sent.length() - 1).getString("lang"));
        View row = (View) find(root(chat), "Is the tan tote roomy?").getParent();
        assertNull(((ImageView) row.findViewById(R.id.img)).getDrawable());
        assertNotNull(find(root(app.open(ChatActivity.class, new Intent())), "Is the tan tote roomy?"));
    }

    @Test
    public void aStylistInvitePushOpensTheChatPopupAndAcceptingTellsTheServer() throws Exception {
        AppDriver app = new AppDriver();
        app.startSignedIn();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("extra_details", "stylist42");
        new FCMBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        Activity chat = app.follow(3000);
        assertTrue(String.valueOf(chat), chat instanceof StylistChatActivity);
        app.settle(500);
        app.snap("stylist-chat");
        chat.findViewById(R.id.Stylist_chat_popup_image).performClick();
        app.settle(1000);
        assertTrue(chat.isFinishing());
        String events = ShopServer.start().events().toString();
        assertTrue(events, events.contains("invite_success"));
        assertTrue(events, events.contains("accept_invite"));

        // With another app in front no chat opens, and the invite is queued for a notification.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(other));
        RuntimeEnvironment.getApplication().sendBroadcast(push.setClass(RuntimeEnvironment.getApplication(), FCMBroadcastReceiver.class));
        app.settle(300);
        Intent queued = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(queued);
        assertEquals(FCMNotificationIntentService.class.getName(), queued.getComponent().getClassName());
    }

    @Test
    public void aJewelleryPageOffersACallBackWhoseRequestReachesTheShop() throws Exception {
        ShopServer.start().setPreference("disable_new_pdp", "true");
        try {
            AppDriver app = new AppDriver();
            HomeActivity home = (HomeActivity) app.startSignedIn();
            app.settle(1000);
            home.showProductDetailsPage("gold-tone-necklace", false);
            app.settle(2500);
            View product = home.getSupportFragmentManager().findFragmentByTag("gold-tone-necklace").getView();
            TextView callToBuy = (TextView) product.findViewById(R.id.ButtonCallForBlueStone);
            assertEquals("Call to Buy", callToBuy.getText().toString());
            callToBuy.performClick();
            app.settle(1000);
            View support = home.getSupportFragmentManager().findFragmentByTag("blueStoneSupportFragment").getView();
            assertEquals("Rs. 1199", ((TextView) support.findViewById(R.id.price_in_bluestone)).getText().toString());
            assertEquals("Metal : Rs. 900 , Making : Rs. 299 ", ((TextView) support.findViewById(R.id.price_break_up)).getText().toString());

            // a short name or a phone that is not 10 digits is refused
            ((EditText) support.findViewById(R.id.person_name)).setText("As");
            ((EditText) support.findViewById(R.id.person_mobile_no)).setText("98765");
            support.findViewById(R.id.submit_in_call_to_buy).performClick();
            assertEquals("Please enter the valid data", ShadowToast.getTextOfLatestToast());
            ((EditText) support.findViewById(R.id.person_name)).setText("Asha Rao");
            ((EditText) support.findViewById(R.id.person_mobile_no)).setText("9876543210");
            app.snap("call-to-buy");
            support.findViewById(R.id.submit_in_call_to_buy).performClick();
            app.settle(1500);
            assertEquals("Thank you! Our jewellery consultant will soon get in touch with you.", ShadowToast.getTextOfLatestToast());
            JSONArray events = ShopServer.start().events();
            JSONObject last = events.getJSONObject(events.length() - 1);
            assertEquals("shopping_cart/gold-tone-necklace/call_to_buy_or_home_trial.json", last.getString("path"));
            assertEquals("call_to_buy", last.getJSONObject("body").getString("checkout_type"));
            assertEquals("1121", last.getJSONObject("body").getString("variant_id"));
            assertEquals("9876543210", last.getJSONObject("body").getString("phone"));
        } finally {
            ShopServer.start().setPreference("disable_new_pdp", "false");
        }
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view whose text or hint is the given text. */
    static View find(View view, String text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.equals(String.valueOf(textView.getText())) || text.equals(String.valueOf(textView.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
