/*
 * Turns a list of feed items into swipe cards. Products get an image, a like toggle and details;
 * promotions get a coupon card that opens their URL. The adapter registers itself with the loading
 * subject when it is built and redraws only when a load reports success, always reading from the
 * list it was given. Tapping a product card adds a detail fragment over the frame container and
 * can animate four shared views. Tapping the like icon toggles the like and logs an analytics
 * event.
 */
package com.selbedex.android.tinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.data.DataLoadingSubject;
import com.selbedex.android.pdp.EspecialPDPFragment;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import especial.core.model.ProductList;
import especial.core.util.BuildUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.List;

@EvdezoInclude
public class EspecialTinderViewAdapter extends BaseAdapter implements DataLoadingSubject.DataLoadingCallbacks {
    Context context;
    /**
     * The constructor stores this reference without copying it, so items its owner adds appear
     * once notifyDataSetChanged runs. getCount and getView index straight into it.
     */
    List<ProductList.FeedItem> feedItems;

    DataLoadingSubject dataLoadingSubject;

    public EspecialTinderViewAdapter(Context c, int i, List<ProductList.FeedItem> feedItemList, DataLoadingSubject subject) {
        this.context = c;
        this.dataLoadingSubject = subject;
        this.feedItems = feedItemList;
        // Registration happens inside the constructor, so subject must be non-null. The adapter
        // receives load callbacks from this point on, even before it is attached to any view.
        dataLoadingSubject.registerCallback(this);
    }

    @Override
    public int getCount() {


            return feedItems.size();

    }

    @Override
    public Object getItem(int i) {

            return feedItems.get(i);

    }

    @Override
    public long getItemId(int i) {


            return 0;

    }

    @NonNull
    @Override
    public View getView(final int i, View rowView, ViewGroup viewGroup) {


            Log.i("EspecialTinderViewAdapt", "getView: position" + i);
            View view;
            final ProductList.FeedItem item = feedItems.get(i);

            if (item instanceof ProductList.Product) {


                final ProductList.Product feedProduct = (ProductList.Product) item;

                view = LayoutInflater.from(context).inflate(R.layout.partial_tinder_view_product, viewGroup, false);
                final ImageView likeIcon = (ImageView) view.findViewById(R.id.like_image_icon);
                final TextView likeCountText = (TextView) view.findViewById(R.id.like_count_text);
                final ImageView itemImage = (ImageView) view.findViewById(R.id.tinder_view_item_image);

                if (feedProduct.isLiked())
                    likeIcon.setImageResource(R.drawable.ic_favorite_black_24dp);
                else
                    likeIcon.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DisplayUtils.argoToggleLike(context, feedProduct, v, likeCountText);
                        ArrayMap<String, String> param = new ArrayMap<>();
                        param.put("Action", "Wishlisted");
                        // The logged liked value is read from isLiked after argoToggleLike has
                        // already run.
                        param.put("liked", !feedProduct.isLiked() + "");
                        param.put("Id", feedProduct.getProduct_id());

                        CommonAnalyticsUtil.getInstance().trackEvent("TINDER_EVENTS", param);
                    }
                });
                // The count is set only when the string has non-blank content, and
                // Integer.parseInt then needs a plain decimal integer. For example, "1200" reaches
                // getFormattedCount as 1200.
                if (feedProduct.getLike_count() != null && !feedProduct.getLike_count().trim().isEmpty())
                    likeCountText.setText(DisplayUtils.getFormattedCount(Integer.parseInt(feedProduct.getLike_count())));
                ImageUtil.displayProductImage(itemImage, feedProduct, 0);

                DisplayUtils.renderNewEspecialProductForTinder(view, feedProduct, LayoutInflater.from(context), "tinder", false, "false");
                final View finalView = view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayMap<String, String> param = new ArrayMap<>();
                        param.put("Action", "Product Clicked");
                        param.put("Id", ((ProductList.Product) item).getProduct_id());
                        param.put("Category", ((ProductList.Product) item).getCategory());
                        CommonAnalyticsUtil.getInstance().trackEvent("TINDER_EVENTS", param);

                        ProductList.Product product = (ProductList.Product) item;
                        // This cast requires the adapter's context to be an AppCompatActivity. The
                        // promotion branch likewise requires a HomeActivity.
                        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        EspecialPDPFragment fragment = new EspecialPDPFragment(product);
                        // Using add rather than replace leaves the feed in place beneath the
                        // detail fragment, and the back stack entry below lets Back remove it
                        // again.
                        fragmentTransaction.add(R.id.frame_container, fragment);


                        // When animation is off, the fragment is still added and pushed on the
                        // back stack, only without shared elements or transitions.
                        if (BuildUtil.allowAnimation()) {
                            Transition sharedTransition = TransitionInflater.from(context).inflateTransition(R.transition.feed_to_pdp);
                            Transition enterTransition = new Fade();
                            Transition returnTransition = sharedTransition;

                            fragment.setSharedElementEnterTransition(sharedTransition);
                            fragment.setEnterTransition(enterTransition);
                            fragment.setSharedElementReturnTransition(returnTransition);

                            // Transition names are set on the tapped card just before the
                            // transaction. The second argument of each addSharedElement call names
                            // the destination view that the card view animates into.
                            ViewCompat.setTransitionName(finalView.findViewById(R.id.price), "priceTrans");
                            ViewCompat.setTransitionName(finalView.findViewById(R.id.brand), "brandTrans");
                            ViewCompat.setTransitionName(finalView.findViewById(R.id.title), "titleTrans");
                            ViewCompat.setTransitionName(finalView.findViewById(R.id.tinder_view_item_image), "imageTrans");

                            fragmentTransaction
                                    .addSharedElement(finalView.findViewById(R.id.tinder_view_item_image), "imageTrans")
                                    .addSharedElement(finalView.findViewById(R.id.price), "priceTrans")
                                    .addSharedElement(finalView.findViewById(R.id.brand), "brandTrans")
                                    .addSharedElement(finalView.findViewById(R.id.title), "titleTrans");
                        }

                        // The product slug names the back stack entry.
                        fragmentTransaction.addToBackStack(product.getSlug());
                        fragmentTransaction.commit();

                    }
                });
            } else if (item instanceof ProductList.Promotion) {
                final ProductList.Promotion promotion = (ProductList.Promotion) item;
                view = LayoutInflater.from(context).inflate(R.layout.partial_tinder_view_coupon, viewGroup, false);
                DisplayUtils.renderEspecialPromotion(view, promotion);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlUtil.openUrl(promotion.getUrl(), (HomeActivity) context);
                    }
                });
            } else
                view = null;

            // view is null here when the item is neither a product nor a promotion.
            return view;

    }

    @Override
    public void dataStartedLoading() {

    }

    @Override
    public void dataFinishedLoading(boolean success, int virtualPageCount) {
        // A failed load leaves the current cards untouched. The virtualPageCount argument is not
        // read here.
        if (success)
            notifyDataSetChanged();
    }
}
