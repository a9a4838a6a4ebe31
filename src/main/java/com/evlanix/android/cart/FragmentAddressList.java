/*
 * Lists the addresses given through setArgs in a RecyclerView, with one position marked as
 * selected. When the adapter reports a tap, the position is recorded and forwarded to the
 * callback, and the screen goes back.
 */
package com.evlanix.android.cart;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.R;
import com.evlanix.android.fragment.SelbedexFragment;
import com.evlanix.android.view.CrashLessLinearLayoutManager;

import especial.core.model.ShoppingCart;

import java.util.List;

public class FragmentAddressList extends SelbedexFragment {

	private AddressListAdapter adapter;
	private View view;
	private List<ShoppingCart.Address> addresses;
	private RecyclerView recyclerView;
	private int selected_position = 0;
	private AddressListAdapter.AddressListCallback callback = null;

	/**
	 * Must be called before the view is created, because onViewCreated passes both values to the
	 * adapter.
	 */
	public void setArgs(List<ShoppingCart.Address> addresses, int selected_position) {
		this.selected_position = selected_position;
		this.addresses = addresses;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_address_list, container, false);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (RecyclerView)view.findViewById(R.id.recycler);
		RecyclerView.LayoutManager layoutManager = new CrashLessLinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		adapter =new AddressListAdapter(getContext(),addresses,selected_position);
		recyclerView.setAdapter(adapter);
		adapter.setCallback(new AddressListAdapter.AddressListCallback() {
			@Override
			public void selectedAddress(int pos) {
				// Without a callback a tap does nothing, and the screen stays open.
				if(callback!=null){
					selected_position=pos;
					callback.selectedAddress(pos);
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
			}
		});
	}

	public void setCallback(AddressListAdapter.AddressListCallback callback) {
		this.callback = callback;
	}
}
