package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbedex.android.feed.SortNewFeed;
import com.selbedex.android.fragment.FeedView;
import com.selbedex.android.pdp.EspecialSizeSelection;
import com.selbedex.server.ShopServer;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Product feeds (list and recycler), paging, the swipe view, sort and filters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {

    @Test
    public void sortAndFiltersChangeWhatAFeedLists() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        app.settle(1000);
        home.openFeedView("/women/kurtas.json");
        app.settle(3000);
        FeedView feed = (FeedView) home.getSupportFragmentManager().findFragmentByTag("/women/kurtas.json");
        assertEquals("[Indigo Cotton Kurta, Mustard Printed Kurta, Rose Anarkali Kurta]", titles(feed).toString());

        // A tap on the first product opens its own page.
        GridViewWithHeaderAndFooter grid = feed.getListView();
        int first = 0;
        while (grid.getAdapter().getItemViewType(first) < 0) first++;
        grid.performItemClick(null, first, 0);
        app.settle(2500);
        assertEquals("Indigo Cotton Kurta", ((TextView) feed.productDetailsFragment.getView().findViewById(R.id.title)).getText().toString());
        home.onBackPressed();
        app.settle(500);

        feed.getView().findViewById(R.id.sort_app).performClick();
        app.settle(1000);
        Fragment sort = home.getSupportFragmentManager().findFragmentByTag("Sort_dialog");
        assertEquals("[Popularity, Newest, Price: Low to High, Price: High to Low, Discount]", HomeTest.texts(sort.getView()).toString());
        sort.getView().findViewWithTag("sort_pricehigh").performClick();
        app.settle(3000);
        assertEquals("[Rose Anarkali Kurta, Mustard Printed Kurta, Indigo Cotton Kurta]", titles(feed).toString());

        // Size S: the anarkali comes in M and L only.
        feed.getView().findViewById(R.id.filter).performClick();
        app.settle(1500);
        Fragment filters = home.getSupportFragmentManager().findFragmentByTag("filter");
        HomeTest.find(filters.getView(), "Size").performClick();
        app.settle(500);
        app.snap("filters-size");
        HomeTest.find(filters.getView(), "S").performClick();
        filters.getView().findViewById(R.id.apply_filter).performClick();
        app.settle(3000);
        app.snap("kurtas-size-s");
        List<String> listed = titles(feed);
        assertEquals(listed.toString(), 2, listed.size());
        assertFalse(listed.contains("Rose Anarkali Kurta"));
    }

    @Test
    public void aLongFeedPagesInAsItScrollsAndTheSwipeViewMovesOn() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        app.settle(1500);
        RelativeLayout stack = (RelativeLayout) home.findViewById(R.id.tinder_view_photo_stack);
        assertEquals("Indigo Cotton Kurta", frontTitle(stack));
        home.findViewById(R.id.ButtonPass).performClick();
        app.settle(600);
        // the swipe animation runs on the looper's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.settle(1000);
        assertEquals("Mustard Printed Kurta", frontTitle(stack));

        home.openFeedView("/women.json");
        app.settle(3000);
        FeedView feed = (FeedView) home.getSupportFragmentManager().findFragmentByTag("/women.json");
        assertEquals(6, titles(feed).size());
        GridViewWithHeaderAndFooter grid = feed.getListView();
        grid.setSelection(grid.getAdapter().getCount() - 1);
        app.settle(3000);
        app.snap("women-page-2");
        List<String> listed = titles(feed);
        assertEquals(listed.toString(), 8, listed.size());
        assertEquals("Grey Chiffon Saree", listed.get(7));
    }

    @Test
    public void theNewRecyclerFeedListsTheCategoryWhenTheServerTurnsItOn() throws Exception {
        ShopServer.start().setPreference("app_new_feed_and_pdp", "true");
        try {
            AppDriver app = new AppDriver();
            HomeActivity home = (HomeActivity) app.startSignedIn();
            app.settle(1500);
            home.openFeedView("/women/kurtas.json");
            app.settle(3000);
            app.snap("new-feed");
            Fragment feed = home.getSupportFragmentManager().findFragmentByTag("newfeed/women/kurtas.json");
            List<String> shown = HomeTest.texts(feed.getView());
            assertTrue(shown.toString(), shown.contains("Kurtas (3)") && shown.contains("Indigo Cotton Kurta") && shown.contains("799"));
            RecyclerView rows = (RecyclerView) feed.getView().findViewById(R.id.feed_recycler);
            // the title row and the three kurtas
            assertEquals(4, rows.getAdapter().getItemCount());

            feed.getView().findViewById(R.id.sort_app).performClick();
            app.settle(1000);
            Fragment sort = home.getSupportFragmentManager().findFragmentByTag("sort");
            HomeTest.find(sort.getView(), "Price: High to Low").performClick();
            app.settle(3000);
            // the first product after the title row
            assertTrue(HomeTest.texts(rows.findViewHolderForAdapterPosition(1).itemView).contains("Rose Anarkali Kurta"));
            // As the system rebuilds it through the no-arg constructor, the sheet has no options
            // or feed and closes.
            new SortNewFeed().show(home.getSupportFragmentManager(), "rebuilt_sort");
            app.settle(500);
            assertNull(home.getSupportFragmentManager().findFragmentByTag("rebuilt_sort"));

            // Its page: name, brand and price; a pincode's delivery; a size into the cart.
            ShopServer.start().clearCart(AppDriver.SEEDED_EMAIL);
            rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
            app.settle(2000);
            Fragment page = CartTest.top(home);
            assertTrue(HomeTest.texts(page.getView()).toString(), HomeTest.texts(page.getView()).containsAll(Arrays.asList("Rose Anarkali Kurta", "Rangrez", "1499")));
            page.getView().findViewById(R.id.pdp_check_delivery).performClick();
            app.settle(500);
            View check = home.getSupportFragmentManager().findFragmentByTag("check_delivery").getView();
            for (String pincode : new String[] {"5600", "560001"}) {
                assertEquals("", ((TextView) page.getView().findViewById(R.id.pdp_delivery_message)).getText().toString());
                ((EditText) check.findViewById(R.id.check_delivery_pincode)).setText(pincode);
                check.findViewById(R.id.check_delivery_submit).performClick();
                app.settle(1500);
            }
            assertEquals("Delivered in 2-4 days . Cash on delivery available", ((TextView) page.getView().findViewById(R.id.pdp_delivery_message)).getText().toString());
            page.getView().findViewById(R.id.pdp_buy).performClick();
            app.settle(1000);
            View sheet = page.getChildFragmentManager().findFragmentByTag(EspecialSizeSelection.TAG).getView();
            assertEquals("[M, L, Size guide]", HomeTest.texts(sheet).toString());
            RecyclerView sizes = (RecyclerView) sheet.findViewById(R.id.sizes_recycler);
            sizes.findViewHolderForAdapterPosition(0).itemView.performClick();
            app.settle(2500);
            app.snap("new-pdp-to-cart");
            assertEquals("rose-anarkali-kurta", CartTest.cartHeld(ShopServer.start()).getJSONArray("cart_items").getJSONObject(0).getString("slug"));
        } finally {
            ShopServer.start().setPreference("app_new_feed_and_pdp", "false");
        }
    }

    private static String frontTitle(RelativeLayout stack) {
        View front = stack.getChildAt(stack.getChildCount() - 1);
        return ((TextView) front.findViewById(R.id.title)).getText().toString();
    }

    /** The product titles the feed's grid shows, in order. */
    static List<String> titles(FeedView feed) {
        GridViewWithHeaderAndFooter grid = feed.getListView();
        ListAdapter adapter = grid.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) < 0) continue;
            View item = adapter.getView(i, null, grid);
            if (item == null || item.findViewById(R.id.title) == null) continue;
            out.add(((TextView) item.findViewById(R.id.title)).getText().toString());
        }
        return out;
    }
}
