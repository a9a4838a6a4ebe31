package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.activity.TicketListActivity;
import com.selbedex.android.fragment.ContactUsFragment;
import com.selbedex.android.gcm.FCMBroadcastReceiver;
import com.selbedex.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J14: contact us, help-desk tickets and the stylist chat invite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpChatTest {

    @Test
    public void contactUsLeadsToAHelpDeskTicketKeptOnTheDevice() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        home.completeMenuAction("webview", "contact");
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
