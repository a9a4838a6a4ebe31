package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selbedex.android.fragment.CheckDeliveryFragment;
import com.selbedex.android.fragment.FeedView;
import com.selbedex.android.fragment.ImageSlidePageFragment;
import com.selbedex.android.fragment.ProductDetailsFragment;
import com.selbedex.android.fragment.SizeSelectionFragment;
import com.selbedex.android.fragment.SizeGuideFragment;
import com.selbedex.android.fragment.SocialShareFragment;
import com.selbedex.android.fragment.WhatsappShareFragment;
import com.selbedex.android.pdp.ProductDetailsFragmentNew;
import com.selbedex.android.pdp.SizeSelectionFragmentNew;

import com.selbedex.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The product page, opened from home as a tapped product opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductPageTest {

    private AppDriver app;
    private HomeActivity home;

    private View openProduct(String slug) {
        return openProduct(slug, ProductDetailsFragmentNew.class);
    }

    private View openProduct(String slug, Class<? extends Fragment> pageType) {
        app = new AppDriver();
        home = (HomeActivity) app.startSignedIn();
        app.settle(1000);
        home.showProductDetailsPage(slug, false);
        app.settle(2500);
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(slug);
        assertTrue(String.valueOf(page), pageType.isInstance(page));
        return page.getView();
    }

    /** Opens the product as a tap in its category's feed opens it. */
    private Fragment openFromFeed(String feedUrl, String title) {
        app = new AppDriver();
        home = (HomeActivity) app.startSignedIn();
        app.settle(1000);
        home.openFeedView(feedUrl);
        app.settle(3000);
        FeedView feed = (FeedView) home.getSupportFragmentManager().findFragmentByTag(feedUrl);
        feed.getListView().performItemClick(null, FeedTest.titles(feed).indexOf(title)
                + feed.getListView().getHeaderViewCount() * feed.getListView().getNumColumns(), 0);
        app.settle(2500);
        assertTrue(String.valueOf(feed.productDetailsFragment), feed.productDetailsFragment instanceof ProductDetailsFragmentNew);
        return feed.productDetailsFragment;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String checkPincode(View page, String pincode) {
        ((TextView) page.findViewById(R.id.pin_text)).setText(pincode);
        page.findViewById(R.id.check_button).performClick();
        app.settle(1000);
        return text(page, R.id.message_check_delivery);
    }

    @Test
    public void aProductShowsItsDetailsDeliverySizeGuideSizesAndZoom() {
        Fragment pageFragment = openFromFeed("/women/kurtas.json", "Indigo Cotton Kurta");
        View page = pageFragment.getView();
        app.snap("product-page");
        assertEquals("799", text(page, R.id.price));
        assertEquals("MRP: 1299", text(page, R.id.original_price));
        assertEquals("Indigo Cotton Kurta", text(page, R.id.title));
        ViewGroup sizes = (ViewGroup) page.findViewById(R.id.select_size);
        assertEquals(4, sizes.getChildCount());
        assertEquals("XL", ((TextView) sizes.getChildAt(3)).getText().toString());

        // Similarity: the other kurtas slide in, and close takes them away.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ButtonCompleteLook).getVisibility());
        page.findViewById(R.id.similarity).performClick();
        app.settle(500);
        assertEquals(2, ((AdapterView<?>) page.findViewById(R.id.recomendList)).getAdapter().getCount());
        page.findViewById(R.id.closeSimilar).performClick();
        app.settle(500);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.visual_similar_with_close).getVisibility());
        page.findViewById(R.id.similarity).performClick();
        app.settle(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.visual_similar_with_close).getVisibility());

        assertEquals("Delivery in 2-4 working days. COD Available", checkPincode(page, "560001"));

        page.findViewById(R.id.tv_size_guide).performClick();
        app.settle(1000);
        DialogFragment guide = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("size_guide");
        assertTrue(guide instanceof SizeGuideFragment);
        TableLayout table = (TableLayout) guide.getView().findViewById(R.id.size_guide_table);
        assertTrue(table.getChildCount() > 1);
        home.onBackPressed();
        app.settle(500);

        page.findViewById(R.id.ButtonAddToCart).performClick();
        app.settle(1000);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("product_info_dialog") instanceof SizeSelectionFragmentNew);
        home.onBackPressed();
        app.settle(500);

        Fragment slide = null;
        for (Fragment f : pageFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof ImageSlidePageFragment) slide = f;
        }
        assertNotNull(slide);
        ImageView image = findImage(slide.getView());
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Activity zoom = app.follow(3000);
        assertTrue(String.valueOf(zoom), zoom instanceof ZoomActivity);
        assertTrue(zoom.findViewById(R.id.zoom_image_pager).getVisibility() == View.VISIBLE);
        app.snap("zoom");
        ViewPager pager = (ViewPager) zoom.findViewById(R.id.zoom_image_pager);
        int shown = pager.getCurrentItem();
        zoom.findViewById(R.id.right_arrow_1).performClick();
        app.settle(500);
        assertEquals((shown + 1) % pager.getAdapter().getCount(), pager.getCurrentItem());
        zoom.findViewById(R.id.close_button).performClick();
        assertTrue(zoom.isFinishing());
    }

    private static ImageView findImage(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theDeliveryCheckRefusesShortPincodesAndTellsWhereThereIsNoCodOrNoDelivery() {
        View page = openProduct("indigo-cotton-kurta");
        checkPincode(page, "56001");
        assertEquals("Pincode is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals("Delivery in 4-7 working days. COD NOT Available", checkPincode(page, "110001"));
        assertEquals("Delivery NOT Available ", checkPincode(page, "999999"));
    }

    @Test
    public void withTheNewPageTurnedOffTheOlderPageChecksDeliveryInItsDialogAndOffersSizes() throws Exception {
        ShopServer.start().setPreference("disable_new_pdp", "true");
        try {
            View page = openProduct("indigo-cotton-kurta", ProductDetailsFragment.class);
            assertEquals("Indigo Cotton Kurta", text(page, R.id.title));
            page.findViewById(R.id.ButtonCheckDelivery).performClick();
            app.settle(500);
            DialogFragment check = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("check_delivery_dialog");
            assertTrue(check instanceof CheckDeliveryFragment);
            View form = check.getView();
            form.findViewById(R.id.check_delivery_submit).performClick();
            app.settle(500);
            assertEquals("", text(form, R.id.check_delivery_message));
            ((TextView) form.findViewById(R.id.check_delivery_pincode)).setText("400001");
            form.findViewById(R.id.check_delivery_submit).performClick();
            app.settle(1000);
            assertEquals("Delivery in 3-5 working days. COD Available", text(form, R.id.check_delivery_message));
            home.onBackPressed();
            app.settle(500);

            page.findViewById(R.id.ButtonAddToCart).performClick();
            app.settle(1000);
            DialogFragment sizes = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("product_info_dialog");
            assertTrue(sizes instanceof SizeSelectionFragment);
            assertEquals("XL", text(sizes.getView(), R.id.size_selection_option3));
            assertEquals(View.GONE, sizes.getView().findViewById(R.id.size_selection_option4).getVisibility());
            home.onBackPressed();
            app.settle(500);

            // Complete the look: the kurta's look brings the sling bag.
            page.findViewById(R.id.ButtonCompleteLook).performClick();
            app.settle(1000);
            DialogFragment look = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("complete_the_look_dialog");
            assertEquals("navy-sling-bag", look.getView().findViewById(R.id.look_item1).getTag());
            home.onBackPressed();
            app.settle(500);

            // A blurb with an ellipsis among its first four pieces shows those pieces.
            ((ProductDetailsFragment) home.getSupportFragmentManager().findFragmentByTag("indigo-cotton-kurta")).getProduct()
                    .setBlurb("Soft cotton. Block printed... Straight cut. Made in Jaipur.");
            page.findViewById(R.id.ButtonBlurb).performClick();
            app.settle(500);
            String blurb = text(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("blurb_dialog")).getView(), R.id.blurb_text);
            assertTrue(blurb, blurb.contains("Block printed") && !blurb.contains("Straight cut"));
            home.onBackPressed();
            app.settle(500);

            // As the system rebuilds them through the no-arg constructor, the share dialogs have
            // no product and close.
            for (DialogFragment rebuilt : new DialogFragment[] {new SocialShareFragment(), new WhatsappShareFragment()}) {
                rebuilt.show(home.getSupportFragmentManager(), "rebuilt_share");
                app.settle(300);
                assertNull(home.getSupportFragmentManager().findFragmentByTag("rebuilt_share"));
            }
        } finally {
            ShopServer.start().setPreference("disable_new_pdp", "false");
        }
    }
}
