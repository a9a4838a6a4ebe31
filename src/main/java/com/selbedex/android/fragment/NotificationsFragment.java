/*
 * Shows the user's push notifications, fetched from the server as JSON one week at a time, in a
 * list with a settings link as its header. When logged in, onViewCreated requests week 1. The
 * reply comes back to this fragment's callback methods, and onSucess wraps the "notifications"
 * array in a NotificationAdapter. The adapter builds each row and tags its clickable views with
 * the row's adapter position. onClick uses that tag to fetch the item from the adapter again, then
 * opens the sender's list, the notification content or the settings screen.
 */
package com.selbedex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.model.User;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.navigation.NavigationDrawerActivity;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.StringUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the header link and for views inside each row. Also receives
 * the HTTP callbacks for its own requests.
 */
@EvdezoInclude
public class NotificationsFragment extends SelbedexFragment implements View.OnClickListener, CallbackWrapperStack.CallbackWrapper {

	public static final String SCREEN_NAME = "Notifications Page";
	/**
	 * Saved in onCreateView because onViewCreated needs an inflater to build the list header.
	 */
	private LayoutInflater mInflater;
	/**
	 * Null until a reply with at least one notification arrives. Row clicks call into it, which
	 * works because rows exist only once it has been set.
	 */
	NotificationAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
		mInflater = inflater;
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is added before any adapter is set, so it appears above the rows of every
		// week loaded later.
		View notificationSettingHeaderView = mInflater.inflate(R.layout.notification_list_header, null);
		ListView listView = (ListView) getView().findViewById(R.id.notifications_list);
		listView.addHeaderView(notificationSettingHeaderView);
		notificationSettingHeaderView.findViewById(R.id.notifications_setting_link).setOnClickListener(this);
		startAppIndexing();
		// The request is tagged "notify", and its reply comes back to onSucess, onError or
		// onFailed here.
		if (verifyLoggedIn()) {
			showProgress("Loading notifications");
			HttpClientHelper.getInstance().request(0,
					"push_notifications/get_notifications.json?week=1",
					null, null, this, "notify");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
	}

