/*
 * Feeds a RecyclerView with editorial rows that each show one to four images, where each item's
 * number picks both the row layout and how many images get bound. getItemViewType maps an item's
 * number to a view type, and onCreateViewHolder inflates the matching layout into a holder.
 * onBindViewHolder then casts that holder back and passes it, with the item, to the matching bind
 * method. Each bind method loads every image through ImageUtil and gives each image a click
 * listener that opens the item's matching link through UrlUtil. The list and context given to the
 * constructor are kept by reference, and every method, including each listener, first defers to an
 * EvdezoCrashReporter patch when one is registered.
 */
package com.selbedex.android.editorial;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

/**
 * The view holders below are inner, non-static classes, so each holder keeps a reference to the
 * adapter that created it.
 */
@EvdezoInclude
public class EditorialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each view type value equals the item number it stands for and the count of images in its
     * row. For example, an item whose getNumber() is 3 gets THREEITEM, which is 3. These fields
     * are public static and not final, so reassigning one at runtime changes which branch creation
     * and binding take.
     */
    public static int THREEITEM = 3;
    public static int TWOITEM = 2;
    public static int ONEITEM = 1;
    public static int FOURITEM = 4;
    /**
     * Read by position in getItemViewType and onBindViewHolder. A null list makes getItemCount
     * return 0, so RecyclerView never asks for a position in that case.
     */
    private List<EditorialItem> items;
    /**
     * Cast to HomeActivity inside every unpatched click listener, so the adapter must be built
     * with a HomeActivity. Any other Context makes a click throw ClassCastException.
     */
    private Context context;

    public EditorialAdapter(Context context, List<EditorialItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        // Every method here first asks EvdezoCrashReporter for a patch keyed by class, method name
        // and parameter types. When one exists, its result replaces the whole body, so renaming a
        // method or changing its parameters changes which patch applies.
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "onCreateViewHolder", ViewGroup.class,
                int.class);
        if (patch != null) {
            // The patch returns Object, so its result is cast to a ViewHolder. The int view type
            // is boxed because join point arguments travel in an Object array.
            viewHolder = (RecyclerView.ViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{parent, new Integer(type)}).toPatchJoinPoint());
        } else if (type == TWOITEM) {
            // The two-, three- and four-image cases go through separate public methods, so a patch
            // can replace creation for one layout while this dispatch stays unpatched.
            viewHolder = onCreateTwoViewHolder(parent);
        } else if (type == THREEITEM) {
            viewHolder = onCreateThreeViewHolder(parent);
        } else if (type == FOURITEM) {
            viewHolder = onCreateFourViewHolder(parent);
        } else if (type == ONEITEM) {
            // The one-image case is inflated inline, so no separate patch point covers it. With a
            // null root, the layout's own layout_ attributes are not turned into LayoutParams.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_editorial_items1, null);
            viewHolder = new CustomOneViewHolder(v);
        } else {
            // Any other type, including the -1 that getItemViewType returns for numbers outside 1
            // to 4, gets a holder around an empty View. onBindViewHolder then binds nothing to it.
            viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
        return viewHolder;
    }

    /**
     * Creates the two-image holder from its own layout. A patch registered under this name and
     * parameter list replaces only this step.
     */
    public CustomTwoViewHolder onCreateTwoViewHolder(ViewGroup parent) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "onCreateTwoViewHolder", ViewGroup.class);
        if (patch != null) {
            return (CustomTwoViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{parent}).toPatchJoinPoint());
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_editorial_items2, null);
            return new CustomTwoViewHolder(v);
        }
    }

    /**
     * Creates the three-image holder from its own layout. A patch can replace this step alone.
     */
    public CustomThreeViewHolder onCreateThreeViewHolder(ViewGroup parent) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "onCreateThreeViewHolder", ViewGroup.class);
        if (patch != null) {
            return (CustomThreeViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{parent}).toPatchJoinPoint());
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_editorial_items3, null);
            return new CustomThreeViewHolder(v);
        }
    }

    /**
     * Creates the four-image holder from its own layout. A patch can replace this step alone.
     */
    public CustomFourViewHolder onCreateFourViewHolder(ViewGroup parent) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "onCreateFourViewHolder", ViewGroup.class);
        if (patch != null) {
            return (CustomFourViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{parent}).toPatchJoinPoint());
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_editorial_items4, null);
            return new CustomFourViewHolder(v);
        }
    }

    /**
     * Calls getItemViewType again for the position, up to four times, and each call does its own
     * patch lookup. The type it returns must match the type the holder was created with, or the
     * cast throws ClassCastException. For example, an item numbered 4 yields FOURITEM, so the
     * holder is cast to CustomFourViewHolder. A type of -1 matches no branch, so nothing is bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "onBindViewHolder",
                RecyclerView.ViewHolder.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{viewHolder, new Integer(position)}).toPatchJoinPoint());
        } else {
            // The item is fetched once here and passed down, so the bind methods never index the
            // list themselves.
            EditorialItem item = items.get(position);
            if (getItemViewType(position) == TWOITEM) {
                onBindTwoViewHolder((CustomTwoViewHolder) viewHolder, item);
            } else if (getItemViewType(position) == THREEITEM) {
                onBindThreeViewHolder((CustomThreeViewHolder) viewHolder, item);
            } else if (getItemViewType(position) == FOURITEM) {
                onBindFourViewHolder((CustomFourViewHolder) viewHolder, item);
            } else if (getItemViewType(position) == ONEITEM) {
                onBindOneViewHolder((CustomOneViewHolder) viewHolder, item);
            }
        }
    }

    /**
     * Binds the single image and its link. The listener is set again on every bind, so a recycled
     * holder opens the current item's link rather than a previous item's link.
     */
    public void onBindOneViewHolder(CustomOneViewHolder viewHolder, EditorialItem item) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "onBindOneViewHolder",
                CustomOneViewHolder.class, EditorialItem.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{viewHolder, item})
                    .toPatchJoinPoint());
        } else {
            ImageUtil.loadImage(viewHolder.image1, item.getImage1());
            // Copied into a final local so the listener keeps the link value read at bind time.
            final String link1 = item.getLink1();
            viewHolder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here getClass() is this anonymous listener's class, not EditorialAdapter,
                    // and the target is the listener itself. Each listener is a distinct class, so
                    // each one has its own patch key.
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        // Opens the captured link with the adapter's context cast to HomeActivity.
                        UrlUtil.openUrl(link1, (HomeActivity) context);
                    }
                }
            });
        }
    }

    /**
     * Binds four images in a fixed order: image1 to image4 take image1 to image4 and link1 to
     * link4 of the item.
     */
    public void onBindFourViewHolder(CustomFourViewHolder viewHolder, EditorialItem item) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "onBindFourViewHolder",
                CustomFourViewHolder.class, EditorialItem.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{viewHolder, item})
                    .toPatchJoinPoint());
        } else {
            // Loads the first image before wiring its listener. Later images follow the same
            // load-then-listener pattern.
            ImageUtil.loadImage(viewHolder.image1, item.getImage1());
            final String link1 = item.getLink1();
            viewHolder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        // Opens the first link captured at bind time.
                        UrlUtil.openUrl(link1, (HomeActivity) context);
                    }
                }
            });

            // Binds the second image to the item's second image and second link.
            ImageUtil.loadImage(viewHolder.image2, item.getImage2());
            final String link2 = item.getLink2();
            viewHolder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        UrlUtil.openUrl(link2, (HomeActivity) context);
                    }
                }
            });

            // Binds the third image to the item's third image and third link.
            ImageUtil.loadImage(viewHolder.image3, item.getImage3());
            final String link3 = item.getLink3();
            viewHolder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        UrlUtil.openUrl(link3, (HomeActivity) context);
                    }
                }
            });

            // Binds the fourth image to the item's fourth image.
            ImageUtil.loadImage(viewHolder.image4, item.getImage4());
            // link31 holds getLink4(), so tapping image4 opens the fourth link.
            final String link31 = item.getLink4();
            viewHolder.image4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        UrlUtil.openUrl(link31, (HomeActivity) context);
                    }
                }
            });
        }
    }

    /**
     * Binds three images, pairing each imageN with the item's image N and link N.
     */
    public void onBindThreeViewHolder(final CustomThreeViewHolder viewHolder, EditorialItem item) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "onBindThreeViewHolder",
                CustomThreeViewHolder.class, EditorialItem.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{viewHolder, item})
                    .toPatchJoinPoint());
        } else {
            ImageUtil.loadImage(viewHolder.image1, item.getImage1());
            final String link1 = item.getLink1();
            viewHolder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        UrlUtil.openUrl(link1, (HomeActivity) context);
                    }
                }
            });

            // Binds the second image and link, captured the same way as the first.
            ImageUtil.loadImage(viewHolder.image2, item.getImage2());
            final String link2 = item.getLink2();
            viewHolder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        UrlUtil.openUrl(link2, (HomeActivity) context);
                    }
                }
            });

            // Binds the third image and link.
            ImageUtil.loadImage(viewHolder.image3, item.getImage3());
            final String link3 = item.getLink3();
            viewHolder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        UrlUtil.openUrl(link3, (HomeActivity) context);
                    }
                }
            });
        }
    }

    /**
     * Binds two images, pairing image1 and image2 with the item's first two images and links.
     */
    public void onBindTwoViewHolder(final CustomTwoViewHolder viewHolder, EditorialItem item) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "onBindTwoViewHolder",
                CustomTwoViewHolder.class, EditorialItem.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{viewHolder, item})
                    .toPatchJoinPoint());
        } else {
            ImageUtil.loadImage(viewHolder.image1, item.getImage1());
            final String link1 = item.getLink1();
            viewHolder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        UrlUtil.openUrl(link1, (HomeActivity) context);
                    }
                }
            });

            // Binds the second image and its link.
            ImageUtil.loadImage(viewHolder.image2, item.getImage2());
            final String link2 = item.getLink2();
            viewHolder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        UrlUtil.openUrl(link2, (HomeActivity) context);
                    }
                }
            });
        }
    }

    /**
     * Returns the number of rows, which is the list size, or 0 when the list is null.
     */
    @Override
    public int getItemCount() {
        // The method takes no parameters, so the patch is looked up with null parameter types.
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "getItemCount", null);
        if (patch != null) {
            // Conversions.intValue turns the patch's Object result back into an int.
            return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint()));
        } else {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
    }

    /**
     * Maps an item's number to a view type. Numbers 1 to 4 map to the type of equal value, and
     * anything else maps to -1. For example, getNumber() of 5 gives -1, so the row gets an empty
     * view and nothing is bound.
     */
    @Override
    public int getItemViewType(int position) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialAdapter.class, "getItemViewType", int.class);
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{new Integer(position)}).toPatchJoinPoint()));
        } else {
            int itemViewType;
            // Unlike getItemCount, this line does not guard against a null list. It relies on
            // RecyclerView asking only for positions below getItemCount.
            EditorialItem item = items.get(position);
            if (item.getNumber() == 2) {
                itemViewType = TWOITEM;
            } else if (item.getNumber() == 3) {
                itemViewType = THREEITEM;
            } else if (item.getNumber() == 1) {
                itemViewType = ONEITEM;
            } else if (item.getNumber() == 4) {
                itemViewType = FOURITEM;
            } else {
                itemViewType = -1;
            }
            return itemViewType;
        }
    }


    /**
     * Holds the one-image layout's single ImageView. If the inflated layout lacks that id, image1
     * stays null and binding throws NullPointerException.
     */
    public class CustomOneViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image1;
        protected int type;

        public CustomOneViewHolder(View v) {
            super(v);
            image1 = (ImageView) v.findViewById(R.id.editorial_1_1);
        }
    }

    /**
     * Holds the two ImageViews of the two-image layout, looked up by their ids when the holder is
     * built.
     */
    public class CustomTwoViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image1;
        protected ImageView image2;
        protected int type;

        public CustomTwoViewHolder(View v) {
            super(v);
            image1 = (ImageView) v.findViewById(R.id.editorial_2_1);
            image2 = (ImageView) v.findViewById(R.id.editorial_2_2);
        }
    }

    /**
     * Holds the three ImageViews of the three-image layout. Each view is looked up once per
     * holder, not on every bind.
     */
    public class CustomThreeViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image1;
        protected ImageView image2;
        protected ImageView image3;
        protected int type;

        public CustomThreeViewHolder(View v) {
            super(v);
            image1 = (ImageView) v.findViewById(R.id.editorial_3_1);
            image2 = (ImageView) v.findViewById(R.id.editorial_3_2);
            image3 = (ImageView) v.findViewById(R.id.editorial_3_3);
        }

    }

    /**
     * Holds the four ImageViews of the four-image layout. Each id must exist in
     * list_editorial_items4, or the matching field stays null.
     */
    public class CustomFourViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image1;
        protected ImageView image2;
        protected ImageView image3;
        protected ImageView image4;
        protected int type;

        public CustomFourViewHolder(View v) {
            super(v);
            image1 = (ImageView) v.findViewById(R.id.editorial_4_1);
            image2 = (ImageView) v.findViewById(R.id.editorial_4_2);
            image3 = (ImageView) v.findViewById(R.id.editorial_4_3);
            image4 = (ImageView) v.findViewById(R.id.editorial_4_4);
        }
    }


}
