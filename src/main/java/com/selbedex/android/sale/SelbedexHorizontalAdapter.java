/*
 * Adapts the list in a ColorSale.ItemContainer into fixed-width image cards for a RecyclerView.
 * Each card gets its image ratio and image url from its list entry, and tapping it opens that
 * entry's url through UrlUtil in the hosting HomeActivity. Margins depend on position, so the
 * first and last cards get wider outer edges. Like the other patchable classes, each method first
 * asks EvdezoCrashReporter for a replacement and runs it instead when one exists.
 */
package com.selbedex.android.sale;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.model.ColorSale;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

@EvdezoInclude
public class SelbedexHorizontalAdapter extends RecyclerView.Adapter<SelbedexHorizontalAdapter.TimeSlotsViewHolder>
{
    /**
     * The activity is used for dp conversion and is later cast to HomeActivity when a card is
     * tapped.
     */
    private Activity activity = null;
    private ColorSale.ItemContainer itemContainer;
    /**
     * Base spacing in pixels, computed once in the constructor from 4dp.
     */
    private int itemMargin = 0;
    /**
     * Needs an R.id.img view of type RatioImageView in selbedex_horizontal_item, or the cast in
     * the constructor throws.
     */
    public static class TimeSlotsViewHolder extends RecyclerView.ViewHolder {
        RatioImageView image;
        TimeSlotsViewHolder(View itemView) {
            super(itemView);
            image = (RatioImageView) itemView.findViewById(R.id.img);
        }

    }

    // Patchable accessors used by the item click listener.
    static ColorSale.ItemContainer getItemContainer(SelbedexHorizontalAdapter adapter) {
        // Static, so the builder targets the class and passes the adapter as its argument;
        // registered under "a".
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexHorizontalAdapter.class, "a", SelbedexHorizontalAdapter.class);
        if (patch != null) {
            return (ColorSale.ItemContainer) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(SelbedexHorizontalAdapter.class).setArguments(new Object[]{adapter}).toPatchJoinPoint());
        }
        return adapter.itemContainer;
    }

    static Activity getActivity(SelbedexHorizontalAdapter adapter) {
        // Registered under "b" with the same layout as getItemContainer.
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexHorizontalAdapter.class, "b", SelbedexHorizontalAdapter.class);
        if (patch != null) {
            return (Activity) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(SelbedexHorizontalAdapter.class).setArguments(new Object[]{adapter}).toPatchJoinPoint());
        }
        return adapter.activity;
    }

    public SelbedexHorizontalAdapter(Activity activity, ColorSale.ItemContainer itemContainer) {
        this.activity = activity;
        this.itemContainer = itemContainer;
        itemMargin = DisplayUtils.dpToPx(activity, 4.0F);
    }

    @Override
    public TimeSlotsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexHorizontalAdapter.class, "onCreateViewHolder",
                ViewGroup.class, int.class);
        if (patch != null) {
            return (TimeSlotsViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{parent, new Integer(viewType)}).toPatchJoinPoint());
        }
        // attachToRoot is false because RecyclerView attaches holder views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selbedex_horizontal_item, parent, false);
        return new TimeSlotsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TimeSlotsViewHolder holder, final int position) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexHorizontalAdapter.class, "onBindViewHolder",
                TimeSlotsViewHolder.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{holder, new Integer(position)}).toPatchJoinPoint());
            return;
        }

        // A new params object on each bind keeps margins from one position leaking into a recycled
        // view; width is fixed at 240dp and height wraps.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(activity, 240.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margins are left, top, right, bottom. If dpToPx gave 8, the first card gets 16, 8, 8,
        // 16, the last gets 8, 8, 16, 16, and a middle card gets 8, 8, 8, 24. A single-item list
        // takes the first branch.
        if(position == 0) {
            params.setMargins(itemMargin + itemMargin, itemMargin, itemMargin,itemMargin + itemMargin);
        } else if(position == itemContainer.getList().size() -1) {
            params.setMargins(itemMargin, itemMargin, itemMargin + itemMargin,itemMargin + itemMargin);
        } else {
            params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin + itemMargin + itemMargin);
        }
        holder.itemView.setLayoutParams(params);
        // Ratio and the height flag are set before loading so the image view is configured when
        // the image arrives.
        holder.image.setmRatio(itemContainer.getList().get(position).getImage_ratio());
        holder.image.setIsheightFixed(true);
        ImageUtil.loadImage(holder.image, itemContainer.getList().get(position).getImage_url());
        // A fresh listener on every bind replaces the one from the view's previous position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getClass() is the anonymous listener class, so the patch key uses that class.
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    return;
                }
                // Reads the entry at the bind-time position from the current container. The
                // activity must be a HomeActivity, or the cast throws.
                UrlUtil.openUrl(SelbedexHorizontalAdapter.getItemContainer(SelbedexHorizontalAdapter.this)
                                .getList().get(position).getUrl(),
                        (HomeActivity) SelbedexHorizontalAdapter.getActivity(SelbedexHorizontalAdapter.this));
            }
        });
    }

    @Override
    public int getItemCount() {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexHorizontalAdapter.class, "getItemCount", null);
        if (patch != null) {
            return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint()));
        }
        // The same list is indexed in onBindViewHolder, so positions range from 0 to size minus 1.
        return itemContainer.getList().size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Patch patch = EvdezoCrashReporter.getPatch(SelbedexHorizontalAdapter.class, "onAttachedToRecyclerView",
                RecyclerView.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{recyclerView})
                    .toPatchJoinPoint());
            return;
        }
        // Without a patch this only delegates to RecyclerView.Adapter.
        super.onAttachedToRecyclerView(recyclerView);
    }

}
