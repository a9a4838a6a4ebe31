/*
 * Fragment that lists shopping-cart addresses in a vertical RecyclerView through
 * AddressListAdapter, starting from a given selected position. setArgs must be called before the
 * view is created, because onViewCreated hands those fields to the adapter. When the user picks an
 * address, the choice goes to the callback set with setCallback, and the fragment then closes
 * itself through the activity's back press.
 */
package com.selbedex.android.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;

import especial.core.model.ShoppingCart;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.List;

@EvdezoInclude
public class FragmentAddressList extends SelbedexFragment {
    private int selectedPosition = 0;
    private View rootView;
    private RecyclerView recyclerView;
    private List<ShoppingCart.Address> addresses;
    private AddressListAdapter addressAdapter = null;
    private AddressListAdapter.AddressListCallback callback = null;


    /**
     * The list and position are kept only in fields, so they must be set before onViewCreated
     * builds the adapter.
     */
    public void setArgs(List<ShoppingCart.Address> addresses, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.addresses = addresses;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_address_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        addressAdapter = new AddressListAdapter(getContext(), addresses, selectedPosition);
        recyclerView.setAdapter(addressAdapter);

        addressAdapter.setCallback(new AddressListAdapter.AddressListCallback() {
            @Override
            public void selectedAddress(int position) {
                // Without an outer callback, a tap does nothing: the selection is not stored and
                // the screen stays open.
                if (callback != null) {
                    // Storing the selection means the adapter starts from the new selection if the
                    // view is created again.
                    selectedPosition = position;
                    callback.selectedAddress(position);

                    // The back press closes the list after the selection has been reported.
                    // getActivity() is null once the fragment is detached.
                    if(getActivity() != null) getActivity().onBackPressed();
                }
            }
        });

    }

    public void setCallback(AddressListAdapter.AddressListCallback callback) {
        this.callback = callback;
    }
}
