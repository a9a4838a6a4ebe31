/*
 * Shows a wish list of products as a two-column grid whose first row is a profile header, either
 * for the signed-in user (user is null) or for another user passed to the constructor or setUser.
 * onCreateView builds the grid and adapter over the results list, and onViewCreated fills the
 * header and requests the first page of "wishlist.json". Scrolling calls doLoadMore, which builds
 * the next page URL from api_request_url, the URL saved by the last successful response, so paging
 * only starts after the first load succeeds. Removing an item updates the grid at once and then
 * sends a delete request whose outcome is only logged. An image picked under request code 100 is
 * shown, cached as a PNG and posted as the avatar.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.adapter.LoveListRecyclerAdapter;
import com.evlanix.android.data.RecyclerScrollListener;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.User;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.SocialShareUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.VtapUtil;
import com.evlanix.android.view.CrashLessGridLayoutManager;
import com.evlanix.android.view.ImageViewFresco;

import e.ab;

import especial.core.model.ProductList;
import especial.core.okhttp.HttpCon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The constructor that takes a User would otherwise be flagged by lint. When the framework
 * recreates the fragment it uses the empty constructor, so user is null and the signed-in user's
 * list is shown.
 */
@SuppressLint("ValidFragment")
public class ProfileFragment extends SelbedexFragment implements View.OnClickListener, LoveListRecyclerAdapter.LoveListClickListener {

    public static final String SCREEN_NAME = "Love List";
    private LoveListRecyclerAdapter loveListRecyclerAdapter;
    private List<ProductList.Product> results;
    /**
     * Set once a page comes back with an empty result list. After that, doLoadMore does nothing.
     */
    boolean noMoreItems = false;
    /**
     * Empty until the first successful response, which keeps doLoadMore idle until then. The
     * first-page check in loadLoveList also reads it.
     */
    private String api_request_url = "";
    /**
     * Next page number to request. It starts at 2 because the first request carries no page
     * parameter.
     */
    int lastLoaded = 2;
    private TextView style_quotient;
    private TextView love_list_count1;
    private ImageView profile_user_name_edit_button;
    private LinearLayout profile_user_name_edit;
    private LinearLayout love_list_whatsapp_button;
    private ImageViewFresco profile_image;
    private RecyclerView recycler_love_list;
    private LinearLayout feed_view_initial_loading;
    private TextView loading_text;
    private TextView profile_user_name;
    private TextView love_list_heading;
    /**
     * Null means the signed-in user's own list. A value means another user's list, looked up by
     * slug.
     */
    User user;
    /**
     * Inflated separately and handed to the adapter as its first row, so the header scrolls with
     * the grid. Cleared in onDestroy.
     */
    View headerView;
    /**
     * Text sent by the share button. It is replaced by the first page's extra message when that
     * message is non-empty.
     */
    String userNameForWhatsApp = " Check out the list of fashion items I love at Example Shop! " +
            "What do you think? Click here to see my lovelist http://www.shop.example/users/00000000";

    public ProfileFragment() {}

    public ProfileFragment(User user) {
        this.user = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.partial_profile_lovelist, container, false);
        feed_view_initial_loading = (LinearLayout) view.findViewById(R.id.feed_view_initial_loading);
        loading_text = (TextView) view.findViewById(R.id.loading_text);
        recycler_love_list = (RecyclerView) view.findViewById(R.id.recycler_love_list);
        headerView = inflater.inflate(R.layout.fragment_profile, container, false);
        love_list_heading = (TextView) headerView.findViewById(R.id.love_list_heading);
        love_list_count1 = (TextView) headerView.findViewById(R.id.love_list_count1);
        profile_image = (ImageViewFresco) headerView.findViewById(R.id.profile_image);
        profile_user_name = (TextView) headerView.findViewById(R.id.profile_user_name);
        style_quotient = (TextView) headerView.findViewById(R.id.style_quotient);
        profile_user_name_edit_button = (ImageView) headerView.findViewById(R.id.profile_user_name_edit_button);
        profile_user_name_edit = (LinearLayout) headerView.findViewById(R.id.profile_user_name_edit);
        love_list_whatsapp_button = (LinearLayout) headerView.findViewById(R.id.love_list_whatsapp_button);
        // The fragment never reassigns this list. Loads and removals change it in place and then
        // notify the adapter.
        results = new ArrayList<ProductList.Product>();
        loveListRecyclerAdapter = new LoveListRecyclerAdapter(getActivity(), results, headerView);

