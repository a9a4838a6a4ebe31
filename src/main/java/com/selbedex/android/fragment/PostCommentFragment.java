/*
 * Shows the comments on one feed item and lets the user post a new one. onViewCreated asks
 * HttpClientHelper for the comment list with the fragment itself as callback, and at once wires
 * the post and back buttons through setCommentData. When the list arrives, onSucess fills the
 * ListView through CommentAdapter, titles it with the count and stores that count in commentCount.
 * A post goes out with its own anonymous callback. On success it clears the field, updates the
 * external count view and the item with commentCount + 1, and detaches and reattaches the fragment
 * named by the top back-stack entry so that its view is built again.
 */
package com.selbedex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.androidquery.AQuery;
import com.newrelic.com.google.gson.JsonParseException;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.FeedItem;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.DisplayUtils;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class PostCommentFragment extends SelbedexFragment implements View.OnFocusChangeListener, CallbackWrapperStack.CallbackWrapper {

    /**
     * Item whose comments are shown; when it is null, onViewCreated leaves at once through the
     * activity's back press.
     */
    private FeedItem feedItem;
    private FragmentActivity hostActivity;
    /**
     * Size of the last list that loaded with at least one comment; it stays 0 if the list is empty
     * or the load fails, so a first post reports 1.
     */
    private int commentCount;
    private boolean posting;
    /**
     * Saved in onCreateView because CommentAdapter.getView inflates its rows with it, so no row
     * can be built before onCreateView has run.
     */
    private LayoutInflater  inflater;
    /**
     * View outside this fragment that DisplayUtils.updateCommentsCount updates after a successful
     * post.
     */
    private View commentCountView;
    /**
     * Sent both as a query parameter when loading and as a field in the post body.
     */
    String postType;

    /**
     * With this constructor every field stays null, so onViewCreated backs out straight away
     * because feedItem is null.
     */
    public PostCommentFragment() {
    }

    public PostCommentFragment(FeedItem item, String postType, FragmentActivity activity, View commentCountView) {
        this.feedItem = item;
        hostActivity = activity;
        this.postType = postType;
        this.commentCountView = commentCountView;
    }

    @EvdezoInclude
    class CommentAdapter extends ArrayAdapter<JSONObject> {
        int resourceId;
        Context context;

        JSONObject[] comments = null;

        public CommentAdapter(Context context, int resourceId, JSONObject[] comments) {
            super(context, resourceId, comments);
            this.resourceId = resourceId;
            this.context = context;
            this.comments = comments;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JSONObject JSONObject = getItem(position);
            // Each call inflates a new row from the show_comment layout with the fragment's saved
            // inflater.
            convertView = inflater.inflate(R.layout.show_comment, parent, false);   // setting layout for each row
            AQuery conveAq = new AQuery(convertView);

            try {
                // optString returns an empty string for a missing key, so a sparse comment shows
                // blank fields instead of throwing; the commenter's name is shown in upper case.
                conveAq.id(R.id.comment_name).text(JSONObject.optString("commented_by").toUpperCase());  // setting values
                conveAq.id(R.id.comment_time).text(JSONObject.optString("time"));
                conveAq.id(R.id.comment_text).text(JSONObject.optString("comment_text"));
            } catch (JsonParseException e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
            }
            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater
                .inflate(R.layout.fragment_bollywood_post_comment,
                        container, false);
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress indicator stays up until onSucess or onError hides it.
        showProgress("Loading comments...");
        if (feedItem != null) {
            // For example, postType "video" and an item id of 42 give the query
            // "?post_type=video&post_id=42"; the reply comes back to onSucess, onError or onFailed
            // on this fragment.
            HttpClientHelper.getInstance().request(0, "engagement_comment/get_comment_data.json?post_type=" + postType + "&post_id=" + feedItem.getId(), null, null, this);
            // Buttons are wired before the list arrives, so a comment can be posted while the load
            // is still running.
            setCommentData();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onError(Request request, String errorMessage, String errorDetail, int errorCode) {
        // The reply may arrive after the view is gone or while the activity is finishing; in that
        // case nothing on screen is touched.
        if (getView() != null && getActivity() != null && !getActivity().isFinishing()) {
            hideProgress();
            Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailed(Request request, int statusCode) {
        // A failed status code gives the same hidden progress and network-error toast as an error,
        // only without messages.
        onError(request, null, null, statusCode);
    }

    @Override
    public void onSucess(Request request, String result, int statusCode, Properties headers) {
        View view = getView();
        if (view != null && getActivity() != null && !getActivity().isFinishing()) {
            hideProgress();
            try {
                // Any exception thrown while parsing or filling the views below ends in the catch
                // at the bottom, which shows the network-error toast.
                JSONObject jsonObject = new JSONObject(result);
                JSONArray allComments = jsonObject.optJSONArray("all_comments");
                Log.d("Alex","allComments"+allComments);
                // With an empty array the list, the title and commentCount are left as they are
                // and only the invitation toast is shown.
                if (allComments.length() > 0) {
                    // The JSONArray is copied into a plain array because the adapter is built from
                    // an array.
                    JSONObject[] arrayComments = new JSONObject[allComments.length()];
                    for (int i = 0; i < allComments.length(); i++) {
                        arrayComments[i] = allComments.getJSONObject(i);
                    }
                    final ListView listView = (ListView) view.findViewById(R.id.comment_list);    // comment list view
                    CommentAdapter adapter = new CommentAdapter(view.getContext(), R.id.comment_details, arrayComments);  //Creating and setting adapter to listview
                    listView.setAdapter(adapter);
                    final CommentAdapter finalAdapter = adapter;
                    // Posted to run after the list has laid out its rows, so the selection takes
                    // effect; with 5 comments it selects index 4, the last row.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(finalAdapter.getCount() - 1);
                        }
                    });
                    commentCount = allComments.length();
                    AQuery aq = new AQuery(view);
                    // For example, 3 comments give the title "Comments (3) ".
                    aq.id(R.id.comment_title).text("Comments (" + commentCount + ") ");

                    // The input is limited to one visible line that scrolls vertically through
                    // longer text.
                    EditText editText = aq.id(R.id.enter_comment_text).getEditText();
                    Context context = getActivity().getApplicationContext();
                    Scroller scroller = new Scroller(context);
                    editText.setScroller(scroller);
                    editText.setMaxLines(1);
                    editText.setVerticalScrollBarEnabled(true);
                    editText.setMovementMethod(new ScrollingMovementMethod());
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Do your first comment ..!!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Needs getView() to be non-null, so it may only run once the view exists; it also clears the
     * posting flag.
     */
    public void setCommentData() {
        final View view = getView();
        final AQuery aq = new AQuery(view);
        posting = false;
        View.OnClickListener clickListener = new View.OnClickListener() {
            // Shared by onClick and isCommentValid; isCommentValid reads the field again, so the
            // text sent is the trimmed text at the moment it is checked.
            String commentText = null;

            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.post_comment_image:
                        commentText = (aq.id(R.id.enter_comment_text).getText().toString().trim());
                        Log.d("Final data", "Comment" + commentText);
                        // The posting flag lets only one request go out at a time; taps while it
                        // is true are ignored. It is set back to false when a post fails, and in
                        // setCommentData, which runs again on the reload after a successful post.
                        if (!posting && isCommentValid()) {
                            posting = true;
                            JSONObject jsonObject = null;
                            try {
                                // The body carries the trimmed comment, the post type and the item
                                // id as JSON.
                                jsonObject = new JSONObject();
                                jsonObject.put("comment", commentText);
                                jsonObject.put("post_type", postType);
                                jsonObject.put("post_id", feedItem.getId());
                                Properties props = new Properties();
                                props.setProperty("Content-Type", "application/json");
                                // This anonymous callback handles only the post; the fragment's
                                // own callback methods handle only the list load.
                                HttpClientHelper.getInstance().request(1, "engagement_comment.json", props, jsonObject.toString(), new CallbackWrapperStack.CallbackWrapper() {
                                    @Override
                                    public void onError(Request request, String errorMessage, String errorDetail, int errorCode) {
                                        // An error only clears the flag so the user can try again;
                                        // no message is shown.
                                        posting = false;
                                    }

                                    @Override
                                    public void onFailed(Request request, int statusCode) {
                                        posting = false;
                                    }

                                    @Override
                                    public void onSucess(Request request, String result, int statusCode, Properties headers) {
                                        View view = getView();
                                        // The same guard as in the list callback keeps a late
                                        // reply away from a view that is gone.
                                        if (view != null && getActivity() != null && !getActivity().isFinishing()) {
                                            JSONObject jsonObject = null;
                                            try {
                                                jsonObject = new JSONObject(result);
                                                // getString throws when "status" is missing; the
                                                // catch below then clears the flag and shows the
                                                // network-error toast.
                                                if (jsonObject.getString("status").equals("success")) {
                                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                                    // The fragment found under the name of the top
                                                    // back-stack entry is detached and reattached, which
                                                    // destroys its view and builds it again, so that its
                                                    // view creation runs once more.
                                                    int fragmentCount = fm.getBackStackEntryCount();
                                                    FragmentManager.BackStackEntry currentFragment = fm.getBackStackEntryAt(fragmentCount - 1);
                                                    String currentFragmentTag = currentFragment.getName();
                                                    Fragment f = fm.findFragmentByTag(currentFragmentTag);
                                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                                    ft.detach(f);
                                                    ft.attach(f);
                                                    ft.commit();
                                                    // The input is emptied so the same text is not sent
                                                    // twice by accident.
                                                    aq.id(R.id.enter_comment_text).text("");
                                                    // The new count is worked out from the loaded count:
                                                    // with 3 loaded, both the external view and the
                                                    // item's string count become 4.
                                                    DisplayUtils.updateCommentsCount(feedItem, commentCount + 1, commentCountView);
                                                    feedItem.setPostCommentCount("" + (commentCount + 1));

                                                } else {
                                                    posting = false;
                                                    // The server's "errors" value is shown in front of a
                                                    // fixed failure message, and the flag is cleared so
                                                    // another attempt can be made.
                                                    Toast.makeText(v.getContext(), jsonObject.getString("errors") + " Comment successfully not able to post", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                posting = false;
                                                Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                posting = false;
                            }
                        }
                        break;
                    case R.id.post_comment_back:
                        // The back button pops the back stack at once instead of scheduling the
                        // pop.
                        getFragmentManager().popBackStackImmediate();
                        break;
                }
            }

            // Whitespace-only input counts as empty after trim and gives a prompt toast; toString
            // never returns null here, so only the emptiness check decides.
            private boolean isCommentValid() {
                commentText = (aq.id(R.id.enter_comment_text).getText().toString().trim());
                if (commentText != null && !commentText.isEmpty()) {
                    return true;
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your comment ", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        };
        // One listener serves both buttons and tells them apart by view id.
        aq.id(R.id.post_comment_image).getView().setOnClickListener(clickListener);
        aq.id(R.id.post_comment_back).getView().setOnClickListener(clickListener);
        // The fragment itself listens for focus changes on the comment input.
        aq.id(R.id.enter_comment_text).getView().setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.enter_comment_text:
                // The keyboard is hidden only when the comment input loses focus; gaining focus
                // leaves it as the system shows it.
                if (!hasFocus) {
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
        }
    }
}
