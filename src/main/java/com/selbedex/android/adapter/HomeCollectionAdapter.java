/*
 * Renders a home screen as a vertical list of sections, each picked by a type string on a
 * HomeCollection entry. getItemViewType maps that string to a ViewType id, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands the row to one inflate_ method per
 * type. Single-banner and icon-menu rows size their images from the screen width and set up click
 * handlers themselves. Grid and list rows instead nest a HomeCollectionInnerAdapter inside the
 * row's RecyclerView. Clicks go to the optional callback and are also logged through
 * CommonAnalyticsUtil.
 */
package com.selbedex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.model.HomeCollection;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.custom.CrashLessGridLayoutManager;
import com.selbedex.android.view.CrashLessLinearLayoutManager;
import com.selbedex.android.view.ImageViewFresco;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter whose rows are the entries of collection.getCollections(), in list order.
 */
public class HomeCollectionAdapter extends RecyclerView.Adapter<HomeCollectionAdapter.CollectionHolder> {

    /**
     * Data source for every row. It may be null only with the one-argument constructor;
     * getItemCount then reports zero rows, so no bind runs.
     */
    private HomeCollection collection;
    /**
     * Used to load drawables and to build the nested adapters and layout managers. Both
     * constructors cast it to Activity.
     */
    private Context context;
    /**
     * Eight density-independent pixels converted to pixels once at construction, used for margins,
     * padding and image-size math.
     */
    private int dp_8 = 0;
    /**
     * One LayoutParams instance that each margin-setting bind method adjusts and then assigns to
     * the row's itemView.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Receives banner and icon clicks. It is also passed to every nested adapter. It may be null,
     * and each click handler checks for that.
     */
    private HomeCollectionAdapterCallback callback;
    /**
     * Screen size in pixels, read once at construction. Image heights are derived from width.
     */
    int height, width;

    /**
     * Holds every child view any row layout may contain. A layout lacking an id leaves that field
     * null, so each bind method touches only the fields its own layout provides.
     */
    public static class CollectionHolder extends RecyclerView.ViewHolder {

        ImageViewFresco img, img1, img2, img3, img4, img5;
        TextView title, title1, title2, title3, title4, title5, desc;
        RecyclerView recycler;

        /**
         * Looks up all fields by id, whatever the layout. The fallback plain View from
         * onCreateViewHolder leaves every field null.
         */
        public CollectionHolder(View v) {
            super(v);
            img = (ImageViewFresco) v.findViewById(R.id.img);
            img1 = (ImageViewFresco) v.findViewById(R.id.img1);
            img2 = (ImageViewFresco) v.findViewById(R.id.img2);
            img3 = (ImageViewFresco) v.findViewById(R.id.img3);
            img4 = (ImageViewFresco) v.findViewById(R.id.img4);
            img5 = (ImageViewFresco) v.findViewById(R.id.img5);
            title = (TextView) v.findViewById(R.id.tvtitle);
            title1 = (TextView) v.findViewById(R.id.title1);
            title2 = (TextView) v.findViewById(R.id.title2);
            title3 = (TextView) v.findViewById(R.id.title3);
            title4 = (TextView) v.findViewById(R.id.title4);
            title5 = (TextView) v.findViewById(R.id.title5);
            desc = (TextView) v.findViewById(R.id.tvdesc);
            recycler = (RecyclerView) v.findViewById(R.id.recycler);
        }
    }

    /**
     * Only swaps the data reference. Rows already on screen keep their old content until the
     * adapter is notified of the change.
     */
    public void updateCollection(HomeCollection collection) {
        this.collection = collection;
    }