        CrashLessGridLayoutManager gridLayoutManager = new CrashLessGridLayoutManager(getActivity(), 2);
        recycler_love_list.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.c_2() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header and the position just after the last data item is the
                // footer; both span both columns. With 5 items, positions 0 and 6 return 2 and
                // positions 1 to 5 return 1.
                if (position == 0 || position == loveListRecyclerAdapter.getDataItemCount() + 1) {
                    return 2;
                }
                return 1;
            }
        });
        recycler_love_list.setAdapter(loveListRecyclerAdapter);
        // The listener's page number is ignored; the fragment keeps its own counter in lastLoaded.
        RecyclerScrollListener recyclerScrollListener = new RecyclerScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                ProfileFragment.this.doLoadMore();
            }
        };
        recycler_love_list.a(recyclerScrollListener);
        loveListRecyclerAdapter.setLoveListClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the own list makes the share button clickable. Another user's list hides it and
        // shows a title built from that user's name.
        if (user == null) {
            loading_text.setText(R.string.loading_message_lovelist);
            love_list_whatsapp_button.setOnClickListener(this);
        } else {
            String title = null;
            // When slug and name are equal, the "#username#'s" placeholder is removed, leaving the
            // generic text. replaceAll reads a regex, but this pattern has no special characters,
            // so it matches literally. If the name is null and differs from the slug, the title
            // stays null.
            if (user.getSlug().equals(user.getName())) {
                title = getResources().getString(R.string.loading_message_lovelist_other).replaceAll("#username#'s", "");
            } else if (user.getName() != null) {
                title = getResources().getString(R.string.loading_message_lovelist_other).replace("#username#", user.getName());
            }
            loading_text.setText(title);
            love_list_whatsapp_button.setVisibility(View.GONE);
        }
        // Color 0 is fully transparent.
        feed_view_initial_loading.setBackgroundColor(0);

        if (user == null) {
            headerView.findViewById(R.id.love_list_whatsapp_button).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.love_list_count1).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.love_list_whatsapp_button).setOnClickListener(this);
            headerView.findViewById(R.id.profile_image).setOnClickListener(this);
            profile_user_name_edit.setOnClickListener(this);
            String emailAddress = SharedPref.getInstance().getPrefString("email");
            if (emailAddress != null) {
                // The part before the first "@" becomes the shown name, so "abc@host" shows as the
                // capitalized "abc".
                String emailName = emailAddress.split("@")[0];
                ((TextView) headerView.findViewById(R.id.profile_user_name)).setText(StringUtils.capitalize(emailName));
            }
            ((TextView) headerView.findViewById(R.id.love_list_heading)).setText("My Wish List");

        } else {
            ((ViewManager) headerView.findViewById(R.id.love_list_whatsapp_button).getParent()).removeView(headerView.findViewById(R.id.love_list_whatsapp_button));
            ((TextView) headerView.findViewById(R.id.profile_user_name)).setText(StringUtils.capitalize(user.getName()));
            // The heading uses the display name when it exists and differs from the slug, and
            // falls back to the slug otherwise.
            if (user.getName() != null && !user.getName().equals(user.getSlug())) {
                ((TextView) headerView.findViewById(R.id.love_list_heading)).setText(StringUtils.capitalize(user.getName() + "'s Wish List"));
            } else {
                ((TextView) headerView.findViewById(R.id.love_list_heading)).setText(StringUtils.capitalize(user.getSlug() + "'s Wish List"));
            }
        }

        hideSnackBar();
        // The URL is relative. Another user's list adds a query, giving for example
        // "wishlist.json?user=abc".
        String url = "wishlist.json";
        if (user != null) {
            url = url + "?user=" + user.getSlug();
        }
        // The first page is only requested when verifyLoggedIn returns true.
        if (verifyLoggedIn()) {
            loadLoveList(url);
        }
    }

    private void doLoadMore() {
        // This guard blocks loading after an empty page, and also before the first success, since
        // api_request_url is still empty then.
        if (!noMoreItems && api_request_url != null && !api_request_url.isEmpty()) {
            loveListRecyclerAdapter.setLoadingStatus(true);
            // Drops everything from "page=" onward and appends the next page number, adding "?"
            // when the remaining URL has no query, or "&" when its query does not already end in a
            // separator. "wishlist.json" becomes
            // "wishlist.json?page=2", and "wishlist.json?page=2" becomes "wishlist.json?page=3".
            String baseUrl = api_request_url.split("page=")[0];
            // With a user query, "wishlist.json?user=abc" already has "?" but does not end in a
            // separator, so this gives "wishlist.json?user=abc&page=2".
            // "wishlist.json?user=abc&page=2" splits to "wishlist.json?user=abc&", which ends in
            // "&", so "page=3" is appended directly.
            String nextUrl = baseUrl + (!baseUrl.contains("?") ? "?" : (baseUrl.endsWith("?") || baseUrl.endsWith("&") ? "" : "&")) + "page=" + lastLoaded;
            // The counter moves forward as soon as the request is sent, not when it succeeds.
            lastLoaded++;
            loadLoveList(nextUrl);
        }
    }

    private void loadLoveList(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // The response body is parsed into ProductList, and the callbacks run one of success,
        // error or failed.
        HttpCon.getInstance().get(uriBuilder.build(), new HttpCon.HttpConCallback<ProductList>() {
            @Override
            public void success(int statusCode, ProductList apiRes, ab response) {
                feed_view_initial_loading.setVisibility(View.GONE);
                // The saved URL drives both the next-page URL in doLoadMore and the first-page
                // test below.
                api_request_url = response.a().toString();
                // The first page carries the profile header data; later pages only append products
                if (!api_request_url.contains("page")) {
                    if (apiRes.getExtra_message() != null &&
                            !apiRes.getExtra_message().isEmpty()) {
                        userNameForWhatsApp = apiRes.getExtra_message();
                    }
                    // Counts of 200 or more are capped, so 250 shows "(200+ products)" and 37
                    // shows "(37 products)".
                    String loveListString = "(" + (apiRes.getLovelist_count() >= 200 ? "200+" : String.valueOf(apiRes.getLovelist_count())) + " products)";
                    love_list_count1.setText(loveListString);
                    String user_name = apiRes.getUser_name();
                    if (user_name != null && user_name.trim().length() > 0) {
                        profile_user_name.setText(user_name);
                        if (user != null)
                            love_list_heading.setText(StringUtils.capitalize(user_name + "'s Love List"));
                    }
                    ImageUtil.loadImage(profile_image, apiRes.getUser_photo());
                    if (apiRes.getResults() != null) {
                        // With fewer than 9 items on the first page, a message replaces the style
                        // statement. Own lists prompt the user to add items; other lists say there
                        // is no statement.
                        if (apiRes.getResults().size() < 9) {
                            if (user == null) {
                                if (getActivity() != null)
                                    style_quotient.setText(getActivity().getResources().getString(R.string.pls_add_atleast_10_items));
                            } else {
                                if (getActivity() != null)
                                    style_quotient.setText(getActivity().getResources().getString(R.string.no_style_statement));
                            }
                        } else {

                            String style_statement = apiRes.getStyle_statement();
                            if (style_statement == null || style_statement.trim().length() == 0) {
                                // If the server sends no statement, the taste index picks one in
                                // bands of 50: 1 to 50 gives entry 0, 51 to 100 gives entry 1, and
                                // 101 gives entry 2.
                                int index = (apiRes.getTaste_index() - 1) / 50;
                                if (getActivity() != null) {
                                    style_statement = getActivity().getResources().getStringArray(R.array.style_statements)[index];
                                }
                            }
                            style_quotient.setText(style_statement);
                        }

                        // First-page products are appended only after the header text has been
                        // set.
                        results.addAll(apiRes.getResults());
                        loveListRecyclerAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Later pages only append products and leave the header unchanged.
                    if (apiRes.getResults() != null) {
                        results.addAll(apiRes.getResults());
                        loveListRecyclerAdapter.notifyDataSetChanged();
                    }
                }
                loveListRecyclerAdapter.setLoadingStatus(false);
                // Only an empty list stops paging. A null result list leaves noMoreItems
                // unchanged.
                if (apiRes.getResults() != null && apiRes.getResults().size() == 0) {
                    noMoreItems = true;
                }
            }

            @Override
            public void error(int errorCode) {
                // Errors only clear the loading state. noMoreItems is left as it was, so a later
                // scroll asks for the next page number.
                loveListRecyclerAdapter.setLoadingStatus(false);
                feed_view_initial_loading.setVisibility(View.GONE);
            }

            @Override
            public void failed() {
                loveListRecyclerAdapter.setLoadingStatus(false);
                feed_view_initial_loading.setVisibility(View.GONE);
            }

        }, ProductList.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    public void onClick(View view) {
        // Tapping the profile image or the name area opens profile editing. The share button sends
        // the current share text and records the share under two analytics services.
        switch (view.getId()) {
            case R.id.profile_image:
            case R.id.profile_user_name_edit:
                ((HomeActivity) getActivity()).showEditProfileFragment();
                break;
            case R.id.love_list_whatsapp_button:
                String message = userNameForWhatsApp;
                SocialShareUtil.shareTextOnly(message, getActivity());
                VtapUtil.simpleEvent("The User :" + message, "Share", "WishList Page");
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - Lovelist", null);

                break;
        }
    }

    /**
     * Decodes the image at the given URI and shows it in the header image. A missing file is only
     * printed.
     */
    public void setImage(Uri selectedImageUri) {
        try {
            Bitmap bitmap = ImageUtil.decodeUri(selectedImageUri, getActivity());
            ((ImageView) getView().findViewById(R.id.profile_image)).setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only request code 100 is handled. Other codes and cancelled results are ignored.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = imageReturnedIntent.getData();
                    String[] projection = {MediaStore.Images.Media.DATA};
                    // The file path is read from the image's data column for logging only. A
                    // missing column gives null instead of an exception.
                    Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String filePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    Log.d("image picker", String.valueOf(filePath));
                    FileOutputStream out = null;
                    try {
                        Bitmap bitmap = ImageUtil.decodeUri(selectedImageUri, getActivity());
                        ((ImageView) getView().findViewById(R.id.profile_image)).setImageBitmap(bitmap);
                        // The same cache file name is used each time, and opening the stream below
                        // truncates it, so each pick replaces the previous one.
                        File cacheFile = new File(getActivity().getCacheDir(), "profile.png");
                        cacheFile.createNewFile();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so Android ignores the quality value 0 for this format.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                        byte[] byteArray = stream.toByteArray();
                        out = new FileOutputStream(cacheFile);
                        out.write(byteArray);

                        //API REQUEST
                        Properties header = new Properties();
                        header.setProperty("Content-Type", "application/json");

                        Map<String, Object> data = new HashMap<String, Object>();
                        Map<String, Object> image = new HashMap<String, Object>();

                        // The PNG bytes are placed under "avatar" then "logo" in the request data.
                        // Turning them into the request body is left to HttpClientHelper.
                        image.put("logo", byteArray);
                        data.put("avatar", image);
                        HttpClientHelper.getInstance().request(1, "avatars", header, data, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the cache file in every case, including when decoding or writing
                        // threw.
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public String getScreenName() {
        // Names the screen for analytics by whether this is the own list or another user's.
        return (user == null) ? "My Love List" : "Other's Love List";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the header view when the fragment is destroyed.
        headerView = null;
    }

    @Override
    public void onProductClick(ProductList.Product product, View View) {
        // The product slug is what the details page receives as the product id.
        String product_id = product.getSlug();
        ((HomeActivity) getActivity()).showProductDetailsPage(product_id, false);
        if (user != null) {
            // Product clicks are only recorded when viewing another user's list, keyed by that
            // user's slug.
            StatsManager.trackActivity("2", user.getSlug(), product_id, "Recommendation");
        }
    }

    @Override
    public void onRemoveClick(final int dataPosition, ProductList.Product product) {
        final int layoutPosition = dataPosition;
        // The activity object id fills both the path and the object_id query value.
        Uri.Builder uriBuilder = Uri.parse("user_activities/" + product.getActivity_object_id() + ".json?verb=like&object_id=" + product.getActivity_object_id()).buildUpon();
        // dataPosition counts the header at 0, so the list index is one lower. Position 3 removes
        // results[2], while notifyItemRemoved gets 3. The item is removed before the delete
        // request is sent and is not put back if the request fails.
        results.remove(layoutPosition - 1); // Header View at Position 0
        loveListRecyclerAdapter.notifyItemRemoved(layoutPosition);

        HttpCon.getInstance().delete(uriBuilder.build(), null, new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int statusCode, String response, ab response2) {
                Log.d("TAG", "Lovelist Remove success :" + response);
            }

            @Override
            public void error(int errorCode) {
                Log.d("TAG", "Lovelist Remove Error :" + errorCode);
            }

            @Override
            public void failed() {
                Log.d("TAG", "Lovelist Remove failed");
            }
        },String.class);
    }
}
