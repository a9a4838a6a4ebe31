/*
 * Fills a RecyclerView feed from one mixed list: getItemViewType inspects each element's class and
 * picks a row type, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends
 * the holder to a bind method that casts the element back to its model. Product, coupon,
 * flash-sale, header, no-items, deal and store rows each get their own holder. The adapter
 * registers with a DataLoadingSubject, and its dataLoading flag adds one trailing loading row
 * while a page is being fetched. The fourColumnFeed flag switches products to the grid layout with
 * smaller margins and text, and tapping a product image opens a detail fragment.
 */
package com.selbedex.android.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.data.DataLoadingSubject;
import com.selbedex.android.data.FeedItemPaginatedManager;
import com.selbedex.android.pdp.EspecialPDPFragment;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.android.view.CircleIndicator;

import especial.core.model.BlogFeed;
import especial.core.model.BollywoodStyleCheck;
import especial.core.model.ProductList;
import especial.core.util.BuildUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter over a raw List whose elements may be Product, Promotion, Header, NoItems or Lists of
 * deal or store items; it also receives data-loading callbacks so it can show or hide the trailing
 * progress row.
 */
@EvdezoInclude
public class RecyclerFeedAdapter extends RecyclerView.Adapter implements DataLoadingSubject.DataLoadingCallbacks {
    LayoutInflater inflater;
    Activity activity;
    /**
     * View type ids returned by getItemViewType; typeBlog, typeBollywoodCheck and typeEmptyList
     * have no case in onCreateViewHolder or onBindViewHolder, so those rows become a blank View
     * that is never bound.
     */
    final int typeStoreItems = 1;
    final int typeDealItems = 2;
    final int typeProduct = 3;
    final int typeLookProduct = 4;
    final int typeFlashSale = 5;
    final int typeCoupon = 6;
    final int typeBlog = 7;
    final int typeBollywoodCheck = 8;
    final int typeGridProduct = 9;
    final int typeEmptyList = -1;
    final int typeLoading = -2;
    final int typeHeader = 0;
    final int typeNoItems = 10;
    DataLoadingSubject dataLoadingSubject;
    /**
     * True between dataStartedLoading and a successful dataFinishedLoading; while set,
     * getItemCount reports one more row than the data holds.
     */
    boolean dataLoading = false;
    /**
     * Heterogeneous feed data indexed by adapter position; every bind method and click handler
     * casts the element at its position to the class that getItemViewType matched.
     */
    List items;
    FeedItemPaginatedManager paginatedManager;

    /**
     * When true, plain products use the grid layout with 2dp side margins, a 4dp bottom margin and
     * smaller text; when false they use the single product layout with an 8dp bottom margin.
     */
    private boolean fourColumnFeed=false;
    /**
     * Hosting fragment that receives a fade exit and a shared-element return transition when a
     * product detail opens; it may be null, which only skips that step.
     */
    Fragment fragment;

