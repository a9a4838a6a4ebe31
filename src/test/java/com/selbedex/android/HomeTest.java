package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selbedex.android.fragment.FeedView;
import com.selbedex.android.sale.SalePageFragment;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.server.ShopServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home screen and the side menu of categories. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void homeShowsProductsAndTheSideMenuOpensACategoryFeed() {
        AppDriver app = new AppDriver();
        Activity home = app.startSignedIn();
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        app.settle(2000);
        app.snap("home-cards");
        // The swipe view's cards carry the home feed's products with their prices.
        List<String> onHome = texts(home.findViewById(R.id.tinder_view_photo_stack));
        assertTrue(onHome.toString(), onHome.contains("Indigo Cotton Kurta") && onHome.contains("MRP: 1299"));
        assertEquals("Your orders", ((TextView) home.findViewById(R.id.your_order_text)).getText().toString());

        // The side menu is built from the server's categories; a top category opens to its children.
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.recyclerview);
        List<String> entries = texts(menu);
        assertTrue(entries.toString(), entries.contains("Women") && entries.contains("Accessories") && !entries.contains("Kurtas"));
        find(menu, "Women").performClick();
        app.settle(500);
        assertEquals("[Women, Kurtas, Tops, Sarees]", texts(menu).subList(0, 4).toString());

        find(menu, "Kurtas").performClick();
        app.settle(3000);
        app.snap("kurtas-feed");
        FeedView feed = (FeedView) ((HomeActivity) home).getSupportFragmentManager().findFragmentByTag("/women/kurtas.json");
        assertNotNull(feed);
        assertEquals("[Indigo Cotton Kurta, Mustard Printed Kurta, Rose Anarkali Kurta]", FeedTest.titles(feed).toString());
        assertTrue(texts(feed.getView()).contains("Kurtas"));
    }

    @Test
    public void anInAppNotificationLeadsToTheSalePageAndEditorialLinksOpenTheirPage() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        app.settle(1500);
        int eventsBefore = ShopServer.start().events().length();
        // The new-arrivals feed comes with an in-app notification from the server.
        home.openFeedView("/new-arrivals.json");
        app.settle(3000);
        app.snap("in-app-notification");
        Fragment notification = home.getSupportFragmentManager().findFragmentByTag("in_app_notification");
        assertNotNull(notification);
        List<String> shown = texts(notification.getView());
        assertTrue(shown.toString(), shown.contains("The big sale is on") && shown.contains("Up to 40% off sarees and kurtas"));

        notification.getView().findViewById(R.id.in_app_notification_container).performClick();
        app.settle(3000);
        app.snap("sale-page");
        Fragment sale = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof SalePageFragment) sale = f;
        assertNotNull(String.valueOf(home.getSupportFragmentManager().getFragments()), sale);
        assertTrue(texts(sale.getView()).toString(), texts(sale.getView()).contains("Sarees under Rs. 2500"));
        // The server hears that the notification was seen and clicked.
        String reported = "";
        JSONArray events = ShopServer.start().events();
        for (int i = eventsBefore; i < events.length(); i++)
            if (events.getJSONObject(i).getString("path").endsWith("in_app_notifications/update_data"))
                reported += events.getJSONObject(i).getJSONObject("query").getJSONArray("attribute").getString(0) + " ";
        assertEquals("is_viewed is_clicked ", reported);

        UrlUtil.openUrl("http://127.0.0.1:8642/style-edit-editorial", home);
        app.settle(3000);
        app.snap("editorial-page");
        // The editorial's "columns" 12: a row of one picture, then a row of two.
        Fragment editorial = home.getSupportFragmentManager().findFragmentByTag("editorial_final_fragment");
        RecyclerView rows = (RecyclerView) editorial.getView().findViewById(R.id.editorial_new);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void withTheLeftDrawerOffTheFullScreenMenuOpensASubcategoryFeed() throws Exception {
        ShopServer.start().setPreference("enable_left_drawer", "false");
        try {
            AppDriver app = new AppDriver();
            HomeActivity home = (HomeActivity) app.startSignedIn();
            app.settle(1500);
            ViewGroup toolbar = (ViewGroup) home.findViewById(R.id.toolbar);
            for (int i = 0; i < toolbar.getChildCount(); i++)
                if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
            Activity menu = app.follow(3000);
            assertTrue(String.valueOf(menu), menu instanceof CustomNavigationDrawerActivity);
            find(menu.findViewById(R.id.tabs_in_nav), "Accessories").performClick();
            app.settle(1000);
            app.snap("menu-second-level");
            View second = menu.findViewById(R.id.second_level_nav_bar);
            assertTrue(texts(second).toString(), texts(second).containsAll(Arrays.asList("Bags", "Jewellery")));
            find(second, "Jewellery").performClick();
            app.settle(500);
            assertTrue(menu.isFinishing());
            app.current = home;
            shadowOf(home).receiveResult(menu.getIntent(), Activity.RESULT_OK, shadowOf(menu).getResultIntent());
            app.settle(3000);
            FeedView feed = (FeedView) home.getSupportFragmentManager().findFragmentByTag("/accessories/women-jewellery.json");
            assertTrue(FeedTest.titles(feed).contains("Oxidised Jhumkas"));
            // A row without children in the home screen's own menu opens its feed.
            find(home.findViewById(R.id.tabs_in_nav), "New Arrivals").performClick();
            app.settle(3000);
            assertNotNull(home.getSupportFragmentManager().findFragmentByTag("/new-arrivals.json"));
        } finally {
            ShopServer.start().setPreference("enable_left_drawer", "true");
        }
    }

    @Test
    public void byTheAppsOwnDefaultHomeIsACardStackThatMovesToTheNextCard() throws Exception {
        ShopServer.start().setPreference("disable_new_tinder", "false");
        try {
            AppDriver app = new AppDriver();
            HomeActivity home = (HomeActivity) app.startSignedIn();
            app.settle(2000);
            AdapterViewFlipper cards = (AdapterViewFlipper) home.findViewById(R.id.tinder_cards);
            String first = texts(cards.getCurrentView()).toString();
            home.findViewById(R.id.tinder_next).performClick();
            app.settle(500);
            app.snap("home-card-stack");
            assertEquals(1, cards.getDisplayedChild());
            assertTrue(first, !first.equals(texts(cards.getCurrentView()).toString()));
            // The card shows its name within the stack's height, and no wishlist claim.
            View card = ((ViewGroup) cards.getCurrentView()).getChildAt(0);
            TextView title = (TextView) card.findViewById(R.id.title);
            assertTrue(title.getText().length() > 0 && title.getGlobalVisibleRect(new Rect()));
            assertTrue(!card.findViewById(R.id.from_the_wishlist).isShown());
            // A tap on the card opens its product's page.
            card.performClick();
            app.settle(1500);
            app.snap("card-product-page");
            assertTrue(texts(CartTest.top(home).getView()).contains(title.getText().toString()));
        } finally {
            ShopServer.start().setPreference("disable_new_tinder", "true");
        }
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (v.getParent() instanceof View && !v.isClickable()) v = (View) v.getParent();
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