	private void startAppIndexing() {
		ListView listView = (ListView) getView().findViewById(R.id.notifications_list);

		// Reloads the notifications of the week stored in the clicked view's tag
		View.OnClickListener textviewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ListView listView = (ListView) getView().findViewById(R.id.notifications_list);
				TextView textview = (TextView) view;
				textview.setTextColor(0xFF111000);
				showProgress("Loading notifications");
				// The clicked view's tag is used as the week number. The reply goes through
				// onSucess, which replaces the current adapter.
				HttpClientHelper.getInstance().request(0,
						"push_notifications/get_notifications.json?week=" + view.getTag().toString(),
						null, null, NotificationsFragment.this, "notify");
			}
		};
	}

	@Override
	public void onSucess(Request request, String results, int responseCode, Properties headers) {
		View currentView = getView();
		// A reply can arrive after the fragment has lost its view or its activity is closing;
		// touching views then would fail.
		if (currentView == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		try {
			// The cast assumes the host activity is a HomeActivity; parsing still goes on after
			// the logout call.
			if (responseCode == 401) {
				SessionManager.getInstance().logout((HomeActivity) getActivity());
			}
			ListView notificationsList = (ListView) currentView.findViewById(R.id.notifications_list);
			hideProgress();
			JSONObject jsonRoot = new JSONObject(results);

			// A malformed body, or a missing "notifications" array, throws here; the catch below
			// turns that into a toast.
			JSONArray notifications = jsonRoot.getJSONArray("notifications");

			// Copied into an array because the adapter is built from one; for example, 3 items
			// fill positions 0 to 2, which become the row tags.
			JSONObject[] notificationObjects = new JSONObject[notifications.length()];
			if (notifications.length() > 0) {

				for (int i = 0; i < notifications.length(); i++) {
					notificationObjects[i] = notifications.getJSONObject(i);
				}
				ListView notificationsListView = (ListView) notificationsList.findViewById(R.id.notifications_list);
				Context context = getActivity().getApplicationContext();
				adapter = new NotificationAdapter(context, R.id.notification_item_content, notificationObjects);
				notificationsListView.setAdapter(adapter);
				// Scrolls back to the top after switching weeks.
				notificationsListView.setSelection(0);
			} else {
				// An empty reply clears any adapter already set and shows the message.
				notificationsList.setAdapter(null);
				// The message view may be absent from the layout, so it is shown only if found.
				View view = currentView.findViewById(R.id.no_notifications_message);

				if(view != null)
					view.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onError(Request request, String results, String errorMessage, int responseCode) {
		// Routes errors through onFailed, so both paths hide the progress and show the same toast.
		onFailed(request, responseCode);
	}

	@Override
	public void onFailed(Request request, int responseCode) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			hideProgress();
			Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public void onClick(View view) {
		// For row views, the tag is the Integer position set in getView, read back through
		// toString and parseInt.
		Object tag = view.getTag();
		switch (view.getId()) {
			case R.id.notification_big_image:
				showNotificationContent(Integer.parseInt(tag.toString()));
				GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Big Image Click", "");
				break;
			case R.id.notifications_setting_link:
				NotificationSettingFragment fragment = new NotificationSettingFragment();
				DisplayUtils.showFragment(getActivity(), fragment, "notification_settings");
				GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Notification Setting Click", "");
				break;
			case R.id.notification_content:
				int possition = Integer.parseInt(tag.toString());
				JSONObject clickedObject = adapter.getItem(possition);
				// A non-blank sender_id opens that sender's list; otherwise the notification
				// itself is opened.
				String senderId = clickedObject.optString("sender_id");
				if (senderId != null && senderId.trim().length() > 0) {
					((HomeActivity) getActivity()).showLovelist(new User(senderId, clickedObject.optString("sender_name")));
				} else {
					showNotificationContent(possition);
				}
				// The label is an empty string when there is no sender.
				GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Notification Content Click", senderId);
				break;
			default:
				break;
		}
	}


	private void showNotificationContent(int possition) {
		JSONObject clickedObject = adapter.getItem(possition);
		android.util.Log.d("showNotificationContent", clickedObject.optString("notifiable_type"));
		String notification_id = clickedObject.optString("notification_id");
		String notificationContentId = clickedObject.optString("notifiable_id");
		String notificationTypeAlias = clickedObject.optString("notifiable_type");
		String notificationUrl = clickedObject.optString("url");
		String notificationExtraDetails = clickedObject.optString("extra_details");

		// A VendorCoupon without its own url falls back to vendor_coupon_url.
		if ((null == notificationUrl || notificationUrl.trim().length() == 0)
				&& "VendorCoupon".equals(notificationTypeAlias)) {
			notificationUrl = clickedObject.optString("vendor_coupon_url");
		}
		((HomeActivity) getActivity()).openNotificationContent(notificationTypeAlias, notificationContentId, notificationUrl, notificationExtraDetails,notification_id);
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Open Content", notificationTypeAlias);
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}


	/**
	 * Renders each notification JSON object as a row, choosing its layout per item instead of
	 * using the resource id it was given.
	 */
	@EvdezoInclude
	class NotificationAdapter extends ArrayAdapter<JSONObject> {

		Context context;
		int resourceId;
		JSONObject[] items = null;

		public NotificationAdapter(Context context, int resourceId, JSONObject[] items) {
			super(context, resourceId, items);
			this.resourceId = resourceId;
			this.context = context;
			this.items = items;

		}

		@Override
		public View getView(int possition, View convertView, ViewGroup parent) {
			View view;
			// This local shadows the items field and reads from the adapter's own storage.
			JSONObject items = getItem(possition);
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			String senderName = items.optString("sender_name");
			String bigImage = items.optString("big_image");
			String bigText = items.optString("big_text");
			String image = items.optString("image");
			String notificationType = items.optString("notification_type");
			String extraDetails = items.optString("extra_details");
			// A non-empty big_image selects the big-image layout. A new row is inflated on every
			// call.
			if (!StringUtils.isEmpty(bigImage)) {
				view = inflater.inflate(R.layout.notifications_item_big_image, parent, false);
			} else {
				view = inflater.inflate(R.layout.notifications_item, parent, false);
			}

			AQuery aq = new AQuery(view);
			try {
				// With no sender name and no image, only discount and special offers show the
				// shop-now container. Otherwise the profile image container is shown.
				if (StringUtils.isEmpty(senderName) && StringUtils.isEmpty(image)) {
					if (notificationType != null && (notificationType.equals("discount_offer") || notificationType.equals("special_offer"))) {
						aq.id(R.id.notification_shop_now_container).visible();
					}
				} else {
					aq.id(R.id.notification_profile_image_container).visible();
				}
				aq.id(R.id.notification_title).
						text(items.optString("title"));
				aq.id(R.id.notification_time).
						text(items.optString("time"));
				aq.id(R.id.notification_description).
						text(Html.fromHtml(items.optString("description")).toString());
				if (!StringUtils.isEmpty(bigText)) {
					aq.id(R.id.notification_big_text).
							text(bigText);
				}

				if (!StringUtils.isEmpty(bigImage))
					ImageUtil.loadImage(aq.id(R.id.notification_big_image), bigImage);
				aq.id(R.id.notification_big_image).clicked(NotificationsFragment.this);
				// The tags hold the adapter position, which the header row does not shift, so
				// onClick can pass them straight to adapter.getItem.
				aq.id(R.id.notification_big_image).tag(possition);
				aq.id(R.id.notification_content).tag(possition);
				aq.id(R.id.notification_content).clicked(NotificationsFragment.this);
				if (!StringUtils.isEmpty(image)) {
					String imageUrl = HttpClientHelper.getFullUrl(image);
					aq.id(R.id.notification_profile_image).image(imageUrl);
				}

				// Rendering an unread row reports it as viewed with a POST built from the item's
				// id.
				if (!items.optBoolean("read")) {
					HttpClientHelper.getInstance().postRequest("/push_notifications/" + items.optString("id") + "/notification_viewed", new JSONObject(), null, "notifanalytics");
				}

				// Each render also clears the stored unread list and resets the drawer counter to
				// 0. Without an activity, null is returned before the cast.
				SharedPref.getInstance().setPref("unread_notifcation_list", "");
				if (getActivity() == null) {
					return null;
				}
				((NavigationDrawerActivity) NotificationsFragment.this.getActivity()).updateNotificationCountIndicator(0);
			} catch (Exception exception) {
				// Exceptions are logged, and the partly filled row is still returned.
				GoogleAPIUtil.getInstance().logCaughtException(exception);
			}

			return view;
		}
	}
}