    /**
     * Paginated constructor: takes the list from paginatedManager.getList() and registers for
     * loading callbacks, so the loading row and the progress bar follow the subject's state.
     */
    public RecyclerFeedAdapter(Activity activity, DataLoadingSubject dataLoadingSubject,
                               FeedItemPaginatedManager paginatedManager,
                               Fragment fragment) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.dataLoadingSubject = dataLoadingSubject;
        // Registration happens here, so the callbacks can fire as soon as the subject reports a
        // change.
        dataLoadingSubject.registerCallback(this);
        items = paginatedManager.getList();
        this.paginatedManager = paginatedManager;
        this.fragment=fragment;
    }
    /**
     * Plain-list constructor: it leaves dataLoadingSubject, paginatedManager and fragment null and
     * registers for no loading callbacks.
     */
    public RecyclerFeedAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case typeStoreItems:
                View storeItemLayout = inflater.inflate(R.layout.especial_store_items, parent, false);
                viewHolder = new LooksHolder(storeItemLayout);
                break;
            case typeDealItems:
                View dealItemsLayout = inflater.inflate(R.layout.especial_deal_items, parent, false);
                viewHolder = new DealsHolder(dealItemsLayout);
                break;
            case typeProduct:
                viewHolder = createProductHolder(inflater.inflate(R.layout.especial_product_view, parent, false), activity);
                break;
            case typeGridProduct:
                viewHolder = createProductHolder(inflater.inflate(R.layout.especial_product_view_grid, parent, false), activity);
                break;
            case typeLookProduct:
                viewHolder = createProductHolder(inflater.inflate(R.layout.especial_product_view_looks, parent, false), activity);
                break;
            case typeFlashSale:
                View lookLayoutF = inflater.inflate(R.layout.especial_promotion_flash_sale, parent, false);
                viewHolder = new FlashSaleHolder(lookLayoutF);
                break;
            case typeCoupon:
                View lookLayout1C = inflater.inflate(R.layout.especial_promotion_coupon, parent, false);
                viewHolder = new CouponHolder(lookLayout1C);
                break;
            case typeNoItems:
                View noItemsLayout=inflater.inflate(R.layout.no_items_layout,parent,false);
                viewHolder=new NoItemsHolder(noItemsLayout);
                break;

            case typeHeader:
                View headerView=inflater.inflate(R.layout.header_layout,parent,false);
                viewHolder=new HeaderHolder(headerView);
                break;
            case typeLoading:
                View loadingView=inflater.inflate(R.layout.infinite_loading,parent,false);
                viewHolder=new LoadingHolder(loadingView);
                break;
            default:
                // Types without a layout get an empty anonymous holder so RecyclerView never
                // receives null.
                viewHolder=new RecyclerView.ViewHolder(new View(activity)){};
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case typeStoreItems:
                bindStoreItems((LooksHolder)holder, position);
                break;
            case typeDealItems:
                bindDeals((DealsHolder)holder, position);
                break;
            case typeProduct:
                bindProduct((EspecialProductHolder)holder, position);
                break;
            // Grid and look products differ only in layout, so they share the product binding.
            case typeGridProduct:
            case typeLookProduct:
                bindProduct((EspecialProductHolder)holder, position);
                break;
            case typeFlashSale:
                bindFlashSale((FlashSaleHolder)holder,position);
                break;
            case typeCoupon:
                bindCoupon((CouponHolder)holder,position);
                break;
            case typeNoItems:
                bindNoItems((NoItemsHolder)holder,position);
                break;
            case typeHeader:
                bindHeader((HeaderHolder)holder,position);
                break;
            case typeLoading:
                bindLoading((LoadingHolder)holder,position);
                break;
        }
    }

    /**
     * Renders the product, then sets margins and text sizes from fourColumnFeed; every property is
     * set in both branches so a recycled holder never keeps the other mode's look.
     */
    private void bindProduct(EspecialProductHolder holder, int position) {
        holder.render((ProductList.Product)items.get(position), activity);
        final int outsideMargins = DisplayUtils.dpToPixel(2, activity);
        final int bottomMargin = DisplayUtils.dpToPixel(4, activity);
        // The cast assumes a GridLayoutManager; under any other layout manager it throws
        // ClassCastException.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        if(fourColumnFeed){
            lp.setMargins(outsideMargins,0,outsideMargins, bottomMargin);
        }
        else{
            // With 4dp as bottomMargin, the single-column row gets 8dp below it and no side
            // margins.
            lp.setMargins(0,0,0,bottomMargin*2);
        }
        holder.itemView.setLayoutParams(lp);
        // The row stores its bound position as its view tag.
        holder.itemView.setTag(position);
        if(fourColumnFeed){
            holder.discountText.setVisibility(View.GONE);
        }
        else{
            holder.discountText.setVisibility(View.VISIBLE);
        }
        // Four-column rows use 11sp text with a 9sp discount; other rows use 13sp with an 11sp
        // discount.
        if(fourColumnFeed) {
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.brandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.discountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            holder.offerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
        else {
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.brandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.discountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.offerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
    }

    /**
     * Builds parallel arrays of image URLs and link URLs from the store items, one pair per index,
     * and hands them to a pager adapter.
     */
    private void bindStoreItems(final LooksHolder holder, int position) {
        List StoreItemList =(List)items.get(position);
        String[] imgURL=new String[StoreItemList.size()];
        String[] linkItems=new String[StoreItemList.size()];
        for(int i=0;i < StoreItemList.size();i++){
            imgURL[i]=((ProductList.StoreItem)StoreItemList.get(i)).getImage();
            linkItems[i]=((ProductList.StoreItem)StoreItemList.get(i)).getUrl();
        }
        final EspecialImagePagerAdapter pagerAdapter=new EspecialImagePagerAdapter(activity,imgURL,linkItems);
        // The pager setup runs 500 ms later on a Handler tied to the current thread's looper, and
        // then sets the adapter, resets to page 0, fixes the pager height at 100dp and attaches
        // the circle indicator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.viewPager.setAdapter(pagerAdapter);
                holder.viewPager.setCurrentItem(0);
                holder.viewPager.getLayoutParams().height = DisplayUtils.dpToPixel(100, activity);
                holder.indicator.setViewPager(holder.viewPager);
            }
        },500);
    }


    /**
     * Every bind builds a new DealAdapter and a horizontal LinearLayoutManager for the nested list
     * of deal items.
     */
    private void bindDeals(DealsHolder holder, int position) {
        List DealItemsList=(List)items.get(position);
        DealAdapter dealAdapter=new DealAdapter(activity,DealItemsList);
        holder.recyclerView.setAdapter(dealAdapter);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    private void bindFlashSale(FlashSaleHolder holder, int position) {
        ProductList.Promotion flashSale=((ProductList.Promotion)items.get(position));
        // A flash sale with a null URL is left unbound, so the holder keeps whatever an earlier
        // bind put there.
        if(flashSale.getUrl()!=null) {
            if (flashSale.getImage() != null)
                ImageUtil.loadImage(holder.image, flashSale.getImage().trim());
            holder.title.setText(flashSale.getTitle());
            // Expiry text must match yyyy-MM-dd HH:mm:ss and is read in the device's default time
            // zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date1=formatter.parse(flashSale.getExpires_in());
                // The counter runs for the time left, ticking every 1000 ms; an expiry 90 s away
                // gives 90000 ms. A rebound row's earlier counter is stopped first.
                if (holder.countdown != null)
                    holder.countdown.cancel();
                holder.countdown = new DisplayUtils.CounterClass(date1.getTime()-System.currentTimeMillis(), 1000, new AQuery(holder.itemView));
                holder.countdown.start();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Coupon rendering lives in the holder, which also wires the row's click handler.
     */
    private void bindCoupon(final CouponHolder holder, int position) {
        final ProductList.Promotion coupon=((ProductList.Promotion)items.get(position));
        holder.bindPromotion(coupon,activity);
    }

    /**
     * Shows the message carried by the NoItems element; the holder's button is not touched here.
     */
    private void bindNoItems(NoItemsHolder holder, int position) {
        FeedItemPaginatedManager.NoItems noItems=(FeedItemPaginatedManager.NoItems)items.get(position);
        holder.text.setText(noItems.getNoItemsText());
    }


    @Override
    public int getItemCount() {
        // one extra row for the loading indicator while data is loading
        int itemCount = getDataItemCount() + (dataLoading ? 1 : 0);
        Log.d("Feeditem", "ITEMCOUNT " + itemCount);
        return itemCount;
    }

    /**
     * Number of real data elements; a null list counts as 0, so getItemCount then reports only the
     * possible loading row.
     */
    public int getDataItemCount() {
        if (items!=null)
            return items.size();
        else return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 items and dataLoading set, getItemCount is 21 and position 20 returns
        // typeLoading; an empty list makes every position a loading row.
        if (position>=getDataItemCount() || getDataItemCount()<=0)
            return typeLoading;
        Object item = items.get(position);
        if(item instanceof FeedItemPaginatedManager.NoItems)
            return typeNoItems;
        else if (item instanceof ProductList.Product){
            // Looks always use the look layout; other products use the grid layout only in
            // four-column mode.
            return ((ProductList.Product)item).isLook()?typeLookProduct:fourColumnFeed?typeGridProduct:typeProduct;
        }
        else if(item instanceof ProductList.Promotion) {
            String type = ((ProductList.Promotion)item).getCollection_type();
            // Collection type "3" marks a flash sale; any other value is drawn as a coupon.
            return type.equals("3") ? typeFlashSale:typeCoupon;
        }
        else if(item instanceof BlogFeed.BlogData){
            return typeBlog;
        }
        else if(item instanceof BollywoodStyleCheck.BSCData){
            return typeBollywoodCheck;
        }
        else if(item instanceof List){
            // The first element of a nested list decides its type, so a list is assumed to hold
            // one item class.
            if(((List)item).isEmpty())
                return typeEmptyList;
            else if(((List)item).get(0) instanceof ProductList.DealItem)
                return typeDealItems;
            else if(((List)item).get(0) instanceof ProductList.StoreItem)
                return typeStoreItems;
            // lists of any other item type are not shown either
            return typeEmptyList;
        }
        else if(item instanceof FeedItemPaginatedManager.Header){
            return typeHeader;
        }
        return typeLoading;
    }

    /**
     * Replaces the data reference without notifying; the caller must trigger a refresh itself.
     */
    public void setData(List data){
        items=data;
    }

    @Override
    public void dataStartedLoading() {
        Log.wtf("RecyclerFeedAdapter","data started loading before"+items.size());
        // A repeated start while already loading changes nothing and skips the refresh.
        if (dataLoading)
            return;
        dataLoading = true;
        notifyDataSetChanged();
        Log.wtf("RecyclerFeedAdapter","data started loading after"+items.size());
    }

    @Override
    public void dataFinishedLoading(boolean success, int page_number) {
        Log.wtf("RecyclerFeedAdapter","data finished loading before"+items.size());
        // On failure dataLoading stays true, so the trailing loading row remains in the count.
        if (success) {
            Log.wtf("RecyclerFeedAdapter","data finished loading after"+items.size());
            dataLoading = false;
            notifyDataSetChanged();
        }
    }


    /**
     * Only stores the flag; rows change layout and sizes only when they are next rebound, for
     * example after notifyDataSetChanged.
     */
    public void setFourFeed(boolean val){
        fourColumnFeed=val;
    }

    /**
     * The spinner shows only when the row is not at position 0 and the subject still reports
     * loading; a loading row at position 0 stays invisible.
     */
    private void bindLoading(LoadingHolder holder,int position){
        holder.progressBar.setVisibility(position>0 && dataLoadingSubject.isDataLoading()?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Builds the header text from title and count and hides the row when neither can be shown.
     */
    private void bindHeader(HeaderHolder holder,int position){
        final FeedItemPaginatedManager.Header header=(FeedItemPaginatedManager.Header)items.get(position);
        String headerTitle=header.getTitle();
        String headerCount=header.getCount();
        // Visibility is reset first because a recycled header may have been hidden by an earlier
        // bind.
        holder.itemView.setVisibility(View.VISIBLE);
        // Title "Shoes" with count "12" shows "Shoes (12)"; count "0" shows just "Shoes"; no title
        // with count "5" shows "5 products". A non-numeric count makes parseInt throw
        // NumberFormatException.
        if(headerTitle!=null && headerCount!=null && Integer.parseInt(headerCount)>0){
            holder.title.setText(headerTitle+" ("+headerCount+")");
        }
        else  if(headerTitle!=null) {
            holder.title.setText(headerTitle);
        }
        else if(headerCount!=null && Integer.parseInt(headerCount)>0){
            holder.title.setText(headerCount+" products");
        }
        else{
            holder.itemView.setVisibility(View.GONE);
        }
        // Redirecting headers show the click icon, align left with 8dp side and 16dp vertical
        // padding, and open the header URL on tap, which needs the activity to be a HomeActivity.
        if(header.isEnableRedirect()){
            holder.clickIcon.setVisibility(View.VISIBLE);
            holder.title.setGravity(Gravity.LEFT);
            int padding=DisplayUtils.dpToPixel(8,activity);
            int paddingVertical=DisplayUtils.dpToPixel(16,activity);
            holder.title.setPadding(padding,paddingVertical,padding,paddingVertical);
            holder.title.setLineSpacing(0,0);
            holder.itemView.findViewById(R.id.header_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UrlUtil.openUrl(header.getUrl(), (HomeActivity) activity);
                }
            });
        }
    }

    /**
     * Creates a product holder and wires its image and like clicks once; the listeners read the
     * holder's adapter position when tapped, so a recycled holder always acts on the product it
     * currently shows.
     */
    EspecialProductHolder createProductHolder(View productView, final Activity activity){
        final EspecialProductHolder holder = new EspecialProductHolder(productView);
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The range check drops taps that arrive while the holder has no valid position,
                // for example during removal or a data change.
                if(items.size()>holder.getAdapterPosition() && holder.getAdapterPosition()>=0) {
                    final ProductList.Product product = (ProductList.Product) items.get(holder.getAdapterPosition());
                    final FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    Fragment fr = new EspecialPDPFragment(product);
                    // The detail fragment is added over the feed in frame_container rather than
                    // replacing it.
                    transaction.add(R.id.frame_container, fr);
                    // When animation is allowed, image and price container become shared elements,
                    // and the text views also get transition names so the transition resource can
                    // match them.
                    if (BuildUtil.allowAnimation()) {
                        Transition transition = TransitionInflater.from(activity).inflateTransition(R.transition.feed_to_pdp);
                        fr.setSharedElementEnterTransition(transition);
                        fr.setEnterTransition(new Fade());
                        fr.setSharedElementReturnTransition(transition);
                        if (fragment != null) {
                            fragment.setSharedElementReturnTransition(transition);
                            fragment.setExitTransition(new Fade());
                        }
                        ViewCompat.setTransitionName(holder.priceText, "priceTrans");
                        ViewCompat.setTransitionName(holder.brandText, "brandTrans");
                        ViewCompat.setTransitionName(holder.titleText, "titleTrans");
                        ViewCompat.setTransitionName(holder.productImage, "imageTrans");
                        ViewCompat.setTransitionName(holder.priceDetails, "containerTrans");
                        transaction.addSharedElement(holder.productImage, "imageTrans");
                        transaction.addSharedElement(holder.priceDetails, "containerTrans");
                    }
                    // Back-stack entries are named by the product slug, so Back returns to the
                    // feed.
                    transaction.addToBackStack(product.getSlug());
                    transaction.commit();
                }
            }
        });
        holder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A like tap is ignored when the holder has no adapter position; otherwise the
                // like is toggled for that product, updating the tapped view and the count text.
                if(holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    ProductList.Product product =(ProductList.Product)items.get(holder.getAdapterPosition());
                    DisplayUtils.argoToggleLike(activity, product, view, holder.likeCountText);

                }
            }
        });
        return holder;
    }

    /**
     * Holds the coupon row's views and binds a Promotion into them, switching which parts are
     * shown by promotion type.
     */
    @EvdezoInclude
    static class CouponHolder extends RecyclerView.ViewHolder{
        ImageView couponImage;
        TextView description,title,discount,condition,asterisk,percent,off,expiryTime,flat;
        private float discountTextSize;
        public CouponHolder(View itemView) {
            super(itemView);
            couponImage=(ImageView)itemView.findViewById(R.id.coupon_image);
            description=(TextView)itemView.findViewById(R.id.coupon_text);
            title=(TextView)itemView.findViewById(R.id.coupon_title);
            discount = (TextView)itemView.findViewById(R.id.discount);
            // The layout's original discount size in pixels, kept so type "1" can restore it after
            // types "2" or "3" set 20sp on the same recycled view.
            discountTextSize = discount.getTextSize();
            condition = (TextView)itemView.findViewById(R.id.condition);
            asterisk = (TextView)itemView.findViewById(R.id.asterisk);
            percent = (TextView)itemView.findViewById(R.id.percent);
            off = (TextView)itemView.findViewById(R.id.off);
            expiryTime = (TextView)itemView.findViewById(R.id.expiry_time);
            flat = (TextView)itemView.findViewById(R.id.flat);
        }

        /**
         * Does nothing when the promotion has no URL; otherwise it loads the image, sets the texts
         * and click handler, then shows or hides the condition and discount parts.
         */
        private void bindPromotion(final ProductList.Promotion promotion, final Context context) {
            if(promotion.getUrl()!=null) {
                if (promotion.getImage() != null)
                    ImageUtil.loadImage(couponImage, promotion.getImage().trim());
                description.setText(promotion.getDescription());
                title.setText(promotion.getTitle());
                // A tap logs an analytics event with the offer title and URL, then opens the URL
                // through the hosting HomeActivity.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayMap<String,String> eventParam = new ArrayMap<>();
                        eventParam.put("Offer Clicked",promotion.getTitle());
                        eventParam.put("Offer URL ",promotion.getUrl());
                        CommonAnalyticsUtil.getInstance().trackEvent("Offer Clicked in Coupons and Offers",eventParam);
                        if(promotion.getUrl()!=null)
                            UrlUtil.openUrl(promotion.getUrl(), (HomeActivity) context);
                        eventParam.clear();
                    }
                });
                String con = promotion.getCondition();
                // A non-empty condition shows it with a leading asterisk; otherwise the condition
                // is removed and the asterisk kept invisible.
                if(con!=null &&!con.isEmpty()) {
                    asterisk.setText("*");
                    condition.setText(con);
                    asterisk.setVisibility(View.VISIBLE);
                    condition.setVisibility(View.VISIBLE);
                }else{
                    asterisk.setVisibility(View.INVISIBLE);
                    condition.setVisibility(View.GONE);
                }
                // Type "1" shows a discount with percent, flat, off and expiry; "2" shows coupon
                // text with expiry; "3" shows coupon text alone. Any other value leaves these
                // views as the previous bind set them.
                switch(promotion.getPromotion_type()){
                    case "1": discount.setText(promotion.getDiscount());
                        discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountTextSize);
                        off.setVisibility(View.VISIBLE);
                        flat.setVisibility(View.VISIBLE);
                        percent.setVisibility(View.VISIBLE);
                        expiryTime.setVisibility(View.VISIBLE);
                        expiryTime.setText(promotion.getExpires_in());
                        break;

                    case "2": discount.setText(promotion.getCoupon_text());
                        // setTextSize with one argument uses scaled pixels, so this is 20sp.
                        discount.setTextSize(20);
                        expiryTime.setVisibility(View.VISIBLE);
                        expiryTime.setText(promotion.getExpires_in());
                        off.setVisibility(View.INVISIBLE);
                        flat.setVisibility(View.INVISIBLE);
                        asterisk.setVisibility(View.INVISIBLE);
                        percent.setVisibility(View.GONE);
                        break;

                    case "3": discount.setText(promotion.getCoupon_text());
                        discount.setTextSize(20);
                        flat.setVisibility(View.INVISIBLE);
                        off.setVisibility(View.INVISIBLE);
                        percent.setVisibility(View.GONE);
                        expiryTime.setVisibility(View.INVISIBLE);
                        break;
                }

            }
        }
    }

    /**
     * Hosts the nested horizontal RecyclerView for a list of deal items.
     */
    static class DealsHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        public DealsHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_deals);
        }
    }

    /**
     * Hosts the image pager and its circle indicator for a list of store items.
     */
    static class LooksHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        CircleIndicator indicator;

        public LooksHolder(View itemView) {
            super(itemView);
            viewPager=(ViewPager)itemView.findViewById(R.id.looks_layout);
            indicator = (CircleIndicator) itemView.findViewById(R.id.circular_indicator);
        }
    }


  /**
   * Keeps the running countdown on the holder so bindFlashSale can cancel it before starting a new
   * one on rebind.
   */
  static class FlashSaleHolder extends RecyclerView.ViewHolder{
        ImageView image;
        TextView title,timer;
        DisplayUtils.CounterClass countdown;
        public FlashSaleHolder(View itemView) {
            super(itemView);
            image=(ImageView)itemView.findViewById(R.id.flash_image);
            title=(TextView)itemView.findViewById(R.id.flash_title);
            timer=(TextView)itemView.findViewById(R.id.flash_timer);
        }
    }

    static class LoadingHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;
        /**
         * The infinite_loading layout's root view must be a ProgressBar, because the constructor
         * casts it directly.
         */
        LoadingHolder(View ll){
            super(ll);
            progressBar=(ProgressBar)ll;
        }
    }

    /**
     * Holds the message text and button of the empty-feed row.
     */
    static class NoItemsHolder extends RecyclerView.ViewHolder{
        TextView text;
        Button button;
        public NoItemsHolder(View itemView) {
            super(itemView);
            text=(TextView)itemView.findViewById(R.id.no_items_text);
            button=(Button)itemView.findViewById(R.id.feed_view_no_items_button);
        }
    }

    /**
     * Holds the header title and the icon that is shown when the header redirects.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView clickIcon;
        HeaderHolder(View ll){
            super(ll);
            title=(TextView)ll.findViewById(R.id.title_header_text);
            clickIcon=(ImageView)ll.findViewById(R.id.header_click);
        }
    }

}
