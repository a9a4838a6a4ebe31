/*
 * RecyclerView adapter that shows cart addresses, one inflated list_address row per entry, and
 * colours one row's indicator to mark it as selected. The caller supplies the list and the
 * selected index through the constructor. A tap on a row reports that row's index through an
 * optional callback. The adapter never changes selectedPosition itself, so the highlight stays on
 * the constructor's index. Each method first asks the crash reporter for a patch; if one exists,
 * the call is handed to the patch and the body below is skipped.
 */
package com.selbedex.android.cart;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.R;

import especial.core.model.ShoppingCart;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.List;

@EvdezoInclude
public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.CustomViewHolder> {

    /**
     * The caller's list reference is kept, not copied, and getItemCount and onBindViewHolder read
     * it directly, so it must be non-null and match what the RecyclerView was last told.
     */
    private List<ShoppingCart.Address> addresses;
    /**
     * Compared with each bound position; an index outside the list leaves every row grey.
     */
    private int selectedPosition = 0;
    /**
     * Used only to resolve the highlight colours while binding.
     */
    private Context context = null;
    /**
     * Null until setCallback is called; taps on rows are ignored while it is null.
     */
    private AddressListCallback callback = null;

    /**
     * Finds each row's views once, when the holder is created, so binding only sets text,
     * visibility and colour.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView addressSelectedView;
        TextView firstNameView;
        TextView lastNameView;
        TextView addressLineView;
        TextView landmarkView;
        TextView cityView;
        TextView stateView;
        TextView pincodeView;
        TextView phoneView;

        public CustomViewHolder(View view) {
            super(view);
            addressSelectedView = (TextView) view.findViewById(R.id.address_selected);
            firstNameView = (TextView) view.findViewById(R.id.first_name);
            lastNameView = (TextView) view.findViewById(R.id.last_name);
            addressLineView = (TextView) view.findViewById(R.id.address_line);
            landmarkView = (TextView) view.findViewById(R.id.landmark);
            cityView = (TextView) view.findViewById(R.id.address_city);
            stateView = (TextView) view.findViewById(R.id.address_state);
            pincodeView = (TextView) view.findViewById(R.id.address_pincode);
            phoneView = (TextView) view.findViewById(R.id.address_phone);
        }
    }

    public AddressListAdapter(Context context, List<ShoppingCart.Address> addresses, int selectedAddress) {
        this.addresses = addresses;
        this.selectedPosition=selectedAddress;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        Patch patch = EvdezoCrashReporter.getPatch(AddressListAdapter.class, "onCreateViewHolder", ViewGroup.class, int.class);
        if (patch != null) {
            // The patch's result is cast to CustomViewHolder and returned in place of an inflated
            // row.
            return (CustomViewHolder) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{viewGroup, new Integer(i)}).toPatchJoinPoint());
        }
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_address, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        Patch patch = EvdezoCrashReporter.getPatch(AddressListAdapter.class, "onBindViewHolder", CustomViewHolder.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{customViewHolder, new Integer(i)}).toPatchJoinPoint());
            return;
        }
        // The adapter position indexes the list directly, so the list order is the on-screen
        // order.
        ShoppingCart.Address address = addresses.get(i);

        customViewHolder.firstNameView.setText(address.getFirstname());
        customViewHolder.lastNameView.setText(address.getLastname());
        customViewHolder.addressLineView.setText(address.getAddress1());
        // A null or empty second line is hidden so it takes no space; its text is still set in
        // both cases, so a recycled row never shows stale text.
        if(address.getAddress2() == null || address.getAddress2().length() == 0)
        {
           customViewHolder.landmarkView.setVisibility(View.GONE);
        }
        else
        {
           customViewHolder.landmarkView.setVisibility(View.VISIBLE);
        }
        customViewHolder.landmarkView.setText(address.getAddress2());
        customViewHolder.cityView.setText(address.getCity());
        customViewHolder.stateView.setText(address.getState());
        customViewHolder.pincodeView.setText(address.getZipcode());
        // Html.fromHtml turns the numeric character reference in front of the number into a
        // symbol; a null phone appears as the text null after it.
        customViewHolder.phoneView.setText(Html.fromHtml("&#9990; " +address.getPhone()));

        // Rows are recycled, so both branches are needed; setting only the selected colour would
        // leave a reused row green.
        if (i == selectedPosition) {
            customViewHolder.addressSelectedView.setTextColor(ContextCompat.getColor(context, R.color.green_background));
        } else {
            customViewHolder.addressSelectedView.setTextColor(ContextCompat.getColor(context, R.color.grey));
        }
        // A new listener is attached on every bind, replacing the previous one, and it captures i
        // as it was at bind time.
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inside the listener, getClass() is the anonymous listener class, so the patch is
                // looked up and applied for the listener, not the adapter.
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    return;
                }
                // The field is read at click time, so a callback set after binding still receives
                // taps.
                if (callback != null) {

                    callback.selectedAddress(i);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        Patch patch = EvdezoCrashReporter.getPatch(AddressListAdapter.class, "getItemCount", null);
        if (patch != null) {
            // Conversions.intValue unboxes the patch's result to the int count.
            return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
        }
        return addresses.size();
    }

    /**
     * Receives the position of a tapped row; the adapter does not move its own highlight in
     * response.
     */
    public interface AddressListCallback {
        void selectedAddress(int position);
    }

    public void setCallback(AddressListCallback callback) {

        Patch patch = EvdezoCrashReporter.getPatch(AddressListAdapter.class, "setCallback", AddressListCallback.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{callback}).toPatchJoinPoint());
            return;
        }
        // Replaces any earlier callback; passing null stops taps from being reported.
        this.callback = callback;
    }
}