    /**
     * Reads the display metrics once, so width stays fixed for this adapter even if the screen
     * size later changes.
     */
    public HomeCollectionAdapter(Context context, HomeCollection collection) {
        this.collection = collection;
        this.context = context;
        dp_8 = DisplayUtils.dpToPixel(8,context);
        // The context must be an Activity because its WindowManager supplies the display metrics;
        // any other Context throws ClassCastException here.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }

    /**
     * Leaves collection null, so the list shows no rows until updateCollection supplies data and
     * the adapter is notified.
     */
    public HomeCollectionAdapter(Context context) {
        this.context = context;
        dp_8 = DisplayUtils.dpToPixel(8,context);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }

    /**
     * Chooses a layout from the id that getItemViewType returns. All three single-banner types
     * share one layout and both grid types share another. Any other id, including 0, gets an empty
     * View.
     */
    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // SINGLE_SMALL_BANNER_WITH_MARGIN reuses the single-banner layout; its bind method only
        // changes margins, background and image height.
        if (viewType == ViewType.SINGLE_BANNER_WITH_MARGIN.id || viewType == ViewType.SINGLE_BANNER_WITHOUT_MARGIN.id || viewType == ViewType.SINGLE_SMALL_BANNER_WITH_MARGIN.id)
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_single_banner, parent, false);
        else if (viewType == ViewType.ICON_MENU.id)
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_icon_menu, parent, false);
        else if (viewType == ViewType.MULTIPLE_BANNER_GRID.id || viewType == ViewType.MULTIPLE_BRAND_GRID.id)
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_2item_grid_with_title, parent, false);
        else if (viewType == ViewType.MULTIPLE_BANNER_VERT.id)
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_mutiple_banner_vertical, parent, false);
        else if (viewType == ViewType.MULTIPLE_BANNER_HORIZ.id)
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_mutiple_banner_horizontal, parent, false);
        else
            v = new View(parent.getContext());

        // The holder is built the same way for every layout, so fields whose ids are missing from
        // the inflated view stay null.
        CollectionHolder vh = new CollectionHolder(v);

        return vh;
    }

    /**
     * Looks up the entry at position and sends it to the bind method for its type. An id of 0
     * matches no branch, so the empty fallback view is left as created.
     */
    @Override
    public void onBindViewHolder(CollectionHolder holder, int position) {

        // Each entry holds its own child list, getItems(); the inflate_ methods draw their
        // banners, icons or nested rows from that list.
        final HomeCollection.Item item = collection.getCollections().get(position);

        if (getItemViewType(position) == ViewType.SINGLE_BANNER_WITH_MARGIN.id) {

            inflate_SINGLE_BANNER_WITH_MARGIN(item, holder);

        } else if (getItemViewType(position) == ViewType.ICON_MENU.id) {

            inflate_ICON_MENU(item, holder);

        } else if (getItemViewType(position) == ViewType.SINGLE_BANNER_WITHOUT_MARGIN.id) {

            inflate_SINGLE_BANNER_WITHOUT_MARGIN(item, holder);

        } else if (getItemViewType(position) == ViewType.SINGLE_SMALL_BANNER_WITH_MARGIN.id) {

            inflate_SINGLE_SMALL_BANNER_WITH_MARGIN(item, holder);

        } else if (getItemViewType(position) == ViewType.MULTIPLE_BANNER_GRID.id) {

            inflate_MULTIPLE_BANNER_GRID(item, holder);

        } else if (getItemViewType(position) == ViewType.MULTIPLE_BANNER_VERT.id) {

            inflate_MULTIPLE_BANNER_VERT(item, holder);

        } else if (getItemViewType(position) == ViewType.MULTIPLE_BANNER_HORIZ.id) {

            inflate_MULTIPLE_BANNER_HORIZ(item, holder);

        } else if (getItemViewType(position) == ViewType.MULTIPLE_BRAND_GRID.id) {

            inflate_MULTIPLE_BRAND_GRID(item, holder);

        }

    }

    /**
     * Shows only the first child as a full-width banner inset by dp_8 on all sides. An entry with
     * no children hides the row with GONE.
     */
    private void inflate_SINGLE_BANNER_WITH_MARGIN(HomeCollection.Item item, CollectionHolder holder) {

        // Visibility is set in both branches because a recycled holder may still carry GONE from
        // an earlier empty entry.
        if (item.getItems().size() > 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            final HomeCollection.Item _0Item = item.getItems().get(0);
            layoutParams.setMargins(dp_8, dp_8, dp_8, dp_8);
            holder.itemView.setLayoutParams(layoutParams);

            // Keeps a 2:1 ratio inside the side margins. For example, with width 1080 and dp_8 24,
            // the height is (1080 - 48) / 2 = 516.
            holder.img.getLayoutParams().height = (width - 2 * dp_8) / 2;
            ImageUtil.loadImage(holder.img, _0Item.getImage_url());
            // The listener replaces any listener left on a recycled image, so a click always
            // refers to the entry bound last.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null)
                        callback.clicked(_0Item);
                    // Each banner click logs a HOME_EVENT with the row type, the child's title and
                    // HomeActivity.getAppSource() as the traffic source.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "SINGLE_BANNER_WITH_MARGIN");
                    map.put("title", _0Item.getTitle());
                    map.put("Traffic_Source", HomeActivity.getAppSource());
                    // Stores the clicked title as the source for later product and feed screens
                    // before the event itself is tracked.
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + _0Item.getTitle());
                    CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + _0Item.getTitle());
                    CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", map);
                }
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
        }

    }

    /**
     * Draws a row of five equal icons: the first four children plus a fixed "More" icon. Sizes and
     * padding are set on every bind, but images, titles and listeners only when the entry has more
     * than five children.
     */
    private void inflate_ICON_MENU(HomeCollection.Item item, CollectionHolder holder) {
        layoutParams.setMargins(0, dp_8, 0, dp_8);
        holder.itemView.setLayoutParams(layoutParams);

        // Each icon is one fifth of the screen width tall. For example, a 1080-pixel width gives
        // 216 pixels.
        holder.img1.getLayoutParams().height = width / 5;
        holder.img1.setPadding(dp_8, dp_8, dp_8, dp_8);

        holder.img2.getLayoutParams().height = width / 5;
        holder.img2.setPadding(dp_8, dp_8, dp_8, dp_8);

        holder.img3.getLayoutParams().height = width / 5;
        holder.img3.setPadding(dp_8, dp_8, dp_8, dp_8);

        holder.img4.getLayoutParams().height = width / 5;
        holder.img4.setPadding(dp_8, dp_8, dp_8, dp_8);

        holder.img5.getLayoutParams().height = width / 5;
        holder.img5.setPadding(dp_8, dp_8, dp_8, dp_8);

        // With five or fewer children this block is skipped, so a recycled holder keeps the
        // images, titles and listeners of the entry it last showed.
        if (item.getItems().size() > 5) {
            ImageUtil.loadImage(holder.img1, item.getItems().get(0).getImage_url());
            ImageUtil.loadImage(holder.img2, item.getItems().get(1).getImage_url());
            ImageUtil.loadImage(holder.img3, item.getItems().get(2).getImage_url());
            ImageUtil.loadImage(holder.img4, item.getItems().get(3).getImage_url());
            // The fifth slot always shows a local drawable instead of a child image.
            ImageUtil.loadImage(holder.img5, R.drawable.filter_icon_colored);

            holder.title1.setText(item.getItems().get(0).getTitle());
            holder.title2.setText(item.getItems().get(1).getTitle());
            holder.title3.setText(item.getItems().get(2).getTitle());
            holder.title4.setText(item.getItems().get(3).getTitle());
            // The fifth title is fixed text rather than a child title.
            holder.title5.setText("More");

            // The four item listeners differ only in the child index (0 to 3) they pass to the
            // callback and log.
            holder.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.clicked(item.getItems().get(0));
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "ICON_MENU");
                    map.put("title", item.getItems().get(0).getTitle());
                    map.put("Traffic_Source", HomeActivity.getAppSource());
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + item.getItems().get(0).getTitle());
                    CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + item.getItems().get(0).getTitle());
                    CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", map);
                }
            });

            holder.img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.clicked(item.getItems().get(1));
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "ICON_MENU");
                    map.put("title", item.getItems().get(1).getTitle());
                    map.put("Traffic_Source", HomeActivity.getAppSource());
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + item.getItems().get(1).getTitle());
                    CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + item.getItems().get(1).getTitle());
                    CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", map);
                }
            });

            holder.img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.clicked(item.getItems().get(2));
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "ICON_MENU");
                    map.put("title", item.getItems().get(2).getTitle());
                    map.put("Traffic_Source", HomeActivity.getAppSource());
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + item.getItems().get(2).getTitle());
                    CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + item.getItems().get(2).getTitle());
                    CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", map);
                }
            });

            holder.img4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.clicked(item.getItems().get(3));
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "ICON_MENU");
                    map.put("title", item.getItems().get(3).getTitle());
                    map.put("Traffic_Source", HomeActivity.getAppSource());
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + item.getItems().get(3).getTitle());
                    CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + item.getItems().get(3).getTitle());
                    CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", map);
                }
            });

            holder.img5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        // "More" hands the whole child list to the callback, not one item, and
                        // logs a fixed title instead of a child title.
                        callback.more(item.getItems());
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "ICON_MENU");
                    map.put("title", "More Clicked");
                    map.put("Traffic_Source", HomeActivity.getAppSource());
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : More clicked");
                    CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : More clicked");
                    CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", map);
                }
            });
        }
    }

    /**
     * Same flow as the margin banner, but with no side margins: the image spans the full width and
     * is half as tall.
     */
    private void inflate_SINGLE_BANNER_WITHOUT_MARGIN(HomeCollection.Item item, CollectionHolder holder) {

        if (item.getItems().size() > 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            final HomeCollection.Item _0Item = item.getItems().get(0);
            layoutParams.setMargins(0, dp_8, 0, dp_8);
            holder.itemView.setLayoutParams(layoutParams);

            // For example, width 1080 gives a 540-pixel image height.
            holder.img.getLayoutParams().height = width / 2;
            ImageUtil.loadImage(holder.img, _0Item.getImage_url());
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null)
                        callback.clicked(_0Item);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "SINGLE_BANNER_WITHOUT_MARGIN");
                    map.put("title", _0Item.getTitle());
                    map.put("Traffic_Source", HomeActivity.getAppSource());
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + _0Item.getTitle());
                    CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + _0Item.getTitle());
                    CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", map);
                }
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
        }

    }

    /**
     * A thin single banner: the same margins as the margin banner, plus a rounded border
     * background.
     */
    private void inflate_SINGLE_SMALL_BANNER_WITH_MARGIN(HomeCollection.Item item, CollectionHolder holder) {

        if (item.getItems().size() > 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            final HomeCollection.Item _0Item = item.getItems().get(0);
            layoutParams.setMargins(dp_8, dp_8, dp_8, dp_8);
            holder.itemView.setLayoutParams(layoutParams);
            // The background is set only on this path. A holder recycled into another
            // single-banner type would keep it, since those bind methods never reset the
            // background.
            holder.itemView.setBackground(ContextCompat.getDrawable(context,R.drawable.round_border));

            // One sixth of the inner width. For example, with width 1080 and dp_8 24, the height
            // is (1080 - 48) / 6 = 172.
            holder.img.getLayoutParams().height = (width - 2 * dp_8) / 6;
            ImageUtil.loadImage(holder.img, _0Item.getImage_url());
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null)
                        callback.clicked(_0Item);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "SINGLE_SMALL_BANNER_WITH_MARGIN");
                    map.put("title", _0Item.getTitle());
                    map.put("Traffic_Source", HomeActivity.getAppSource());
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("HOME_LANDING : " + _0Item.getTitle());
                    CommonAnalyticsUtil.getInstance().setFeedSource("HOME_LANDING : " + _0Item.getTitle());
                    CommonAnalyticsUtil.getInstance().trackEvent("HOME_EVENT", map);
                }
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows an optional section title, then the children in a nested two-column grid. A new inner
     * adapter and layout manager are created on every bind, so any scroll state of the nested list
     * is not kept.
     */
    private void inflate_MULTIPLE_BANNER_GRID(HomeCollection.Item item, CollectionHolder holder) {
        // The title is hidden when empty, so a recycled holder never shows a stale heading.
        if (StringUtils.isEmpty(item.getTitle())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
        }
        // The ViewType passed here tells the inner adapter which cell style to draw for these
        // children.
        HomeCollectionInnerAdapter adapter = new HomeCollectionInnerAdapter(context, item.getItems(), ViewType.MULTIPLE_BANNER_GRID);
        adapter.setCallback(callback);
        // The 2 is the span count, giving two cells per row.
        CrashLessGridLayoutManager llm = new CrashLessGridLayoutManager(context, 2);
        holder.recycler.setLayoutManager(llm);
        holder.recycler.setAdapter(adapter);
    }

    /**
     * Like the grid row, but the children stack in a vertical nested list.
     */
    private void inflate_MULTIPLE_BANNER_VERT(HomeCollection.Item item, CollectionHolder holder) {
        if (StringUtils.isEmpty(item.getTitle())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
        }
        HomeCollectionInnerAdapter adapter = new HomeCollectionInnerAdapter(context, item.getItems(), ViewType.MULTIPLE_BANNER_VERT);
        adapter.setCallback(callback);
        // The one-argument constructor gives the default vertical layout.
        CrashLessLinearLayoutManager llm = new CrashLessLinearLayoutManager(context);
        holder.recycler.setLayoutManager(llm);
        holder.recycler.setAdapter(adapter);
    }

    /**
     * A titled, horizontally scrolling strip with an optional description, inset by dp_8 above and
     * below.
     */
    private void inflate_MULTIPLE_BANNER_HORIZ(HomeCollection.Item item, CollectionHolder holder) {
        layoutParams.setMargins(0, dp_8, 0, dp_8);
        holder.itemView.setLayoutParams(layoutParams);
        if (StringUtils.isEmpty(item.getTitle())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
        }
        // The description is hidden when empty and shown with its text otherwise.
        if (StringUtils.isEmpty(item.getDescription())) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(item.getDescription());
        }
        holder.desc.setText(item.getDescription());
        // The children are handed to the inner adapter, which draws them as cells in the
        // horizontal strip.
        HomeCollectionInnerAdapter adapter = new HomeCollectionInnerAdapter(context, item.getItems(), ViewType.MULTIPLE_BANNER_HORIZ);
        adapter.setCallback(callback);
        // orientation 0 is horizontal
        CrashLessLinearLayoutManager llm = new CrashLessLinearLayoutManager(context, 0, false);
        holder.recycler.setLayoutManager(llm);
        holder.recycler.setAdapter(adapter);
    }

    /**
     * Same structure as the banner grid, but the inner adapter is given MULTIPLE_BRAND_GRID so it
     * can draw brand cells.
     */
    private void inflate_MULTIPLE_BRAND_GRID(HomeCollection.Item item, CollectionHolder holder) {
        if (StringUtils.isEmpty(item.getTitle())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
        }
        HomeCollectionInnerAdapter adapter = new HomeCollectionInnerAdapter(context, item.getItems(), ViewType.MULTIPLE_BRAND_GRID);
        adapter.setCallback(callback);
        CrashLessGridLayoutManager llm = new CrashLessGridLayoutManager(context, 2);
        holder.recycler.setLayoutManager(llm);
        holder.recycler.setAdapter(adapter);
    }

    /**
     * Compares the entry's type string with each ViewType.type in declaration order and returns
     * the id of the first match, or 0 if none match.
     */
    @Override
    public int getItemViewType(int position) {
        // The comparison calls getType().equals, so an entry with a null type throws here. Note
        // that the vertical and horizontal types match "MULTIPLE_BANNER_VERTICAL" and
        // "MULTIPLE_BANNER_HORIZONTAL", not their enum names.
        return collection.getCollections().get(position).getType().equals(ViewType.SINGLE_BANNER_WITH_MARGIN.type) ? ViewType.SINGLE_BANNER_WITH_MARGIN.id :
                collection.getCollections().get(position).getType().equals(ViewType.ICON_MENU.type) ? ViewType.ICON_MENU.id :
                        collection.getCollections().get(position).getType().equals(ViewType.SINGLE_BANNER_WITHOUT_MARGIN.type) ? ViewType.SINGLE_BANNER_WITHOUT_MARGIN.id :
                                collection.getCollections().get(position).getType().equals(ViewType.SINGLE_SMALL_BANNER_WITH_MARGIN.type) ? ViewType.SINGLE_SMALL_BANNER_WITH_MARGIN.id :
                                        collection.getCollections().get(position).getType().equals(ViewType.MULTIPLE_BANNER_GRID.type) ? ViewType.MULTIPLE_BANNER_GRID.id :
                                                collection.getCollections().get(position).getType().equals(ViewType.MULTIPLE_BANNER_VERT.type) ? ViewType.MULTIPLE_BANNER_VERT.id :
                                                        collection.getCollections().get(position).getType().equals(ViewType.MULTIPLE_BANNER_HORIZ.type) ? ViewType.MULTIPLE_BANNER_HORIZ.id :
                                                                collection.getCollections().get(position).getType().equals(ViewType.MULTIPLE_BRAND_GRID.type) ? ViewType.MULTIPLE_BRAND_GRID.id : 0;
    }

    /**
     * This is the only method that guards against a null collection. The others run only for
     * positions below this count.
     */
    @Override
    public int getItemCount() {
        return collection != null ? collection.getCollections().size() : 0;
    }

    /**
     * Affects rows bound after this call, because each bind captures the callback field into its
     * nested adapter.
     */
    public void setCallback(HomeCollectionAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host screen to react to clicks on home items.
     */
    public interface HomeCollectionAdapterCallback {

        /**
         * Receives the single child that was tapped: a banner, an icon, or an item from a nested
         * adapter.
         */
        void clicked(HomeCollection.Item item);

        /**
         * Receives the full child list of an icon-menu entry when its "More" icon is tapped.
         */
        void more(List<HomeCollection.Item> item);
    }

    /**
     * Pairs each row type with an int id, used as the RecyclerView view type, and with the type
     * string expected in the data.
     */
    public enum ViewType {
        SINGLE_BANNER_WITH_MARGIN(1, "SINGLE_BANNER_WITH_MARGIN"),
        ICON_MENU(2, "ICON_MENU"),
        SINGLE_BANNER_WITHOUT_MARGIN(3, "SINGLE_BANNER_WITHOUT_MARGIN"),
        SINGLE_SMALL_BANNER_WITH_MARGIN(4, "SINGLE_SMALL_BANNER_WITH_MARGIN"),
        MULTIPLE_BANNER_GRID(5, "MULTIPLE_BANNER_GRID"),
        MULTIPLE_BANNER_VERT(6, "MULTIPLE_BANNER_VERTICAL"),
        MULTIPLE_BANNER_HORIZ(7, "MULTIPLE_BANNER_HORIZONTAL"),
        MULTIPLE_BRAND_GRID(8, "MULTIPLE_BRAND_GRID"),
        MORE_MENU_ICONS(9, "MULTIPLE_BRAND_GRID");

        /**
         * View-type id. It must be unique and non-zero, because getItemViewType uses 0 for unknown
         * types.
         */
        public int id;
        /**
         * The string getItemViewType compares with each entry's getType().
         */
        public String type;

        /**
         * Enum constructor that stores the view-type id and the matching data string.
         */
        ViewType(int id, String type) {
            this.id = id;
            this.type = type;
        }

    }

}
