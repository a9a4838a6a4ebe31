/*
 * A configurable dialog fragment held in one static instance. initiate creates and retains it, the
 * setters fill in title, content, button text, image and callbacks, and the static show attaches
 * it under a fixed tag. onCreateDialog builds an AlertDialog from one of two layouts: an
 * image-only layout when no title is set, and a full layout otherwise, showing the parts whose
 * values are set. The buttons and the image call their matching callback, if any, and then
 * dismiss, which clears the static showing flag that isShowing reads. show uses the static
 * instance, so initiate must run first.
 */
package com.selbedex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.ImageUtil;

public class FragmentDialog extends DialogFragment {

	/**
	 * Every caller shares this one instance; each initiate replaces it, so the setters must be
	 * called on the instance initiate last returned before show uses it.
	 */
	private static FragmentDialog fragmentDialog = null;
	/**
	 * Static, so isShowing on any instance reports the last show or dismiss.
	 */
	private static boolean showing = false;
	private ImageView btnclose;
	private TextView btndone;
	private Button btncancel;
	private ImageView imageView;
	private TextView tvtitle;
	private TextView tvcontent;
	private Context context;
	private ImageOnClickCallback imageOnClickCallback;
	private String title = null;
	private String content = null;
	private String buttonText = null;
	private String imageUrl = null;
	private DialogCallback callback = null;
	private boolean hideclose = false;
	private View view;

	public static FragmentDialog initiate() {
		fragmentDialog = new FragmentDialog();
		// Retaining keeps the setter values across configuration changes, since they are never
		// written to a bundle.
		fragmentDialog.setRetainInstance(true);
		return fragmentDialog;
	}

	/**
	 * The activity must be an AppCompatActivity, because the cast sits outside the try. The show is skipped while
	 * manager.findFragmentByTag returns non-null for "_fragment_dialog_".
	 */
	public static void show(Activity activity) {
		FragmentManager manager = ((AppCompatActivity) activity)
				.getSupportFragmentManager();
		try {
			if (manager.findFragmentByTag("_fragment_dialog_") == null) {
				fragmentDialog.show(manager, "_fragment_dialog_");
				// Set only when the show call returned; a skipped or failed show leaves the flag
				// as it was.
				showing = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setButtonText(String btntext) {
		this.buttonText = btntext;
	}

	/**
	 * Only the titled layout reads this; the image-only layout always shows its close button.
	 */
	public void hideClose() {
		hideclose = true;
	}

	public void setImage(String url, ImageOnClickCallback imageOnClickCallback) {
		this.imageUrl = url;
		this.imageOnClickCallback = imageOnClickCallback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// A null title selects the image-only layout, which ignores content, button text and the
		// DialogCallback.
		if (title == null) {
			view = inflater.inflate(R.layout.fragment_dialog_image, null);
			btnclose = (ImageView) view.findViewById(R.id.btnClose);
			imageView = (ImageView) view.findViewById(R.id.image);
			if (imageUrl != null) {
				ImageUtil.loadImage(imageView, imageUrl);
				imageView.setVisibility(View.VISIBLE);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != imageOnClickCallback)
							imageOnClickCallback.clicked();
						dismiss();
					}
				});
			} else {

				// A failure while hiding the image parts is logged and the dialog still builds.
				try{
				imageView.setVisibility(View.GONE);
				view.findViewById(R.id.image_container).setVisibility(
				    View.GONE);
				}
				catch(Exception e)
				{
					Log.e(getString(R.string.caught_exception), e.toString());
				}
			}
			btnclose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != imageOnClickCallback)
						imageOnClickCallback.closeButtonClicked();
					dismiss();
				}
			});

		} else {
			view = inflater.inflate(R.layout.fragment_dialog, null);
			btndone = (TextView) view.findViewById(R.id.btnDone);
			btncancel = (Button) view.findViewById(R.id.btnCancel);
			btnclose = (ImageView) view.findViewById(R.id.btnClose);
			imageView = (ImageView) view.findViewById(R.id.image);

			if (hideclose) {
				btnclose.setVisibility(View.GONE);
			}
			if (title != null) {
				tvtitle = (TextView) view.findViewById(R.id.title);
				tvtitle.setVisibility(View.VISIBLE);
				tvtitle.setText(title);
			}
			// Views for unset content or button text keep the visibility the layout gives them.
			if (content != null) {
				tvcontent = (TextView) view.findViewById(R.id.content);
				tvcontent.setVisibility(View.VISIBLE);
				tvcontent.setText(content);
			}

			if (buttonText != null) {
				btndone.setVisibility(View.VISIBLE);
				btndone.setText(buttonText);
			}
			if (imageUrl != null) {
				ImageUtil.loadImage(imageView, imageUrl);
				imageView.setVisibility(View.VISIBLE);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != imageOnClickCallback)
							imageOnClickCallback.clicked();
						dismiss();
					}
				});
			} else {
				imageView.setVisibility(View.GONE);
				view.findViewById(R.id.image_container).setVisibility(
						View.GONE);
			}

			btndone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != callback)
						callback.doneButtonClicked();
					dismiss();
				}
			});

			// In the titled layout close still reports to the ImageOnClickCallback, while done and
			// cancel report to the DialogCallback.
			btnclose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != imageOnClickCallback)
						imageOnClickCallback.closeButtonClicked();
					dismiss();
				}
			});

			btncancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != callback)
						callback.closeButtonClicked();
					dismiss();
				}
			});
		}

		builder.setView(view);
		return builder.create();
	}

	@Override
	public void dismiss() {
		// Every button and image tap ends here, so closing the dialog through them always clears
		// the static flag.
		showing = false;

		super.dismiss();

	}

	public boolean isShowing() {
		return showing;
	}

	public interface ImageOnClickCallback {
		public void clicked();

		public void closeButtonClicked();
	}

	public interface DialogCallback {
		public void doneButtonClicked();

		public void closeButtonClicked();
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

}
