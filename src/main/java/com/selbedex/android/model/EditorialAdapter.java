/*
 * Turns a list of EditorialItem into RecyclerView rows of one to four clickable images.
 * getItemViewType reads each item's getNumber. onCreateViewHolder inflates the matching layout and
 * holder for that type. onBindViewHolder casts the holder back by the same type and hands it to a
 * per-count bind method. Each bind method loads every slot's image through ImageUtil.loadQuizImage
 * and attaches a listener that records analytics and then opens that slot's link. All rows share
 * the one item list and the one context given to the constructor.
 */
package com.selbedex.android.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.editorial.EditorialItem;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.android.view.ImageViewFresco;

import java.util.List;

/**
 * Shows editorial rows of one to four images, with the layout chosen by each item's getNumber. A
 * click logs EDITORIAL_EVENTS, records the Editorial source and opens the link. mContext must be a
 * HomeActivity, because the click handlers cast it.
 */
public class EditorialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each view type value equals the number of images in its layout.
     */
    public static int THREEITEM = 3;
    /**
     * onCreateViewHolder, onBindViewHolder and getItemViewType all compare against these values,
     * so the three stay in step only while the four values remain distinct from each other and
     * from -1.
     */
    public static int TWOITEM = 2;
    public static int ONEITEM = 1;
    public static int FOURITEM = 4;

    /**
     * Stored as given, with no copy, so later edits by the caller show up at the next count or
     * bind. It may be null, because getItemCount then reports 0 and get is never reached.
     */
    private List<EditorialItem> EditorialItemList;
    private Context mContext;

    /**
     * mContext is used only in the click handlers. Inflation takes its context from the parent
     * ViewGroup instead.
     */
    public EditorialAdapter(Context mContext, List<EditorialItem> EditorialItemList) {
        this.EditorialItemList = EditorialItemList;
        this.mContext = mContext;
    }

    /**
     * viewType is a value returned by getItemViewType for some position. For example, getNumber 3
     * gives THREEITEM (3), which inflates list_editorial_items3 into a CustomThreeViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every branch below assigns holder, so null is never returned.
        RecyclerView.ViewHolder holder= null;
        if (viewType == TWOITEM)
        {
            holder = onCreateTwoViewHolder(viewGroup);
        }
        else if (viewType == THREEITEM)
        {
            holder = onCreateThreeViewHolder(viewGroup);
        }
        else if (viewType == FOURITEM)
        {
            holder = onCreateFourViewHolder(viewGroup);
        }
        else if (viewType == ONEITEM)
        {
            // The one-image layout is inflated inline with a null root, like the helpers for the
            // other counts, and the RecyclerView attaches the view itself.
            View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_editorial_items1, null);
            holder = new CustomOneViewHolder(view1);

        }
        else
        {
            // This branch handles type -1, from a getNumber outside 1 to 4. An empty plain View in
            // an anonymous holder gives the RecyclerView a non-null holder, and onBindViewHolder
            // binds nothing to it.
            holder = new RecyclerView.ViewHolder(new View(viewGroup.getContext())) {};
        }

        return holder;
    }

    /**
     * Returns the concrete holder type, so its image fields are reachable without a cast.
     */
    public CustomTwoViewHolder onCreateTwoViewHolder(ViewGroup viewGroup) {
        View view2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_editorial_items2, null);
        return new CustomTwoViewHolder(view2);
    }

    public CustomThreeViewHolder onCreateThreeViewHolder(ViewGroup viewGroup) {
        View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_editorial_items3, null);
        return new CustomThreeViewHolder(view1);
    }

    /**
     * The view returned by inflate is passed straight to the holder, which looks up the four slot
     * ids in it.
     */
    public CustomFourViewHolder onCreateFourViewHolder(ViewGroup viewGroup) {
        View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_editorial_items4, null);
        return new CustomFourViewHolder(view1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Positions come from getItemCount, so changes to the list must be reported to the adapter
        // before the next bind.
        EditorialItem editorialItem = EditorialItemList.get(i);

        // Dispatches on the same getItemViewType used at creation, so each cast matches the holder
        // built for that position. Any other type binds nothing.
        if(getItemViewType(i) == TWOITEM)
            onBindTwoViewHolder((CustomTwoViewHolder) viewHolder, editorialItem);
        else if(getItemViewType(i) == THREEITEM)
            onBindThreeViewHolder((CustomThreeViewHolder)viewHolder, editorialItem);
        else if(getItemViewType(i) == FOURITEM)
            onBindFourViewHolder((CustomFourViewHolder)viewHolder, editorialItem);
        else if(getItemViewType(i) == ONEITEM)
            onBindOneViewHolder((CustomOneViewHolder)viewHolder, editorialItem);
    }

    /**
     * Each bind sets a new listener that captures this item's link. This replaces the listener
     * left from an earlier bind of a recycled holder.
     */
    public void onBindOneViewHolder(CustomOneViewHolder holder, EditorialItem i) {
        // The link is read once into a final local, because the anonymous listener can only
        // capture an effectively final variable.
        ImageUtil.loadQuizImage(holder.image1, i.getImage1());
        final String url1 = i.getLink1();
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ArrayMap is built on each click, holding only page and url. A null link
                // puts a null url, and concatenation then gives "Editorial : null" for both
                // sources.
                ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                eventProps.put("page", "Editorial");
                eventProps.put("url", url1);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                // Source strings take the form "Editorial : " plus the link; for example, a link
                // /sale gives "Editorial : /sale".
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url1);
                // Both sources receive the same string. They are set after the event is tracked
                // and before openUrl runs, so the tracked event never carries them.
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url1);
                // A context that is not a HomeActivity throws ClassCastException here on click.
                UrlUtil.openUrl(url1, (HomeActivity) mContext);
            }
        });
    }


    /**
     * Four slots, each with the same click handling as the one-image row.
     */
    public void onBindFourViewHolder(CustomFourViewHolder holder, EditorialItem i) {
        ImageUtil.loadQuizImage(holder.image1, i.getImage1());
        final String url1 = i.getLink1();
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                eventProps.put("page", "Editorial");
                eventProps.put("url", url1);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url1);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url1);
                UrlUtil.openUrl(url1, (HomeActivity) mContext);
            }
        });


        // Slot 2 takes image2 and link2 from the same item. Every slot gets its own listener,
        // whatever the link holds.
        ImageUtil.loadQuizImage(holder.image2, i.getImage2());
        final String url2 = i.getLink2();
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                eventProps.put("page", "Editorial");
                eventProps.put("url", url2);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url2);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url2);
                UrlUtil.openUrl(url2, (HomeActivity) mContext);
            }
        });

        ImageUtil.loadQuizImage(holder.image3, i.getImage3());
        final String url3 = i.getLink3();
        holder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                eventProps.put("page", "Editorial");
                eventProps.put("url", url3);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url3);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url3);
                UrlUtil.openUrl(url3, (HomeActivity) mContext);
            }
        });

        // The fourth slot exists only in this layout, so getImage4 and getLink4 are read only for
        // items whose getNumber is 4.
        ImageUtil.loadQuizImage(holder.image4, i.getImage4());
        final String url4 = i.getLink4();
        holder.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                eventProps.put("page", "Editorial");
                eventProps.put("url", url4);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url4);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url4);
                UrlUtil.openUrl(url4, (HomeActivity) mContext);
            }
        });

    }

    /**
     * Three slots, slot N bound from getImageN and getLinkN.
     */
    public void onBindThreeViewHolder(CustomThreeViewHolder holder, EditorialItem i) {
        ImageUtil.loadQuizImage(holder.image1, i.getImage1());
        final String url1 = i.getLink1();
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                eventProps.put("page", "Editorial");
                eventProps.put("url", url1);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url1);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url1);
                UrlUtil.openUrl(url1, (HomeActivity) mContext);
            }
        });


        // Same pattern as slot 1, but with this item's second image and link.
        ImageUtil.loadQuizImage(holder.image2, i.getImage2());
        final String url2 = i.getLink2();
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                eventProps.put("page", "Editorial");
                eventProps.put("url", url2);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url2);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url2);
                UrlUtil.openUrl(url2, (HomeActivity) mContext);
            }
        });

        // Slot 3 of the three-image row. Its view id is editorial_3_3, not the four-image
        // editorial_4_3.
        ImageUtil.loadQuizImage(holder.image3, i.getImage3());
        final String url3 = i.getLink3();
        holder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                eventProps.put("page", "Editorial");
                eventProps.put("url", url3);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url3);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url3);
                UrlUtil.openUrl(url3, (HomeActivity) mContext);
            }
        });

    }

    /**
     * Two slots, slot N bound from getImageN and getLinkN.
     */
    public void onBindTwoViewHolder(CustomTwoViewHolder holder, EditorialItem i) {
            ImageUtil.loadQuizImage(holder.image1, i.getImage1());
            final String url1 = i.getLink1();
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                    eventProps.put("page", "Editorial");
                    eventProps.put("url", url1);
                    CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url1);
                    CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url1);
                    UrlUtil.openUrl(url1, (HomeActivity) mContext);
                }
            });


            // The second and last slot of the two-image row. Its listener captures url2, so a
            // recycled holder never keeps an older item's link.
            ImageUtil.loadQuizImage(holder.image2, i.getImage2());
            final String url2 = i.getLink2();
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayMap<String, String> eventProps = new ArrayMap<String, String>();
                    eventProps.put("page", "Editorial");
                    eventProps.put("url", url2);
                    CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", eventProps);
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url2);
                    CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url2);
                    UrlUtil.openUrl(url2, (HomeActivity) mContext);
                }
            });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return (null != EditorialItemList ? EditorialItemList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // onBindViewHolder calls this up to four times per bind, and each call repeats the list
        // get and getNumber. For example, getNumber 0 or 5 gives -1, which yields the empty
        // holder.
        final EditorialItem editorialItem = EditorialItemList.get(position);
        // getNumber 1 to 4 maps to the matching type, and any other number gives -1.
        return (editorialItem.getNumber()==2 ? TWOITEM : (editorialItem.getNumber()==3 ? THREEITEM : (editorialItem.getNumber()==1 ? ONEITEM :(editorialItem.getNumber()==4 ? FOURITEM : -1))));
    }

    /**
     * Holder for list_editorial_items1. View IDs follow the editorial_<count>_<slot> pattern.
     */
    public class CustomOneViewHolder extends RecyclerView.ViewHolder {
        protected ImageViewFresco image1;

        protected int type;

        public CustomOneViewHolder(View view) {
            super(view);

            // The cast requires the view with this id in list_editorial_items1 to be an
            // ImageViewFresco. Otherwise ClassCastException is thrown when the holder is created,
            // not when it is bound.
            this.image1 = (ImageViewFresco) view.findViewById(R.id.editorial_1_1);
        }
    }

    /**
     * Holder for list_editorial_items2 with slots editorial_2_1 and editorial_2_2.
     */
    public class CustomTwoViewHolder extends RecyclerView.ViewHolder {
        protected ImageViewFresco image1;
        protected ImageViewFresco image2;

        protected int type;

        public CustomTwoViewHolder(View view) {
            super(view);

            // The ids must exist in list_editorial_items2, because onBindTwoViewHolder calls
            // methods on both fields.
            this.image1 = (ImageViewFresco) view.findViewById(R.id.editorial_2_1);
            this.image2 = (ImageViewFresco) view.findViewById(R.id.editorial_2_2);
        }
    }

    /**
     * Holder for list_editorial_items3 with three slots.
     */
    public class CustomThreeViewHolder extends RecyclerView.ViewHolder {
        protected ImageViewFresco image1;
        protected ImageViewFresco image2;
        protected ImageViewFresco image3;

        protected int type;

        public CustomThreeViewHolder(View view) {
            super(view);

            // Slot N of this holder is read from getImageN and getLinkN in onBindThreeViewHolder.
            this.image1 = (ImageViewFresco) view.findViewById(R.id.editorial_3_1);
            this.image2 = (ImageViewFresco) view.findViewById(R.id.editorial_3_2);
            this.image3 = (ImageViewFresco) view.findViewById(R.id.editorial_3_3);
        }
    }

    /**
     * Holder for list_editorial_items4 with four slots.
     */
    public class CustomFourViewHolder extends RecyclerView.ViewHolder {
        protected ImageViewFresco image1;
        protected ImageViewFresco image2;
        protected ImageViewFresco image3;
        protected ImageViewFresco image4;

        protected int type;

        public CustomFourViewHolder(View view) {
            super(view);

            // Slot N maps to editorial_4_N, and onBindFourViewHolder fills it from getImageN and
            // getLinkN.
            this.image1 = (ImageViewFresco) view.findViewById(R.id.editorial_4_1);
            this.image2 = (ImageViewFresco) view.findViewById(R.id.editorial_4_2);
            this.image3 = (ImageViewFresco) view.findViewById(R.id.editorial_4_3);
            this.image4 = (ImageViewFresco) view.findViewById(R.id.editorial_4_4);
        }
    }


}
