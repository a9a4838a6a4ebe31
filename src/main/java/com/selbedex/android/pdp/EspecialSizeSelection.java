/*
 * Shows a product's sizes as a horizontal list in a bottom sheet; when the user taps a size, it
 * opens the cart for that size and logs an analytics event. The product and its size list travel
 * through the fragment arguments. The constructor stores them, onCreate reads them back into
 * fields, and onCreateView gives the list to the adapter and attaches a callback. A tap on a row
 * goes from the adapter's click listener to that callback, then to openCart, and then the sheet is
 * dismissed; a tap on the guide text opens a full-screen size guide. Most methods first ask
 * EvdezoCrashReporter for a patch and, if one is returned, run it instead of their own body.
 */
package com.selbedex.android.pdp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.BottomSheetFragment;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.FacebookEvents;

import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.Serializable;
import java.util.List;

/**
 * Implements View.OnClickListener only for the size-guide text; row taps are handled by listeners
 * the adapter creates.
 */
@EvdezoInclude
public class EspecialSizeSelection extends BottomSheetFragment implements View.OnClickListener{

    /**
     * Set in onCreateView; it stays null until the view has been created.
     */
    private RecyclerView sizesRecycler;

    private SizesAdapter sizesAdapter;
    public static final String TAG = "EspecialSizeSelection";
    /**
     * The product's size list as read from the arguments in onCreate; it is null if the fragment
     * was created without arguments.
     */
    private List<ProductList.Size> sizeGuide;

    /**
     * Read from the arguments in onCreate and used by openCart, the analytics map and the size
     * guide.
     */
    private ProductList.Product product;

    /**
     * The no-argument constructor leaves the arguments unset, so onCreate skips reading them and
     * the list shows no rows.
     */
    public EspecialSizeSelection() {
    }

