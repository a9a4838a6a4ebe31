/*
 * Shows a dialog that collects a RAN and, optionally, a photo, and returns both through
 * RANCallback when CONFIRM is pressed. The photo path starts when a permission request with code
 * 20 is granted. clickpic then opens the camera with request code 100, and onActivityResult shows
 * the returned bitmap. It saves that bitmap to the media store with getImageUri and turns the
 * resulting content URI into a file path with getRealPathFromURI. That file is kept in finalFile
 * and passed along with the RAN.
 */
package com.selbedex.android.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbedex.android.R;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import especial.core.analytics.TrackEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FragmentEnterRAN extends android.support.v4.app.DialogFragment {

	private View view;
	private EditText etran;
	private Button btncheck;
	private RANCallback callback = null;
	private ImageView imageView;
	private String picturePath;
	private Bitmap photo;
	private Uri fileUri = null;
	private Uri selectedImage;
	/**
	 * Set only after a successful camera result; until then the callback receives null.
	 */
	private File finalFile = null;

	public interface RANCallback {
		void response(String status, File image);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		android.support.v7.app.AlertDialog.Builder _builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_ransubmit, null);
		TrackEvent.screen(getActivity(), "Enter RAN Screen");
		ImageViewFresco imageViewFresco = (ImageViewFresco) view
				.findViewById(R.id.ran_demo_image);
		ImageUtil.loadImage(imageViewFresco,
				"//images1.example/assets/ran_popup.png", 1.4f);
		TextView tv = (TextView) view.findViewById(R.id.tvHeader);
		tv.setText("Enter RAN number");
		view.findViewById(R.id.tv).setVisibility(View.VISIBLE);
		imageView = (ImageView) view.findViewById(R.id.imgCapture);

		btncheck = (Button) view.findViewById(R.id.btncheck);
		btncheck.setText("CONFIRM");
		etran = (EditText) view.findViewById(R.id.aet);
		etran.setHint("Enter RAN");
		btncheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String ran = etran.getText().toString();

				// Empty input and input of 1 to 4 characters get different errors. For example,
				// "1234" is rejected and "12345" reaches the callback. The dialog is not dismissed
				// here.
				if (ran.length() > 0) {
					if (ran.length() < 5)
						etran.setError("Enter valid RAN here");
					else {

						if (callback != null) {
							callback.response(ran, finalFile);
						}
					}

				} else
					etran.setError("Enter RAN here");

			}
		});

		_builder.setView(view);
		return _builder.create();
	}

	private void clickpic() {

		if (getActivity()
				.getApplicationContext()
				.getPackageManager()
				.hasSystemFeature(
						PackageManager.FEATURE_CAMERA)) {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, 100);
		}
		else {
			Toast.makeText(getActivity().getApplication(),
					"Camera not supported", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for request code 100 is handled; a cancelled capture leaves any
		// earlier image and file in place.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");

			imageView.setImageBitmap(photo);

			Uri tempUri = getImageUri(getContext(), photo);
			// The bitmap is first inserted into the media store so that a file path can be read
			// back from its content URI.
			finalFile = new File(getRealPathFromURI(tempUri));

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A bounds-only pass reads the image size, then the sample size doubles until both halved
	 * dimensions are under 1024. For a 3000x2000 image the loop gives 1500x1000 at scale 2, then
	 * 750x500 at scale 4, so photo is decoded at a quarter of each dimension.
	 */
	public void decodeFile(String filePath) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactoryInstrumentation.decodeFile(filePath, o);

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp < 1024 && height_tmp < 1024) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		photo = BitmapFactoryInstrumentation.decodeFile(filePath, o2);
	}

	/**
	 * Saves the bitmap as a new media store image titled "Title" and parses the content URI string
	 * that insertImage returns.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);

		return Uri.parse(path);
	}

	/**
	 * Reads the DATA column of the first row returned for the URI, which holds the stored image's
	 * file path.
	 */
	public String getRealPathFromURI(Uri uri) {
		Cursor cursor = getActivity().getContentResolver().query(uri,
				null, null, null, null);
		cursor.moveToFirst();
		int idx = cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String path = cursor.getString(idx);
		cursor.close();
		return path;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Request code 20 leads to the camera; the photo is taken only if the first requested
		// permission was granted.
		if (requestCode == 20) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				clickpic();
			}
		}
	}

	public void setCallback(RANCallback callback2) {
		callback = callback2;
	}

}
