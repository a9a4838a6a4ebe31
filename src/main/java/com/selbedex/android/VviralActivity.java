/*
 * Hosts the React Native component VviralRoutes in a ReactRootView, using the shared instance
 * manager from DynamicReactNativeHost. onCreate reads the user email, public IP, tester flag and
 * referrer info from SharedPref and the device id from DeviceInfoUtil. It passes these values to
 * the component as its initial props. Pause, resume, destroy and back presses are forwarded to the
 * instance manager. An OK result from a child activity is passed on as this activity's own result
 * before it finishes.
 */
package com.selbedex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.selbedex.android.react.DynamicReactNativeHost;

import com.selbedex.android.util.DeviceInfoUtil;
import especial.core.util.SharedPref;

public class VviralActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
	private ReactRootView mReactRootView;
	private ReactInstanceManager mReactInstanceManager;
	private ForwardingCookieHandler cookieHandler;
	String variant = null;
	ReactContext context;

	public String getMainComponentName() {
		return "VviralRoutes";
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent()!=null)
			variant = getIntent().getStringExtra("key");
		mReactRootView = new ReactRootView(this);
		mReactInstanceManager = DynamicReactNativeHost.getInstance(getApplication()).getReactInstanceManager();

		String userEmail = (String) SharedPref.getInstance().getPref("email");
		String deviceId = DeviceInfoUtil.getDeviceID(getApplicationContext());
		String userIp = SharedPref.getInstance().getPrefString("user_public_ip");
		String tester=SharedPref.getInstance().getPrefString("vnkrep_tester");
		String referrerInfo = (String) SharedPref.getInstance().getPref("vrl_referrer");
		Log.d("VNKREP", "Referrer Info : " + referrerInfo);
		Bundle bundle = new Bundle();
		bundle.putString("userEmail", userEmail);
		bundle.putString("deviceId", deviceId);
		bundle.putString("userIp", userIp);
		bundle.putString("referrerInfo", referrerInfo);
		bundle.putString("tester",tester);
		// The props bundle has to be filled before this call, since it is handed over as the
		// component's initial properties.
		mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), bundle);
		setContentView(mReactRootView);
	}

	@Override
	public void invokeDefaultOnBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mReactInstanceManager != null) {
			mReactInstanceManager.onHostPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mReactInstanceManager != null) {
			// This activity serves both as the resumed host and as the default back-button
			// handler.
			mReactInstanceManager.onHostResume(this, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mReactRootView != null) {
			// The root view is unmounted before the instance manager is told that its host is
			// destroyed.
			mReactRootView.unmountReactApplication();
		}
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onHostDestroy(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null)
				data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