    /**
     * The product must be non-null and getSizes() must return a Serializable list, otherwise this
     * throws before any arguments are set.
     */
    public EspecialSizeSelection(ProductList.Product product) {
        // The values are put in the arguments bundle rather than only in fields, and onCreate
        // reads them back from there under the same two keys.
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.selbedex.android.pdp.PRODUCT", product);
        bundle.putSerializable("com.selbedex.android.pdp.SIZEGUIDE", (Serializable) product.getSizes());
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The patch is looked up by class, method name and parameter types; a non-null patch
        // replaces the whole body, including the call to super.onCreate.
        Patch patch = EvdezoCrashReporter.getPatch(EspecialSizeSelection.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{savedInstanceState})
                    .toPatchJoinPoint());
        } else {

            super.onCreate(savedInstanceState);

            // Without arguments, both product and sizeGuide stay null; the adapter then reports
            // zero items and the analytics branch is skipped.
            if (getArguments() != null) {
                product = (ProductList.Product) getArguments().getSerializable("com.selbedex.android.pdp.PRODUCT");
                sizeGuide = (List<ProductList.Size>) getArguments().getSerializable("com.selbedex.android.pdp.SIZEGUIDE");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(EspecialSizeSelection.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{inflater, container, savedInstanceState})
                    .toPatchJoinPoint());
        } else {

            // Inflated with attachToRoot false, so the caller attaches the returned view to the
            // container.
            View view = inflater.inflate(R.layout.fragment_especial_size_selection, container, false);

            sizesRecycler = (RecyclerView) view.findViewById(R.id.sizes_recycler);
            // The list scrolls horizontally and is not reversed, so sizes appear left to right in
            // list order.
            sizesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // sizeGuide was filled in onCreate, which runs before this method, so the adapter
            // receives the list read from the arguments.
            sizesAdapter = new SizesAdapter(sizeGuide, getActivity());
            sizesAdapter.setCallBack(new SizeAdapterCallBack() {
                @Override
                public void setSelectedSize(ProductList.Size size) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "setSelectedSize", ProductList.Size.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                .setMethod(patch.getMethodForPatch())
                                .setTarget(this)
                                .setArguments(new Object[]{size})
                                .toPatchJoinPoint());
                    } else {

                        // openCart runs before the analytics block, so a failure while building
                        // the event cannot stop the cart from opening.
                        openCart(size);

                        // The event is sent only when a product is present; any exception while
                        // building or sending it is caught and ignored.
                        if (product != null) {

                            try {

                                ArrayMap<String, String> map = new ArrayMap<>();

                                map.put("Action", "Buy Clicked");
                                map.put("Size", size.getName());
                                map.put("Brand Name", product.getBrand());
                                map.put("Category", product.getCategory());
                                map.put("Id", product.getProduct_id());
                                // The coupon flag is added only when an offer object exists; for
                                // example, an available offer gives the string "true".
                                if (product.getCoupon_offer() != null) {
                                    map.put("isCouponAvailable", "" + product.getCoupon_offer().isAvailable());
                                }
                                map.put("Seller", product.getSeller());
                                map.put("Seller Rating", product.getSeller_rating());

                                CommonAnalyticsUtil.getInstance().trackEvent("PDP_EVENTS", map);

                            } catch (Exception e) {

                            }

                        }

                    }

                }
            });
            sizesRecycler.setAdapter(sizesAdapter);

            view.findViewById(R.id.size_selection_guide_text).setOnClickListener(this);

            return view;
        }
    }

    /**
     * Does nothing for a null size. Otherwise it sends the add-to-cart event and asks the host
     * activity to show the cart for this size id.
     */
    public void openCart(ProductList.Size size) {
        Patch patch = EvdezoCrashReporter.getPatch(EspecialSizeSelection.class, "openCart", ProductList.Size.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{size})
                    .toPatchJoinPoint());
        } else {

            if (size != null) {

                // The hosting activity must be a HomeActivity, or the cast on the next line throws
                // ClassCastException.
                FacebookEvents.addFBAddtoCartEvent(getView(), product);

                ((HomeActivity) getActivity()).showCart(size.getId(), "EspecialSizeSelection");

            }
        }
    }

    @Override
    public void onClick(View view) {
        Patch patch = EvdezoCrashReporter.getPatch(EspecialSizeSelection.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{view})
                    .toPatchJoinPoint());
        } else {

            // Only the guide text is registered with this listener, in onCreateView; other ids
            // fall through and do nothing.
            if (view.getId() == R.id.size_selection_guide_text) {
                // The guide is shown full width and full height, with fade animations, under the
                // tag "EspecialSizeGuide".
                EspecialSizeGuide sizeGuide = new EspecialSizeGuide(product);
                sizeGuide.setFullWidth(true);
                sizeGuide.setFullHeight(true);
                sizeGuide.show(getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out), "EspecialSizeGuide");
            }
        }
    }

    /**
     * Passes the tapped size from the adapter to the fragment, which sets the implementation in
     * onCreateView.
     */
    public interface SizeAdapterCallBack {
        void setSelectedSize(ProductList.Size size);
    }

    /**
     * Caches the size label view so that binding does not look it up again for every row.
     */
    public class SizeHolder extends RecyclerView.ViewHolder {
        TextView sizeValue;

        public SizeHolder(View itemView) {
            super(itemView);
            sizeValue = (TextView) itemView.findViewById(R.id.size_value);
        }
    }

    /**
     * Shows one row per size and sends the tapped size to callBack. It holds the list it was given
     * and does not copy it.
     */
    @EvdezoInclude
    public class SizesAdapter extends RecyclerView.Adapter<SizeHolder> {
        List<ProductList.Size> sizes;
        Activity activity;

        /**
         * May be null; row taps then skip the callback but still dismiss the sheet.
         */
        SizeAdapterCallBack callBack;

        public void setCallBack(SizeAdapterCallBack callBack) {
            Patch patch = EvdezoCrashReporter.getPatch(EspecialSizeSelection.SizesAdapter.class, "setCallBack", SizeAdapterCallBack.class);
            if (patch != null) {
                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                        .setMethod(patch.getMethodForPatch())
                        .setTarget(this)
                        .setArguments(new Object[]{callBack})
                        .toPatchJoinPoint());
            } else {

                this.callBack = callBack;
            }
        }

        SizesAdapter(List<ProductList.Size> sizes, Activity activity) {
            this.sizes = sizes;
            this.activity = activity;
        }

        @Override
        public SizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, so viewType is ignored.
            Patch patch = EvdezoCrashReporter.getPatch(EspecialSizeSelection.SizesAdapter.class, "onCreateViewHolder", ViewGroup.class, int.class);
            if (patch != null) {
                return (SizeHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                        .setMethod(patch.getMethodForPatch())
                        .setTarget(this)
                        .setArguments(new Object[]{parent, viewType})
                        .toPatchJoinPoint());
            } else {
                return new SizeHolder(LayoutInflater.from(activity).inflate(R.layout.size_each_element, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(SizeHolder holder, final int position) {

            Patch patch = EvdezoCrashReporter.getPatch(EspecialSizeSelection.SizesAdapter.class, "onBindViewHolder", SizeHolder.class, int.class);
            if (patch != null) {
                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                        .setMethod(patch.getMethodForPatch())
                        .setTarget(this)
                        .setArguments(new Object[]{holder, position})
                        .toPatchJoinPoint());
            } else {

                // With a null list, getItemCount returns 0, so this method is not reached for a
                // null list in normal binding.
                if (sizes != null) {
                    holder.sizeValue.setText(sizes.get(position).getName());
                }

                // A new listener is attached on each bind. It captures the final position, so a
                // tap always refers to the row as it was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                        if (patch != null) {
                            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                                    .setMethod(patch.getMethodForPatch())
                                    .setTarget(this)
                                    .setArguments(new Object[]{view})
                                    .toPatchJoinPoint());
                        } else {

                            if (callBack != null) {
                                // The callback runs before dismiss(), so openCart and the
                                // analytics call happen while the fragment is still attached.
                                callBack.setSelectedSize(sizes.get(position));
                            }

                            // Calls dismiss() on the enclosing fragment, because
                            // RecyclerView.Adapter has no such method.
                            dismiss();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Conversions.intValue turns the patch's result into an int.
            Patch patch = EvdezoCrashReporter.getPatch(EspecialSizeSelection.SizesAdapter.class, "getItemCount", null);
            if (patch != null) {
                return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                        .setMethod(patch.getMethodForPatch())
                        .setTarget(this)
                        .setArguments(new Object[]{})
                        .toPatchJoinPoint()));
            } else {
                // A null list counts as empty; for example, a list of three sizes gives three
                // rows.
                return sizes != null ? sizes.size() : 0;
            }
        }
    }
}
