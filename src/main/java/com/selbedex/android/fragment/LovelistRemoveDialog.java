/*
 * Dialog with a remove button for one lovelist item. The four-argument constructor takes the
 * item's JSON, its row view, its id and the list adapter. onStart slides the dialog in from the
 * bottom. On the remove button, onClick sends the removal request, drops the item from the
 * adapter, lowers the count and closes the dialog.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.selbedex.android.R;
import com.selbedex.android.adapter.LovelistAdapter;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import org.json.JSONObject;

@EvdezoInclude
public class LovelistRemoveDialog extends SelbedexDialogFragment implements View.OnClickListener{

	View itemView;
	String itemId;
	ArrayAdapter<JSONObject> adapter;
	JSONObject lovelistData;

	/**
	 * All fields stay null here; onClick needs lovelistData and adapter, which only the
	 * four-argument constructor sets.
	 */
	public LovelistRemoveDialog()
	{

	}

	public LovelistRemoveDialog(JSONObject lovelistData, View itemView, String itemId, ArrayAdapter<JSONObject> adapter)
	{
		super(null, R.layout.partial_lovelist_delete,null);
		this.lovelistData = lovelistData;
		this.itemView=itemView;
		this.itemId=itemId;
		this.adapter=adapter;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		Patch patch = EvdezoCrashReporter.getPatch(LovelistRemoveDialog.class, "onViewCreated", View.class , Bundle.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { view,savedInstanceState }).toPatchJoinPoint());
		} else {
			super.onViewCreated(view, savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		Patch patch = EvdezoCrashReporter.getPatch(LovelistRemoveDialog.class, "onStart", null);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { }).toPatchJoinPoint());
		} else {
			super.onStart();
			// Runs after super.onStart, and since onStart runs on every start of the fragment, the
			// slide plays again each time.
			Animation loadAnimation = AnimationUtils.loadAnimation(getView().getContext(),
					R.anim.abc_slide_in_bottom);
			getView().startAnimation(loadAnimation);
		}
	}

	@Override
	public void onClick(View v) {
		Patch patch = EvdezoCrashReporter.getPatch(LovelistRemoveDialog.class, "onClick", View.class);
		if (patch != null) {
			patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[] { v }).toPatchJoinPoint());
		} else {
			switch (v.getId())
			{
				case R.id.lovelist_remove_button:
					// The activity_object_id value appears twice, as the path segment and as
					// object_id; for example, 77 gives user_activities/77?verb=like&object_id=77.
					String path = "user_activities/" + lovelistData.optString("activity_object_id") + "?verb=like&object_id=" + lovelistData.optString("activity_object_id");
					Properties headers = new Properties();
					headers.setProperty("Content-Type", "application/json");
					HttpClientHelper.getInstance().request(2, path, headers, null, null);
					// The adapter is updated at once, without waiting for the request's result.
					// remove matches by equals, which JSONObject does not override, so
					// lovelistData must be the same instance the adapter holds; the later cast
					// also requires the adapter to be a LovelistAdapter, or a ClassCastException
					// follows.
					adapter.remove(lovelistData);
					adapter.notifyDataSetChanged();
					((LovelistAdapter) adapter).decrementLovelistCount();
					// path.toString() is the path itself, used here as the event label.
					GoogleAPIUtil.getInstance().trackEvent("Details Page", "Lovelist deleted", path.toString());
					dismiss();
					break;
			}
		}
	}

}
