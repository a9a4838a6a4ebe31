package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.selbedex.android.fragment.LovelistRemoveDialog;
import com.selbedex.android.fragment.ProfileFragment;
import com.selbedex.server.ShopServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Heart a product on its page, see it on the lovelist, remove it. The server holds the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LovelistTest {

    private AppDriver app;
    private HomeActivity home;

    /** The slugs on the seeded user's lovelist as the server holds it. */
    private static String lovelist() throws Exception {
        return ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONArray("lovelist").toString();
    }

    private static int lovelistSize() throws Exception {
        return ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONArray("lovelist").length();
    }

    private View openProduct(String slug) {
        home.showProductDetailsPage(slug, false);
        app.settle(2500);
        return home.getSupportFragmentManager().findFragmentByTag(slug).getView();
    }

    /** The list's own adapter, inside the one that adds the grid's header. */
    private static ListAdapter items(GridView grid) {
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aHeartedProductIsOnTheLovelistUntilRemovedFromIt() throws Exception {
        app = new AppDriver();
        home = (HomeActivity) app.startSignedIn();
        app.settle(1000);
        String slug = "teal-tunic-top";
        assertFalse(lovelist().contains(slug));
        int before = lovelistSize();
        View heart = openProduct(slug).findViewById(R.id.like_details_container);
        heart.performClick();
        app.settle(1000);
        assertEquals("Item added to Love List", ShadowToast.getTextOfLatestToast());
        assertTrue(lovelist().contains(slug));
        // a second tap on the heart takes it off again, a third puts it back
        heart.performClick();
        app.settle(1000);
        assertEquals("Item removed from Love List", ShadowToast.getTextOfLatestToast());
        assertFalse(lovelist().contains(slug));
        heart.performClick();
        app.settle(1000);
        assertTrue(lovelist().contains(slug));

        home.showLovelist();
        app.settle(2000);
        app.snap("lovelist");
        Fragment profile = home.getSupportFragmentManager().findFragmentByTag("my_profile");
        assertTrue(String.valueOf(profile), profile instanceof ProfileFragment);
        GridView grid = (GridView) profile.getView().findViewById(R.id.love_list_grid);
        TextView count = (TextView) profile.getView().findViewById(R.id.love_list_count1);
        assertEquals(before + 1, items(grid).getCount());
        assertEquals("(" + (before + 1) + " products)", count.getText().toString());

        int position = 0;
        while (!slug.equals(((JSONObject) items(grid).getItem(position)).optString("slug"))) position++;
        View row = items(grid).getView(position, null, grid);
        row.findViewById(R.id.love_list_item_image).performLongClick();
        app.settle(1000);
        LovelistRemoveDialog dialog = (LovelistRemoveDialog) home.getSupportFragmentManager().findFragmentByTag("lovelist_delete");
        assertEquals("Remove", ((TextView) dialog.getView().findViewById(R.id.lovelist_remove_button)).getText().toString());
        dialog.getView().findViewById(R.id.lovelist_remove_button).performClick();
        app.settle(1000);
        assertFalse(lovelist().contains(slug));
        assertEquals(before, items(grid).getCount());
        assertEquals("(" + before + " products)", count.getText().toString());
    }
}
