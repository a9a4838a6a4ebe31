/*
 * A pop-up dialog showing an optional image and an optional line of text. A tap on the image opens
 * a url on the HomeActivity host, and a close button dismisses the dialog. Callers set the four
 * string fields through setters and then call the static show. onSaveInstanceState writes those
 * fields to the bundle and onCreateDialog reads them back, so the content survives the fragment
 * being recreated. Each build logs an IMAGE_POPUP_SCREEN event with whichever of image url and
 * text were shown.
 */
package com.selbedex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.StringUtils;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.android.view.ImageViewFresco;

import java.util.HashMap;
import java.util.Map;

public class ImagePopupFragment extends DialogFragment {

	private String image_url = null;
	private String text = null;
	private String url = null;
	private String text_color = null;
	private String TAG = "IMAGE_POPUP";

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setText_color(String text_color) {
		this.text_color = text_color;
	}

	/**
	 * Nothing happens for a null or finishing activity. The activity must be an AppCompatActivity. The show is
	 * skipped while manager.findFragmentByTag returns non-null for "_image_popup_", and exceptions are printed.
	 */
	public static void show(ImagePopupFragment dialog, Activity activity) {

		if (activity != null && !activity.isFinishing()) {
			FragmentManager manager = ((AppCompatActivity) activity)
					.getSupportFragmentManager();
			try {
				if (manager.findFragmentByTag("_image_popup_") == null) {
					dialog.show(manager, "_image_popup_");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match those read back in onCreateDialog.
		outState.putString("image_url", image_url);
		outState.putString("text", text);
		outState.putString("url", url);
		outState.putString("text_color", text_color);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A saved bundle replaces the setter values; on the first build it is null and the setter
		// values stand.
		if (savedInstanceState != null) {
			image_url = savedInstanceState.getString("image_url");
			text = savedInstanceState.getString("text");
			url = savedInstanceState.getString("url");
			text_color = savedInstanceState.getString("text_color");
		}
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_imagepopup, null);
		Map<String, String> analyticsMap = new HashMap<String, String>();
		ImageViewFresco img = (ImageViewFresco) view.findViewById(R.id.img);
		TextView txt = (TextView) view.findViewById(R.id.text);
		// Null and empty values both hide their view and stay out of the analytics map, so an
		// empty map is logged when neither is set.
		if (image_url != null && !StringUtils.isEmpty(image_url)) {
			analyticsMap.put("image_url", image_url);
			img.setVisibility(View.VISIBLE);
			ImageUtil.loadImage(img, image_url);
		}
		 else {
			img.setVisibility(View.GONE);
		}

		if (text != null && !StringUtils.isEmpty(text)) {
				analyticsMap.put("text", text);
				txt.setText(text);
				txt.setVisibility(View.VISIBLE);
			}
			 else {
				txt.setVisibility(View.GONE);
			}

		// Only strings with a '#' and 7 or 9 characters, such as "#FF0000" or "#80FF0000", reach
		// parseColor; other values keep the layout's colour.
		if(text_color != null && text_color.contains("#") && (text_color.length() == 7 || text_color.length() == 9)){
			txt.setTextColor(Color.parseColor(text_color));
		}

		// The listener is set even when the image is hidden; with no url a tap does nothing, and
		// opening a url leaves the dialog open.
		img.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(url != null && !StringUtils.isEmpty(url))
				UrlUtil.openUrl(url, (HomeActivity) getActivity());
			}
		});

		view.findViewById(R.id.btn_close).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		// Logged at each build, so a recreated dialog logs the event again.
		CommonAnalyticsUtil.getInstance().trackEvent("IMAGE_POPUP_SCREEN", analyticsMap);
		builder.setView(view);
		return builder.create();
	}
}
