package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbedex.android.fragment.RatingFragment;

import com.selbedex.server.ShopServer;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app asks for a rating on its third launch; the stars given are sent to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatingTest {

    @Test
    public void thirdLaunchAsksForARatingAndTheStarsAreSent() throws Exception {
        AppDriver app = new AppDriver();
        app.startSignedIn();                        // launch 1 (through a shop link)
        app.open(HomeActivity.class, new Intent()); // launch 2: the splash's plain way home
        assertFalse(String.valueOf(app.current), followTo(app, RatingPopupActivity.class) instanceof RatingPopupActivity);
        HomeActivity home = app.open(HomeActivity.class, new Intent()); // launch 3
        Activity popup = followTo(app, RatingPopupActivity.class);
        assertTrue(String.valueOf(popup), popup instanceof RatingPopupActivity);
        assertEquals("Help us by rating the app", ((TextView) popup.findViewById(R.id.ask_rating_message)).getText().toString());

        popup.findViewById(R.id.ask_rating_submit).performClick(); // no star yet: stays open
        assertFalse(popup.isFinishing());
        popup.findViewById(R.id.star_4).performClick();
        app.snap("rating");
        popup.findViewById(R.id.ask_rating_submit).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        Intent result = shadowOf(popup).getResultIntent();
        assertEquals("4", result.getStringExtra("starRatingValue"));

        home.onActivityResult(home.ASK_RATING, Activity.RESULT_OK, result);
        app.settle(1000);
        assertTrue(home.progressDialog.isShowing()); // on its way to the store for 4 stars
        JSONArray events = ShopServer.start().events();
        JSONObject last = events.getJSONObject(events.length() - 1);
        assertEquals("event_notifications/notify_app_feedback.json", last.getString("path"));
        assertEquals("[\"4\"]", last.getJSONObject("query").getJSONArray("star_count").toString());
    }

    @Test
    public void aDeliveredOrderNoticeAsksForAScoreAndSendsItWithTheReason() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        JSONObject extra = new JSONObject().put("nps", "true").put("type", "delivered").put("order_id", "R100001")
                .put("is_old_user", "1").put("shipment_provider", "Courier").put("delivery_date", "2026-12-10")
                .put("customer_mobile", "9876543210").put("customer_name", "Asha").put("product_name", "Indigo cotton kurta");
        // the user taps the notification about the delivered order
        home.openNotificationContent("Order", "1", "/order-popup-nps", extra.toString(), "7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the dialog comes half a second later
        app.settle(1500);
        RatingFragment rating = (RatingFragment) home.getSupportFragmentManager().findFragmentByTag("rating");
        View view = rating.getView();
        view.findViewById(R.id.button_3).performClick();
        assertEquals(Color.GRAY, ((ColorDrawable) view.findViewById(R.id.button_3).getBackground()).getColor());
        view.findViewById(R.id.button_9).performClick();
        assertEquals("What did you like?", ((TextView) view.findViewById(R.id.suggestion_reason_content_text)).getText().toString());
        RadioButton reason = (RadioButton) ((RadioGroup) view.findViewById(R.id.npsRadioGroup)).getChildAt(1);
        assertEquals("Product Quality", reason.getText().toString());
        reason.performClick();
        app.snap("order-rating");
        view.findViewById(R.id.rating_submit).performClick();
        app.settle(1500);

        JSONArray events = ShopServer.start().events();
        String survey = null, stored = null;
        for (int i = 0; i < events.length(); i++) {
            String path = events.getJSONObject(i).getString("path");
            if (path.equals("api/surveybytoken/VN-55296")) survey = events.getJSONObject(i).getJSONObject("body").toString();
            if (path.equals("shopping_cart/R100001/store_customer_feedback_rating")) stored = events.getJSONObject(i).toString();
        }
        assertTrue(String.valueOf(survey), survey != null && survey.contains("Product Quality") && survey.contains("Selbedex Post Delivery"));
        assertTrue(String.valueOf(stored), stored != null && stored.contains("\"rating\":\"9\"") && stored.contains("delivered"));

        // Asked again, close closes it.
        home.openNotificationContent("Order", "1", "/order-popup-nps", extra.toString(), "7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        app.settle(1500);
        rating = (RatingFragment) home.getSupportFragmentManager().findFragmentByTag("rating");
        rating.getView().findViewById(R.id.close_rating).performClick();
        app.settle(500);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("rating") == null);
    }

    /** Follows what the app starts (a tutorial, say) until the given screen comes, or nothing more. */
    private static Activity followTo(AppDriver app, Class<?> type) {
        Activity next;
        do {
            next = app.follow(2500);
        } while (next != null && !type.isInstance(next));
        return next;
    }
}
