/*
 * Loads a post's comments into a list and lets the user send a new one. onViewCreated starts the
 * comment request with this fragment as its callback and then wires the back, send and text-field
 * listeners through setCommentData. callback turns the "all_comments" array into the array behind
 * CommentsAdapter, sets the title count and scrolls to the last row. A send posts the comment as
 * JSON; on a "success" status it re-adds the top fragment, clears the field and raises the count
 * on feedItem and hostView by one. The click handler and the send callbacks share processingClick
 * so that two sends cannot overlap.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.j;
import android.support.v4.app.n;
import android.support.v4.app.s;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.Toast;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.com.google.gson.JsonParseException;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed for the argument constructor. A fragment built through the no-arg
 * constructor has a null feedItem, so onViewCreated leaves the screen instead of loading.
 */
@SuppressLint("ValidFragment")
public class PostCommentFragment extends SelbedexFragment implements
		View.OnFocusChangeListener, CallbackWrapperStack.CallbackWrapper {

	/**
	 * True from the moment a send starts. While it is true, taps on the send button are ignored.
	 */
	private boolean processingClick;
	private CommentsAdapter commentsAdapter;
	ListView commentListView;
	/**
	 * This is the comment count from the last load. It stays 0 when the list was empty or the load
	 * failed, so the first successful send then reports a count of 1.
	 */
	private int commentLength;
	/**
	 * Kept so CommentsAdapter can inflate rows with it, so onCreateView must run before the list
	 * is filled.
	 */
	private LayoutInflater inflater;
	private FeedItem feedItem;
	/**
	 * This view lies outside this fragment. DisplayUtils writes the new comment count into it
	 * after a successful send.
	 */
	private View hostView;

	String postType;
	private j fragmentActivity;

	public PostCommentFragment() {
	}

	public PostCommentFragment(FeedItem feedItem, String postType,
			j fragmentActivity, View hostView) {
		this.feedItem = feedItem;
		this.fragmentActivity = fragmentActivity;
		this.postType = postType;
		this.hostView = hostView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_bollywood_post_comment,
				container, false);
		this.inflater = inflater;

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The progress shown here is hidden again in either callback or onError.
		showProgress("Loading comments...");

		if (feedItem != null) {
			// The result arrives in callback or onError below. setCommentData runs without waiting
			// for it, so the buttons work while the comments are still loading.
			HttpClientHelper.getInstance().request(
					0,
					"engagement_comment/get_comment_data.json?post_type="
							+ postType + "&post_id=" + feedItem.getId(), null,
					null, this);
			setCommentData();
		} else {
			// Without a feed item there is no post id to query, so the fragment backs out.
			getActivity().onBackPressed();
		}
	}

	@Override
	public void callback(String url, String string, c_2 status,
			Properties headers) {

		// The progress is hidden before the view check, so it never stays on screen when the view
		// is already gone.
		hideProgress();
		// The response can arrive after the view or activity is gone. Every step below needs both
		// of them.
		if (getView() == null || getActivity() == null) {
			return;
		}

		try {
			// optJSONArray gives null when the key is missing. The length() call below then
			// throws, and the catch shows the network-error toast, as it also does for unparsable
			// text.
			JSONArray allComments = JSONObjectInstrumentation.init(string)
					.optJSONArray("all_comments");
			Log.d("Jordan", "allComments" + allComments);
			if (allComments.length() > 0) {
				// Each comment object is copied into a plain array for the adapter. For example,
				// three comments fill data[0..2] and the title becomes "Comments (3) ".
				JSONObject[] data = new JSONObject[allComments.length()];

				for (int i = 0; i < allComments.length(); i++) {
					data[i] = allComments.getJSONObject(i);
				}

				commentListView = (ListView) (getView()
						.findViewById(R.id.comment_list));

				Context applicationContext = this.getActivity()
						.getApplicationContext();
				commentsAdapter = new CommentsAdapter(applicationContext,
						R.id.comment_details, data);

				commentListView.setAdapter(commentsAdapter);
				// This is posted so that it runs after the adapter has been attached. count-1 is
				// the last index, so three comments select row 2.
				commentListView.post(new Runnable() {

					@Override
					public void run() {
						// Scroll to the newest comment
						commentListView.setSelection(commentsAdapter
								.getCount() - 1);
					}
				});

				// Saved for the send path, which adds one to this value.
				commentLength = allComments.length();

				a_2 aq = new a_2(getView());
				aq.b(R.id.comment_title).a(
						(CharSequence) ("Comments (" + commentLength + ") "));

				EditText enterComment = aq.b(R.id.enter_comment_text).k();
				Context context = this.getActivity().getApplicationContext();
				// With one visible line, the Scroller and ScrollingMovementMethod let longer text
				// scroll inside the field.
				enterComment.setScroller(new Scroller(context));
				enterComment.setMaxLines(1);
				enterComment.setVerticalScrollBarEnabled(true);
				enterComment
						.setMovementMethod(new ScrollingMovementMethod());

			}else{

				Toast.makeText(
						this.getActivity().getApplicationContext(),
						"Do your first comment ..!!", Toast.LENGTH_LONG)
						.show();

			}

		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(this.getActivity().getApplicationContext(),
					"Network error: Please try again later.",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onError(String url, String result, c_2 status) {
		hideProgress();
		if (getView() != null && getActivity() != null) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Network error: Please try again later.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds one listener for both the back and send buttons and dispatches on the view id. It
	 * also attaches this fragment as the field's focus listener.
	 */
	public void setCommentData() {

		View view = getView();
		final a_2 aq = new a_2(view);
		// processingClick is reset here and when a send fails; after a successful send it
		// stays true until this method runs again.
		processingClick = false;

		View.OnClickListener clickListener = new View.OnClickListener() {
			// Shared by onClick and isValid; both overwrite it with the trimmed field text.
			String commentText = null;

			private boolean isValid() {
				commentText = aq.b(R.id.enter_comment_text).l()
						.toString().trim();
				// Whitespace-only input trims to "" and is rejected with a toast.
				if (commentText == null || commentText.isEmpty()) {
					Toast.makeText(
							PostCommentFragment.this.getActivity()
									.getApplicationContext(),
							"Please enter your comment ", Toast.LENGTH_LONG)
							.show();
					return false;
				}

				return true;
			}

			@Override
			public void onClick(View v) {

				switch (v.getId()) {

				case R.id.post_comment_back:

					PostCommentFragment.this.getFragmentManager()
							.d();
					break;

				case R.id.post_comment_image:
					commentText = aq.b(R.id.enter_comment_text).l()
							.toString().trim();
					Log.d("Final data", "Comment" + commentText);
					// processingClick is tested first, so while a send is pending isValid is not
					// called and no toast appears.
					if (!processingClick && isValid()) {

						// Set before the request, so a second tap made while it is in flight does
						// nothing.
						processingClick = true;
						try {

							// Example body:
							// {"comment":"Nice","post_type":<postType>,"post_id":<id>}.
							JSONObject jsonParams = new JSONObject();

							jsonParams.put("comment", commentText);
							jsonParams.put("post_type", postType);
							jsonParams.put("post_id", feedItem.getId());
							Properties headers = new Properties();
							headers.setProperty("Content-Type",
									"application/json");
							HttpClientHelper
									.getInstance()
									.request(1,
											"engagement_comment.json",
											headers,
											JSONObjectInstrumentation.toString(jsonParams),
											new CallbackWrapperStack.CallbackWrapper() {

												@Override
												public void callback(
														String url,
														String jsonResult,
														c_2 status,
														Properties headers) {
													try {
														JSONObject responseJson = JSONObjectInstrumentation
																.init(jsonResult);

														// getString throws when "status" is missing. The
														// catch then clears processingClick and shows the
														// network toast.
														if (responseJson
																.getString(
																		"status")
																.equals("success")) {
															{

																n fragmentManager = PostCommentFragment.this
																		.getActivity()
																		.getSupportFragmentManager();
																// Detach and re-attach the top fragment to reload the comments
																Fragment currentFragment = fragmentManager
																		.a(fragmentManager
																				.b(
																						fragmentManager
																								.e() - 1)
																				.h());

																s transaction = PostCommentFragment.this
																		.getActivity()
																		.getSupportFragmentManager()
																		.a();
																transaction
																		.d(currentFragment);
																transaction
																		.e(currentFragment);
																transaction
																		.d();
																aq.b(
																		R.id.enter_comment_text)
																		.a((CharSequence) "");

																// The new count is the loaded count plus one, for
																// example 4 becomes 5. It is not read back from the
																// server.
																DisplayUtils
																		.updateCommentsCount(
																				feedItem,
																				PostCommentFragment.this.commentLength + 1,
																				hostView);

																feedItem.setPostCommentCount(""
																		+ (PostCommentFragment.this.commentLength + 1));
															}
														} else {
															// Cleared so the user can retry. The server's
															// "errors" text goes into the toast.
															processingClick = false;
															Toast.makeText(
																	v.getContext(),
																	responseJson
																			.getString("errors")
																			+ " Comment successfully not able to post",
																	Toast.LENGTH_LONG)
																	.show();
														}

													} catch (Exception e) {
														e.printStackTrace();
														processingClick = false;

														Toast.makeText(
																v.getContext(),
																"Network error: Please try again later.",
																Toast.LENGTH_LONG)
																.show();
													}

												}

												@Override
												public void onError(
														String url,
														String string,
														c_2 status) {
													// A failed request only re-enables sending and shows
													// no message.
													processingClick = false;
												}
											});

						} catch (JSONException e) {
							e.printStackTrace();
							// If building the body fails, no request was sent, so sending is
							// re-enabled.
							processingClick = false;
						}

					}
					break;

				}

			}

		};
		aq.b(R.id.post_comment_image).b().setOnClickListener(clickListener);
		aq.b(R.id.post_comment_back).b().setOnClickListener(clickListener);
		aq.b(R.id.enter_comment_text).b()
				.setOnFocusChangeListener(this);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the comment field loses focus, the soft keyboard is hidden using that field's
		// window token.
		if (v.getId() == R.id.enter_comment_text) {

			if (!hasFocus) {
				if (v != null) {
					InputMethodManager imm = (InputMethodManager) this.getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * Each row shows one comment object. optString yields "" for any missing key, and the
	 * commenter's name is upper-cased.
	 */
	class CommentsAdapter extends ArrayAdapter<JSONObject> {

		Context mContext;
		int layoutResourceId;
		JSONObject data[] = null;

		public CommentsAdapter(Context mContext, int layoutResourceId,
				JSONObject[] data) {
			super(mContext, layoutResourceId, data);

			this.layoutResourceId = layoutResourceId;
			this.mContext = mContext;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject result = getItem(position);
			// A new row is inflated for every position with the fragment's saved inflater.
			View root = PostCommentFragment.this.inflater.inflate(
					R.layout.show_comment, parent, false);
			a_2 aq = new a_2(root);
			try {

				aq.b(R.id.comment_name).a(
						(CharSequence) result.optString("commented_by")
								.toUpperCase());
				aq.b(R.id.comment_time).a(
						(CharSequence) result.optString("time"));

				aq.b(R.id.comment_text).a(
						(CharSequence) result.optString("comment_text"));

			} catch (JsonParseException e) {

				e.printStackTrace();
				Toast.makeText(
						PostCommentFragment.this.getActivity()
								.getApplicationContext(),
						"Network error: Please try again later.",
						Toast.LENGTH_LONG).show();
			}

			return root;
		}
	}
}
