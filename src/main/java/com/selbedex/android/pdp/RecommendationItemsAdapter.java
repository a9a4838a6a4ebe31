package com.selbedex.android.pdp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.ProductDetailsFragment;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

import com.selbedex.android.model.RecommendationBean;

/**
 * Every method first asks EvdezoCrashReporter for a patch registered under its name and parameter
 * types. When one exists, its result replaces the body below.
 */
@EvdezoInclude
public class RecommendationItemsAdapter extends RecyclerView.Adapter {
   // provide a reference to the views for each data item
   // complex data items may need more than one view per item, and
   // you provide access to all the views for a data item in a view holder
   public static class ViewHolder extends RecyclerView.ViewHolder {

      public ImageView mImageView;
      public ViewHolder(View v) {
         super(v);
         mImageView = (ImageView) v.findViewById(R.id.image);
      }
   }

   // Store a reference to the items and context
   private List<RecommendationBean> items;
   private Context context;



   public RecommendationItemsAdapter(List<RecommendationBean> items, Context context) {
      this.items = items;
      this.context = context;
   }
   // Create new views (invoked by the layout manager)
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Patch patch = EvdezoCrashReporter.getPatch(RecommendationItemsAdapter.class, "onCreateViewHolder", new Class[]{ViewGroup.class, Integer.TYPE});

      // With no patch, creation goes to onCreateRecommendationViewHolder, which builds the
      // concrete ViewHolder that onBindViewHolder later casts back to.
      return patch != null ? (RecyclerView.ViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parent, new Integer(viewType)}).toPatchJoinPoint()) : this.onCreateRecommendationViewHolder(parent, viewType);

   }

   public RecommendationItemsAdapter.ViewHolder onCreateRecommendationViewHolder(ViewGroup parent, int viewType) {
      Patch patch = EvdezoCrashReporter.getPatch(RecommendationItemsAdapter.class, "onCreateRecommendationViewHolder", new Class[]{ViewGroup.class, Integer.TYPE});

      // create a new view
      RecommendationItemsAdapter.ViewHolder vh;
      if(patch != null) {
         vh = (RecommendationItemsAdapter.ViewHolder)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{parent, new Integer(viewType)}).toPatchJoinPoint());
      } else {
         LayoutInflater inflater = LayoutInflater.from(parent.getContext());
         // Passing parent with attachToRoot false gives the row its layout params from the
         // RecyclerView without adding it, since RecyclerView attaches rows itself.
         View v = inflater.inflate(R.layout.recommendation_item, parent, false);

         vh = new RecommendationItemsAdapter.ViewHolder(v);
      }

      return vh;

   }

   // Replace the contents of a view (invoked by the layout manager)
   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Patch patch = EvdezoCrashReporter.getPatch(RecommendationItemsAdapter.class, "onBindViewHolder", new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE});

      if(patch != null) {
         patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{holder, new Integer(position)}).toPatchJoinPoint());
      } else {
         // This cast holds only while every holder comes from onCreateRecommendationViewHolder.
         // Any other holder type throws ClassCastException here.
         onBindViewHolder((ViewHolder) holder, position);
      }
   }

   public void onBindViewHolder(RecommendationItemsAdapter.ViewHolder holder, int position) {
      Patch patch = EvdezoCrashReporter.getPatch(RecommendationItemsAdapter.class, "onBindViewHolder", new Class[]{RecommendationItemsAdapter.ViewHolder.class, Integer.TYPE});

      if(patch != null) {
         patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{holder, new Integer(position)}).toPatchJoinPoint());
      } else {
         // - get element from your dataset at this position
         // - replace the contents of the view with that element
         final RecommendationBean recommendation = items.get(position);
         // The listener is set again on every bind, so a recycled holder drops its old listener
         // and opens the item now at this position.
         ImageUtil.loadImage(holder.mImageView,recommendation.miniThumbUrl);
         holder.mImageView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // getClass() here is the anonymous listener class, not the adapter, so a
                     // click patch must be registered against that class.
                     Patch clickPatch = EvdezoCrashReporter.getPatch(getClass(), "onClick", new Class[]{View.class});
                     if (clickPatch != null) {
                        clickPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(clickPatch.getClassForPatch()).setMethod(clickPatch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                     } else {
                        Fragment fragment = ProductDetailsFragment.getInstaceforAB(recommendation.slug);
                        // context must be a HomeActivity. Any other Context throws
                        // ClassCastException when the image is clicked.
                        HomeActivity homeActivity = ((HomeActivity) context);
                        DisplayUtils.showFragment(homeActivity, fragment, "productDrtailsFragmentNew");
                     }
                  }//onClick
               }
         );
      }
   }

   // Return the size of your dataset (invoked by the layout manager)
   @Override
   public int getItemCount() {
      Patch patch = EvdezoCrashReporter.getPatch(RecommendationItemsAdapter.class, "getItemCount", (Class[]) null);

      // A patched count is unboxed with Conversions.intValue. Otherwise the count is the list
      // size, so items must not be null.
      return patch != null ? Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint())) : this.items.size();

   }
}
