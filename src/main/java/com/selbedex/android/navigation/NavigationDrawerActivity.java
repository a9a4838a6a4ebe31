/*
 * Base activity that builds the toolbar, a left navigation drawer and the toolbar count badges,
 * then fills the drawer from a main-menu JSON response. setContentView runs the setup in order:
 * toolbar, drawer toggle, footer menu, a choice between the expandable list and the recycler list
 * from AppConfig flags, and finally the menu request. mainMenuCallBack parses the response into
 * navDrawerItems, menuItems and categoryMap, then builds one of three drawer layouts on the UI
 * thread. Footer and menu clicks go through performDelayedAction to handleMenuAction; tab clicks
 * go to onClick, which looks up the raw menu entry by the tab's label. Several paths cast this
 * activity to HomeActivity, so they need the running instance to be one.
 */
package com.selbedex.android.navigation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.ralrolor.mobihelp.Mobihelp;
import com.ralrolor.mobihelp.MobihelpCallbackStatus;
import com.ralrolor.mobihelp.UnreadUpdatesCallback;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.QuizActivity;
import com.selbedex.android.R;
import com.selbedex.android.RatingPopupActivity;
import com.selbedex.android.fragment.MyCreditsFragment;
import com.selbedex.android.fragment.MyOrdersFragment;
import com.selbedex.android.fragment.NotificationsFragment;
import com.selbedex.android.fragment.ProfileFragment;
import com.selbedex.android.fragment.SelbedexWebViewFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.slidingmenu.MyAdapter;
import com.selbedex.android.slidingmenu.NavDrawerItem;
import com.selbedex.android.slidingmenu.SubCategory;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.CustomTypefaceSpan;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JSONUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.TypefaceHelper;
import com.selbedex.android.util.UrlUtil;

import especial.core.testing.AB;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer-hosting activity whose clicks on inflated drawer tabs arrive through onClick. Subclasses
 * can fill in startCustomNavigationActivity and displayView, and may set toolbar before calling
 * setContentView.
 */
@EvdezoInclude
public class NavigationDrawerActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Used as the category for GoogleAPIUtil events and as the event name when the toolbar
     * navigation icon is tapped.
     */
    public static final String ACTION_BAR = "Action Bar";
    /**
     * Created in initDrawerLayout, which setContentView calls. onPostCreate and
     * onConfigurationChanged use it with no null check, so a subclass must call setContentView
     * during onCreate.
     */
    public ActionBarDrawerToggle mDrawerToggle;
;
    private boolean tabsEnabled;
    /**
     * Looked up in setContentView only while still null, so a subclass that assigns it first keeps
     * its own toolbar.
     */
    Toolbar toolbar;
    /**
     * Parent for the plain tab views built by initNavDrawer, and the container that
     * populateCategoryItems clears and refills.
     */
    ViewGroup tabsContainer;

    protected DrawerLayout mDrawerLayout;
    /**
     * Turns true the first time a bitmap decode throws OutOfMemoryError and is never reset here.
     * From then on loadDrawableIntoView frees images instead of loading them.
     */
    boolean lowMemoryMode;
    /**
     * Recycler list of drawer entries, filled by setupRecyclerDrawer.
     */
    public RecyclerView mDrawerList;

    /**
     * Menu kept from onCreateOptionsMenu.
     */
    public Menu optionMenu;

    /**
     * Built in setupLeftDrawerItems and read by the group click listener to get each group's type.
     */
    private NavigationExpandableAdapter expandableAdapter;
    /**
     * Set only by setupExpandableMenu; setupLeftDrawerItems needs it to be set already.
     */
    private ExpandableListView navigationListView;
    private NavigationView navigationView;

    public int[] LOGGEDIN_ITEMS = new int[]{
            R.id.my_feed,
            R.id.my_profile,
            R.id.my_style_pref,
            R.id.my_orders,
            R.id.my_credits_tab,
            R.id.rate_us,
            R.id.contact_us,
            R.id.logout
    };

    public final int[] LOGGEDOUT_ITEMS = new int[]{

    };

    /**
     * Toolbar icon for notifications. It shows notificationCount plus unreadChatCount, or the
     * "new" marker.
     */
    public ImageView notificationCountIndicator;
    /**
     * Badge in the layout that shows the plain notification count or the "new" marker.
     */
    public TextView notificationCountBadge;
    public int notificationCount;

    /**
     * Toolbar text that shows cartItemCount, hidden when the count is zero or less.
     */
    public TextView cartItemCountIndicator;
    public int cartItemCount;

    // nav drawer title
    public CharSequence mTitle = "";
    /**
     * Drawer title texts, initialised empty.
     */
    public CharSequence mDrawerTitle = "";


    // slide menu items
    public ArrayList<NavDrawerItem> navDrawerItems;

    public SearchView searchView;
    public MenuItem searchMenuItem;
    /**
     * Raw "main_menu" rows from the last successful response, in server order. findMenuItemByLabel
     * scans them by label.
     */
    public ArrayList<HashMap<String, String>> menuItems = null;
    /**
     * Maps each top-level label to the child items listed under it. onClick uses it to decide
     * whether a tab drills down or opens a feed.
     */
    public HashMap<String, ArrayList<NavDrawerItem>> categoryMap = null;

    public boolean showingChild = false;

    /**
     * Unread support conversations reported by Mobihelp. It is reset to zero after the support
     * screen opens.
     */
    public int unreadChatCount;

    /**
     * Receives the asynchronous unread count requested in updateNotificationCountIndicator. It
     * shows the sum on the toolbar icon: for example, 2 notifications and 1 unread chat give 3,
     * which makes the icon visible.
     */
    UnreadUpdatesCallback unreadUpdatesCallback = new UnreadUpdatesCallback() {
        @Override
        public void onResult(MobihelpCallbackStatus status, Integer unreadCount) {
            unreadChatCount = unreadCount;
            updateCountIndicator(notificationCountIndicator,  notificationCount + unreadChatCount);
        }
    };

    /**
     * Handles the main-menu response. On success it hides the error views, parses the rows into
     * drawer items and stores user data. On error it shows a message and wires both error views to
     * repeat the same request.
     */
    protected CallbackWrapperStack.CallbackWrapper mainMenuCallBack = new CallbackWrapperStack.CallbackWrapper() {

        @Override
        public void onSucess(Request request, String jsonResult, int statusCode,
                             Properties headers) {
            try {
                // Stops when the activity is finishing, so no views of a closing screen are
                // touched.
                if (NavigationDrawerActivity.this == null || NavigationDrawerActivity.this.isFinishing()) return;

                // Hides the retry and error views that an earlier onError may have left visible.
                TextView refreshView = (TextView) findViewById(R.id.refresh);
                refreshView.setVisibility(View.GONE);

                TextView oopsView = (TextView) findViewById(R.id.oops_message);
                oopsView.setVisibility(View.GONE);

                // The NavigationView that holds the expandable list is shown only when both the
                // left drawer and the expandable mode are enabled.
                if (AppConfig.getInstance().get("enable_left_drawer", "true").equals("true") && AppConfig.getInstance().get("enable_expandable", "false").equals("true")) {
                    NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
                    nav.setVisibility(View.VISIBLE);
                }

                // With a null body, parsing is skipped but the drawer setup below still runs with
                // whatever navDrawerItems already holds.
                if (jsonResult != null) {
                    JSONObject resultObj = new JSONObject(jsonResult);
                    Log.d(null, "Main menu j       son : " + jsonResult);
                    // The cast needs "main_menu" to be a list of string-keyed maps. A different
                    // shape throws into the catch below and the drawer is not built.
                    HashMap objJson = (HashMap) JSONUtil.fromJson(resultObj);
                    menuItems = (ArrayList<HashMap<String, String>>) objJson.get("main_menu");
                    // A new map is built for each response; children are then attached to the most
                    // recent top-level row.
                    categoryMap = new HashMap<String, ArrayList<NavDrawerItem>>();
                    ArrayList<NavDrawerItem> children = new ArrayList<NavDrawerItem>();
                    NavDrawerItem item = null;
                    // parentIndex and lastTopLableName always point at the latest top-level entry,
                    // so each later low-level row joins that parent.
                    int parentIndex = 0;
                    String lastTopLableName = "";
                    // Example: rows {label "Women", top, url "/women"} then {label "Tops",
                    // is_low_level, url "/women/tops"}. "Women" becomes an item with an empty
                    // child list and an empty bucket categoryMap["Women"]. "Tops" is added to that
                    // item as a SubCategory and to categoryMap["Women"] as a NavDrawerItem.
                    for (int j = 0; j < menuItems.size(); j++) {

                        // Every flag in a row is tested by the presence of its key, not by its
                        // value.
                        if (!menuItems.get(j).containsKey("is_low_level")) {
                            // Top rows get the right-arrow icon and a fresh child list, and they
                            // register an empty bucket under their label. A repeated label
                            // replaces the earlier bucket in categoryMap, while the earlier item
                            // keeps its own child list.
                            if (menuItems.get(j).containsKey("top")) {
                                lastTopLableName = (String) menuItems.get(j).get("label");
                                ArrayList<SubCategory> childList = new ArrayList<SubCategory>();
                                categoryMap.put(lastTopLableName, new ArrayList<NavDrawerItem>());
                                // is_category is true when that key is present; the next flag is
                                // true unless a not_category key is present.
                                item = new NavDrawerItem((String) menuItems.get(j).get("label"), (String) menuItems.get(j).get("url"), getIconResourceId("right_arrow_white"), menuItems.get(j).containsKey("is_category"), !menuItems.get(j).containsKey("not_category"), childList);
                            } else {
                                // Rows with a count take their icon id from the url field through
                                // getIconResourceId and carry the count value as given.
                                if (menuItems.get(j).containsKey("count")) {
                                    item = new NavDrawerItem((String) menuItems.get(j).get("label"), getIconResourceId((String) menuItems.get(j).get("url")), menuItems.get(j).containsKey("is_category"), !menuItems.get(j).containsKey("not_category"), menuItems.get(j).get("count"));
                                    item.setExtra("");
                                } else {
                                    // All other top-level rows keep their url, have no child list
                                    // and get their icon id from getIconResourceId("").
                                    item = new NavDrawerItem((String) menuItems.get(j).get("label"), (String) menuItems.get(j).get("url"), getIconResourceId(""), menuItems.get(j).containsKey("is_category"), !menuItems.get(j).containsKey("not_category"), null);
                                }
                            }
                            // A position value replaces the extra set above.
                            if (menuItems.get(j).containsKey("position")) {
                                item.setExtra(menuItems.get(j).get("position"));
                            }
                            navDrawerItems.add(item);
                            parentIndex = navDrawerItems.size() - 1;

                        } else {
                            // A low-level row must come after a top row. It is attached to
                            // navDrawerItems.get(parentIndex) and to the bucket for
                            // lastTopLableName, and only a top row creates that bucket.
                            SubCategory subCat = null;
                            NavDrawerItem childItem = null;

                            if (menuItems.get(j).containsKey("count")) {
                                childItem = new NavDrawerItem((String) menuItems.get(j).get("label"), getIconResourceId((String) menuItems.get(j).get("url")), menuItems.get(j).containsKey("is_category"), !menuItems.get(j).containsKey("not_category"), menuItems.get(j).get("count"));
                                childItem.setExtra("");
                                // Both kinds of child get a SubCategory for the expandable adapter
                                // and a NavDrawerItem for the category bucket.
                                subCat = new SubCategory((String) menuItems.get(j).get("label"), (String) menuItems.get(j).get("url"));
                            } else {
                                subCat = new SubCategory((String) menuItems.get(j).get("label"), (String) menuItems.get(j).get("url"));
                                // Children without a count get icon id -999. initNavDrawer and
                                // populateCategoryItems compare icon ids with this same value.
                                childItem = new NavDrawerItem((String) menuItems.get(j).get("label"), (String) menuItems.get(j).get("url"), -999, menuItems.get(j).containsKey("is_category"), !menuItems.get(j).containsKey("not_category"), null);
                            }
                            navDrawerItems.get(parentIndex).addLisitem(subCat);
                            categoryMap.get(lastTopLableName).add(childItem);

                        }
                        Log.d(null, "Adding menu item : " + menuItems.get(j).get("label") + menuItems.get(j).get("url"));
                    }
                    // Stores credit_data and all_collections in the AppConfig singleton, so later
                    // reads of those keys get this response's values.
                    if(objJson.get("credit_data") != null) {
                        AppConfig.getInstance().set("credit_data", objJson.get("credit_data"));
                    }
                    if (objJson.get("all_collections") != null) {
                        AppConfig.getInstance().set("all_collections", objJson.get("all_collections"));
                    }
                    HashMap user_profile = (HashMap) objJson.get("user_profile");
                    // Integer.parseInt throws on a non-numeric user_id. The outer catch then skips
                    // the remaining steps, including the drawer setup posted below.
                    if (user_profile != null && user_profile.containsKey("user_id")) {
                        if (AppConfig.getInstance().get("enable_ab_in_mobile_side", "true").equals("true")) {
                            AB.getInstance().setIdentityWithAmplitude(Integer.parseInt(user_profile.get("user_id").toString()));
                        }
                        CommonAnalyticsUtil.getInstance().setUserData(user_profile.get("user_id").toString());
                        // The reads of user_id above must come first, because this remove takes
                        // the key out of the map while returning its value for storage.
                        SharedPref.getInstance().setPref("user_id", "" + user_profile.remove("user_id"));
                        // Needs a "Name" entry. A missing one throws into the catch and skips the
                        // drawer setup.
                        SharedPref.getInstance().setPref("user_name", "" + user_profile.get("Name").toString());
                        if (user_profile.get("last_order") != null) {
                            SharedPref.getInstance().setPref("user_last_order", "" + user_profile.get("last_order").toString());
                        }
                    }

                }

                // runOnUiThread runs the block at once on the UI thread and posts it from any
                // other thread, so the drawer views are only changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With "enable_expandable" unset, neither this default nor the one used in
                        // setContentView equals "true". Both checks therefore agree and the
                        // recycler branch is taken.
                        if (AppConfig.getInstance().get("enable_left_drawer", "true").equals("true") && AppConfig.getInstance().get("enable_expandable", "enable_expandable").equals("true")) {
                            setupLeftDrawerItems();
                        } else if (AppConfig.getInstance().get("enable_left_drawer", "true").equals("true")) {
                            setupRecyclerDrawer();
                        } else {
                            // With the left drawer disabled, the entries are drawn as tab views in
                            // tabsContainer instead.
                            initNavDrawer();
                        }
                    }
                });

            } catch (Exception e) {
                // Parse and cast failures are printed and swallowed, leaving the drawer unfilled.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(Request request, int statusCode) {

        }

        @Override
        public void onError(Request request, String response, String errorMsg,
                            int statusCode) {

            // Same finishing guard as in onSucess.
            if (NavigationDrawerActivity.this == null || NavigationDrawerActivity.this.isFinishing()) return;

            ((NavigationView) findViewById(R.id.nav_view)).setVisibility(View.GONE);

            TextView refreshView = (TextView) findViewById(R.id.refresh);
            refreshView.setVisibility(View.VISIBLE);

            String errorMessage = null;

            // A negative status means there was no HTTP response, so the connection message is
            // shown. For example, -1 gives the connection text, 503 and 553 get their own texts,
            // and any other code such as 500 gets the generic text.
            if (statusCode < 0)
                errorMessage = "No internet connection! \nPlease check your wifi or mobile data network and try again";
            else switch (statusCode) {
                case 503:
                    errorMessage = "Sorry, something went wrong.\nWe are working on it. Please try after 10 mins.";
                    break;

                case 553:
                    errorMessage = "We're experiencing a heavy traffic today.\nPlease try after 10 mins, we'll clear the queue for you.";
                    break;

                default:
                    errorMessage = "Uh Oh!\nLooks like something went wrong. Please try again ";
                    break;
            }

            TextView oopsView = (TextView) findViewById(R.id.oops_message);
            oopsView.setVisibility(View.VISIBLE);
            oopsView.setText(errorMessage);


            // Tapping either view repeats the request with this same callback, so a later success
            // hides both views again.
            oopsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpClientHelper.getInstance().request(0,
                            "app_preferences/loggedin_user_data.json", null, null, mainMenuCallBack);
                }
            });

            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpClientHelper.getInstance().request(0,
                            "app_preferences/loggedin_user_data.json", null, null, mainMenuCallBack);
                }
            });
        }

    };


    /**
     * Wires the NavigationView selection listener and the expandable list's expand, group-click
     * and child-click listeners. The adapter is attached later by setupLeftDrawerItems, after the
     * menu arrives.
     */
    private void setupExpandableMenu() {
        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        if (nav != null) {
            setNavigationItemListener(nav);
        }
        navigationListView = (ExpandableListView) findViewById(R.id.navigation_listview);
        navigationListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // State kept inside the listener so that only one group stays open: expanding group 2
            // while group 0 is open collapses group 0.
            int lastExpandedGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedGroup != -1) {
                    if (groupPosition != lastExpandedGroup) {
                        navigationListView.collapseGroup(lastExpandedGroup);
                    }
                }

                lastExpandedGroup = groupPosition;

            }
        });
        // Group positions are used as indexes into navDrawerItems, which holds because the adapter
        // is built from that same list. Only group type 1 opens a feed, using the item's getImgUrl
        // value plus ".json". Returning false keeps the list's default expand and collapse.
        navigationListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean returnValue = false;
                Log.d("TAG", "Group CLick");
                if (expandableAdapter != null) {
                    switch (expandableAdapter.getGroupType(groupPosition)) {
                        case 1:
                            NavDrawerItem item = navDrawerItems.get(groupPosition);
                            ((HomeActivity) NavigationDrawerActivity.this).openFeedView(item.getImgUrl() + ".json");
                            CommonAnalyticsUtil.getInstance().setSourceofPDP("Category Menu: " + item.getTitle());
                            HashMap<String, String> props1 = new HashMap<String, String>();
                            props1.put("Category", item.getTitle());
                            CommonAnalyticsUtil.getInstance().trackEvent(" Navigation Bar Click- Expandable", props1);

                            // The drawer is closed 500 ms after the feed is opened.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mDrawerLayout.closeDrawers();
                                }
                            }, 500);
                            break;
                    }
                }
                return returnValue;
            }
        });
        // The child at childPosition in the group's child list must be a SubCategory, as the cast
        // needs. Its url plus ".json" is opened as a feed, the drawer is closed at once and again
        // after 500 ms, and the click is logged.
        navigationListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                mDrawerLayout.closeDrawers();
                SubCategory subCategory = (SubCategory) navDrawerItems.get(groupPosition).getChildItemList().get(childPosition);
                Log.d("TAG", "subCategory ::" + subCategory.getUrl());
                ((HomeActivity) NavigationDrawerActivity.this).openFeedView(subCategory.getUrl() + ".json");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                }, 500);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Category Menu: " + subCategory.getLabel());
                HashMap<String, String> props1 = new HashMap<String, String>();
                props1.put("Category", subCategory.getLabel());
                CommonAnalyticsUtil.getInstance().trackEvent("Navigation Bar Click- Expandable", props1);

                // Returning false leaves the click unconsumed for the list's own handling.
                return false;
            }
        });
    }

    /**
     * Needs setupExpandableMenu to have run first, because navigationListView is only assigned
     * there.
     */
    private void setupLeftDrawerItems() {

        Log.d("TAG", "setLeftDrawerItems :::" + navDrawerItems.size());
        expandableAdapter = new NavigationExpandableAdapter(this, navDrawerItems);
        navigationListView.setAdapter(expandableAdapter);
    }

    /**
     * Any selected item closes the drawers. Returning true shows the item as selected.
     */
    private void setNavigationItemListener(NavigationView nav) {
        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                mDrawerLayout.closeDrawers();
                return true;
            }
        });
    }

    /**
     * Passes the stored email and user name to Mobihelp, then opens either the conversation list
     * or the general support screen. It also shows a toast with the configured support-hours
     * message or the built-in default.
     */
    public void launchCustomerSupport(boolean launchConversationList) {
        Mobihelp.setUserEmail(this, SharedPref.getInstance().getPrefString("email"));
        Mobihelp.setUserFullName(this, SharedPref.getInstance().getPrefString("user_name"));
        if (launchConversationList) {
            Mobihelp.showConversations(this);
        } else {
            Mobihelp.showSupport(this);
        }

        Toast.makeText(getApplicationContext(), AppConfig.getInstance().get("support_timing_message", "Our customer service agents are available from 9 AM to 7 PM IST."), Toast.LENGTH_LONG).show();
    }

    /**
     * Gives every menu item of the R.id.navigation view the font asset and routes its clicks by
     * item id. It then fills the header with the stored name and email. The footer text views are
     * found in the activity layout, so every id used here must exist there or the calls on them
     * throw.
     */
    private void setupNavigationMenu() {
        navigationView = (NavigationView) findViewById(R.id.navigation);
        Menu menu = navigationView.getMenu();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                applyMenuItemFont(item);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // selected item will be menuItem
                        performDelayedAction(menuItem.getItemId());
                        return true;
                    }
                });
            }

            // Needs the NavigationView to have at least one header view.
            TextView nameTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.name);
            nameTextView.setText(SharedPref.getInstance().getPrefString("user_name"));
            TypefaceHelper.getInstance().setTypeface(nameTextView, "mon-reg.otf");

            TextView emailTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.email);
            emailTextView.setText(SharedPref.getInstance().getPrefString("email"));
            TypefaceHelper.getInstance().setTypeface(emailTextView, "mon-reg.otf");

            TextView headingShipping = (TextView) findViewById(R.id.Support);
            TypefaceHelper.getInstance().setTypeface(headingShipping, "mon-reg.otf");

            TextView shipping = (TextView) findViewById(R.id.shipping);
            TypefaceHelper.getInstance().setTypeface(shipping, "mon-reg.otf");
            shipping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performDelayedAction(v.getId());
                }
            });

            TextView contactUs = (TextView) findViewById(R.id.contact_us);
            TypefaceHelper.getInstance().setTypeface(contactUs, "mon-reg.otf");
            contactUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performDelayedAction(v.getId());
                }
            });

            TextView mCustomerSupportView = (TextView) findViewById(R.id.customer_support);
            TypefaceHelper.getInstance().setTypeface(mCustomerSupportView, "mon-reg.otf");
            mCustomerSupportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performDelayedAction(v.getId());
                }
            });

            //When menu is not expandable
            TextView couponsFooter = (TextView) findViewById(R.id.coupons_footer);
            TypefaceHelper.getInstance().setTypeface(couponsFooter, "mon-reg.otf");
            couponsFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performDelayedAction(v.getId());
                }
            });

            //When menu is expandable
            TextView couponsFooterExpandable = (TextView) findViewById(R.id.coupons_footer_exoandable);
            TypefaceHelper.getInstance().setTypeface(couponsFooterExpandable, "mon-reg.otf");
            couponsFooterExpandable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performDelayedAction(v.getId());
                }
            });

            // This heading only gets the font; it has no click handler.
            TextView loveYou = (TextView) findViewById(R.id.show_your_love);
            TypefaceHelper.getInstance().setTypeface(loveYou, "mon-reg.otf");

            TextView rateUs = (TextView) findViewById(R.id.rate_us);
            TypefaceHelper.getInstance().setTypeface(rateUs, "mon-reg.otf");
            rateUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performDelayedAction(v.getId());
                }
            });

            TextView logout = (TextView) findViewById(R.id.logout);
            TypefaceHelper.getInstance().setTypeface(logout, "mon-reg.otf");
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performDelayedAction(v.getId());
                }
            });
        }

    }

    /**
     * Waits 500 ms, runs the action for the given id, then closes the drawers, in that order, on
     * the thread of the Handler created here.
     */
    private void performDelayedAction(final int actionId) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleMenuAction(actionId);
                mDrawerLayout.closeDrawers();
            }
        }, 500);
    }


    /**
     * Dispatches a clicked view or menu id to its screen, activity or URL and logs one analytics
     * event per case. props is reused and cleared after each event; ids with no case do nothing.
     */
    private void handleMenuAction(int actionId) {
        HashMap<String, String> props = new HashMap<String, String>();

        switch (actionId) {
            // The love-list entry opens ProfileFragment under the tag "my_profile".
            case R.id.my_love_list:
                DisplayUtils.showFragment(NavigationDrawerActivity.this,
                        new ProfileFragment(), "my_profile");
                props.put("Item", "My Lovelist");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();
                break;

            case R.id.my_orders:
                DisplayUtils.showFragment(NavigationDrawerActivity.this,
                        new MyOrdersFragment(), "myorders");
                GoogleAPIUtil.getInstance().trackEvent(ACTION_BAR, "My Orders", null);
                props.put("Item", "My Orders");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();
                break;

            case R.id.my_credits:
                DisplayUtils.showFragment(NavigationDrawerActivity.this,
                        new MyCreditsFragment(this), "my_credits");
                props.put("Item", "My Credits");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();
                break;

            case R.id.my_notifications:
                DisplayUtils.showFragment(NavigationDrawerActivity.this,
                        new NotificationsFragment(), "my_notifications");
                props.put("Item", "My Notifications");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();

                // Sends a "Notifications Read" event to AppsFlyer with an empty value map.
                Map<String, Object> contentValues = new HashMap<>();
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "Notifications Read", contentValues);
                contentValues.clear();
                break;

            case R.id.recently_viewed:
                ((HomeActivity) NavigationDrawerActivity.this).openFeedView("/recently-viewed.json");
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Recently Viewed");
                props.put("Item", "Recently Viewed");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();
                break;

            case R.id.my_style_pref:
                Intent intent = new Intent(NavigationDrawerActivity.this, QuizActivity.class);
                startActivity(intent);
                props.put("Item", "My Style Preference");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();
                break;

            case R.id.shipping:
                DisplayUtils.showFragment(NavigationDrawerActivity.this,
                        new SelbedexWebViewFragment("policies", null), "contact");
                props.put("Item", "Shipping & Privacy");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();
                break;

            case R.id.customer_support:
                // Mobihelp is used only on API level 10 or later. Older devices get the web
                // contact page instead.
                if (Build.VERSION.SDK_INT >= 10) {

                    // With hide_faq "true" the conversation list always opens. Otherwise it opens
                    // only when unread chats exist: for example, hide_faq "false" with
                    // unreadChatCount 3 opens conversations, and with 0 it opens the general
                    // support screen.
                    boolean onlyConversations = AppConfig.getInstance().get("app_customer_support_hide_faq", "false").equals("true");
                    boolean launchUnreadConversations = false;
                    if (!onlyConversations) {
                        if (unreadChatCount > 0) {
                            launchUnreadConversations = true;
                        } else {
                            launchUnreadConversations = false;
                        }
                    } else {
                        launchUnreadConversations = onlyConversations;
                    }
                    launchCustomerSupport(launchUnreadConversations);
                    // Reset, so the next tap opens the support screen unless a new unread count
                    // arrives through the callback.
                    unreadChatCount = 0;

                } else {
                    DisplayUtils.showFragment(NavigationDrawerActivity.this,
                            new SelbedexWebViewFragment("contact", null), "contact");
                    GoogleAPIUtil.getInstance().trackEvent(ACTION_BAR, "Contact Us", null);
                }

                props.put("Item", "Customer Support");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();

                break;
            case R.id.contact_us:
                DisplayUtils.showFragment(NavigationDrawerActivity.this,
                        new SelbedexWebViewFragment("contact", null), "contact");
                props.put("Item", "Contact Us");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();
                break;
            case R.id.rate_us:
                Intent i = new Intent(this, RatingPopupActivity.class);
                i.putExtra("starsClickable", true);
                i.putExtra("ask_rating_and_gplus", true);
                // Opens the rating screen with clickable stars and the extra rating prompt, under
                // request code 10005.
                startActivityForResult(i, 10005);

                GoogleAPIUtil.getInstance().trackEvent(ACTION_BAR, "Rate Us", null);
                props.put("Item", "Rate Us");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();
                break;
            case R.id.logout:
                // The progress dialog is shown and dismissed within this same call, once the
                // logout steps below have returned.
                ProgressDialog pd = ProgressDialog.show(this, "", "Logging out..", true);

                HashMap<String, String> props1 = new HashMap<String, String>();
                // The "User ID" property is filled from the stored email.
                props1.put("User ID", SharedPref.getInstance().getPrefString("email"));
                CommonAnalyticsUtil.getInstance().trackEvent("Logout", props1);
                props1.clear();

                GoogleAPIUtil.getInstance().trackEvent(ACTION_BAR, "Logout", null);

                SessionManager.getInstance().logout((HomeActivity) this);

                // Clears the stored notification registration id.
                SharedPref.getInstance().setPref("notification_reg_id", "");

                // Facebook logout runs only when its SDK is initialised and a current access token
                // exists.
                if (FacebookSdk.isInitialized() && isLoggedIn()) {
                    LoginManager.getInstance().logOut();
                }
                pd.dismiss();

                break;
            case R.id.coupons_footer:
            case R.id.coupons_footer_exoandable:
                // Opens the configured offers page through UrlUtil, with this activity cast to
                // HomeActivity.
                UrlUtil.openUrl("http://www.shop.example//coupons-offers", (HomeActivity) this);
                props.put("Item", "Discounts and Offers");
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar", props);
                props.clear();
                break;
        }

    }

    /**
     * Looks only at whether a Facebook access token is present.
     */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Loads the font asset anew on every call and wraps the whole title in a span using it.
     * SPAN_INCLUSIVE_INCLUSIVE extends the span to text inserted at either end.
     */
    private void applyMenuItemFont(MenuItem menuItem) {
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "mon-reg.otf");
        SpannableString dspannableString = new SpannableString(menuItem.getTitle());
        dspannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, dspannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(dspannableString);
    }

    /**
     * Creates the empty navDrawerItems list that the menu callback appends to, so it must run
     * before that response arrives; setContentView keeps this order. It also attaches the toggle
     * that drives the toolbar menu icon.
     */
    public void initDrawerLayout() {

        tabsContainer = (ViewGroup) findViewById(R.id.tabs_in_nav);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navDrawerItems = new ArrayList<NavDrawerItem>();
        // the right drawer
        final View rightSideScroll = findViewById(R.id.right_side_scroll);

        // The app-name string is used for both the open and the close accessibility description.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }

            // The right drawer does not animate the toggle icon
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Slides of the right-side panel report offset 0, so only the left drawer animates
                // the toggle icon.
                if (drawerView != null && drawerView == rightSideScroll) {
                    super.onDrawerSlide(drawerView, 0);
                } else {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            }

        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // syncState runs now and again after the drawer layout's next layout pass, so the icon
        // matches the drawer's real state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerToggle.syncState();

    }

    /**
     * Needs toolbar to be set, because getToolbar is dereferenced. setContentView calls this only
     * after setSupportActionBar.
     */
    public void initToolBar() {
        Log.i("SelbedexActionBarActivity", "init a toolbar in SelbedexBar Activity " + getSupportActionBar() + ":" + getToolbar());

        getToolbar().setNavigationIcon(R.drawable.ic_menu_black_24dp);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
        }

        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the left drawer enabled, the tap opens it and logs a "Category Menu" event.
                // Otherwise the startCustomNavigationActivity hook runs.
                if (AppConfig.getInstance().get("enable_left_drawer", "true").equals("true")) {

                    if (mDrawerLayout != null) {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                    ArrayMap<String, String> props = new ArrayMap<String, String>();
                    props.put("type", "Category Menu");
                    CommonAnalyticsUtil.getInstance().trackEvent(ACTION_BAR, props);
                    props.clear();
                } else {
                    startCustomNavigationActivity();
                }
            }
        });

    }

    /**
     * Each layout set through this method gets the full drawer setup. The order matters: the
     * action bar and drawer must exist before the footer menu is wired and before the menu request
     * whose callback fills them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        Log.i("SelbedexActionBarActivity", "set ContentView in SelbedexBar Activity");
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        setSupportActionBar(toolbar);

        initToolBar();

        initDrawerLayout();

        setupNavigationMenu();

        // Both flags "true" picks the expandable list and hides the recycler and its coupon
        // footer. The left drawer alone picks the recycler. With the left drawer disabled, neither
        // view is changed here.
        if (AppConfig.getInstance().get("enable_left_drawer", "true").equals("true") && AppConfig.getInstance().get("enable_expandable", "false").equals("true")) {
            RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerview);
            rv.setVisibility(View.GONE);
            TextView couponsFooterExpandable = (TextView) findViewById(R.id.coupons_footer);
            couponsFooterExpandable.setVisibility(View.GONE);
            NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
            nav.setVisibility(View.VISIBLE);
            setupExpandableMenu();

        } else if (AppConfig.getInstance().get("enable_left_drawer", "true").equals("true")) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            recyclerView.setVisibility(View.VISIBLE);
            TextView couponsFooter = (TextView) findViewById(R.id.coupons_footer);
            couponsFooter.setVisibility(View.VISIBLE);
            NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
            nav.setVisibility(View.GONE);
        }
        // Requested last, so the callback finds every view and the navDrawerItems list already in
        // place.
        HttpClientHelper.getInstance().request(0,
                "app_preferences/loggedin_user_data.json", null, null, mainMenuCallBack, true);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Empty hook run when the toolbar icon is tapped with the left drawer disabled.
     */
    protected void startCustomNavigationActivity() {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Sets both notification badges to the "new" marker or hides them. With the count check
     * enabled and no stored unread list, the server count decides: more than zero shows "new",
     * zero or a failure hides them. Otherwise a non-empty stored string shows "new" and an empty
     * one leaves the badges unchanged.
     */
    void updateNotificationBadges() {
        notificationCountBadge = (TextView) findViewById(R.id.notification_counter_badge);

        boolean doCall = AppConfig.getInstance().get("notification_count", "true").equals("true");

        String notificationList = SharedPref.getInstance().getPrefString("unread_notifcation_list");

        if (doCall && (notificationList == null || notificationList.isEmpty() || notificationList.equals(""))) {
            HttpClientHelper.getInstance().request(0, "push_notifications/notification_count.json", null, null, new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void onSucess(Request request, String jsonResult, int statusCode, Properties headers) {
                    try {
                        JSONObject countObj = null;
                        countObj = new JSONObject(jsonResult);
                        if (countObj != null) {
                            if (countObj.optInt("count") > 0) {
                                updateCountIndicator(notificationCountIndicator, "new");
                                updateCountIndicator(notificationCountBadge, "new");
                            } else {
                                updateCountIndicator(notificationCountIndicator, "");
                                updateCountIndicator(notificationCountBadge, "");
                            }
                        }
                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onFailed(Request request, int statusCode) {
                    updateCountIndicator(notificationCountIndicator, "");
                    updateCountIndicator(notificationCountBadge, "");
                }

                @Override
                public void onError(Request request, String response, String errorMsg,
                                    int statusCode) {
                    updateCountIndicator(notificationCountIndicator, "");
                    updateCountIndicator(notificationCountBadge, "");
                }
            }, "notifanalytics");
        } else {
            if (notificationList != null && !notificationList.isEmpty()) {
                // The whole stored string becomes a single list element.
                List<String> itemKeyList = new ArrayList<String>(Arrays.asList(notificationList));

                if (!itemKeyList.isEmpty()) {
                    updateCountIndicator(notificationCountIndicator, "new");
                    updateCountIndicator(notificationCountBadge, "new");
                }
            }
        }

    }


    /**
     * The menu must contain action_user and action_cart items whose action views are FrameLayouts
     * holding the two indicator ids. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionMenu = menu;

        notificationCountIndicator = (ImageView) ((FrameLayout) menu.findItem(R.id.action_user).getActionView())
                .findViewById(R.id.actionbar_notifcation_count);

        notificationCountBadge = (TextView) findViewById(R.id.notification_counter_badge);

        cartItemCountIndicator = (TextView) ((FrameLayout) menu.findItem(R.id.action_cart).getActionView()).findViewById(R.id.actionbar_cart_count);

        // Runs after both indicators are assigned, so the badge update has its views.
        updateNotificationBadges();
        return true;
    }

    /* The click listner for ListView in the navigation drawer */
    protected void displayView(int position) {

    }

    /**
     * Shows the plain count on the layout badge, then asks Mobihelp for the unread chat count. The
     * callback later puts the sum on the toolbar icon.
     */
    public void updateNotificationCountIndicator(int count) {
        this.notificationCount = count;
        updateCountIndicator(notificationCountBadge, count);
        Mobihelp.getUnreadCountAsync(this, unreadUpdatesCallback);

    }
    public void updateCartItemCountIndicator(int count) {
        this.cartItemCount = count;
        updateCountIndicator(cartItemCountIndicator, cartItemCount);

    }
    /**
     * Sets the text only for a TextView. Visibility depends only on count: 0 or a negative value
     * hides the view, 1 shows it. A null view is ignored.
     */
    protected void updateCountIndicator(View view, int count) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setText(count + "");
            }
            if (count > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null or empty string hides the view, and any other text, such as "new", shows it.
     */
    protected void updateCountIndicator(View view, String str) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setText(str);
            }
            if (str != null && !str.isEmpty() && !str.equals("")) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    // Get Icon resource id from icon resource name
    private int getIconResourceId(String iconName) {
        // Returns -1 for a null name. Otherwise dashes become underscores and slashes are dropped
        // before the drawable is looked up, so "/women-tops" becomes "women_tops". getIdentifier
        // returns 0 when no drawable has that name.
        int iconId = -1;
        if (iconName != null) {
            iconName = iconName.replaceAll("-", "_");
            iconName = iconName.replaceAll("/", "");
            iconId = this.getResources().getIdentifier(iconName, "drawable",
                    this.getPackageName());
        }

        return iconId;
    }

    /**
     * Builds the vertical recycler list over the same navDrawerItems list the menu callback
     * filled.
     */
    void setupRecyclerDrawer() {
        mDrawerList = (RecyclerView) findViewById(R.id.recyclerview);
        // Setting the layout Manager
        mDrawerList.setLayoutManager(new LinearLayoutManager(this));
        // Setting the adapter
        MyAdapter myAdapter = new MyAdapter(this, navDrawerItems);
        mDrawerList.setAdapter(myAdapter);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }


    /**
     * Reads the platform's status-bar height dimension by name and returns 0 when that resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Click adapter that forwards the clicked position to the displayView hook.
     */
    @EvdezoInclude
    protected class SlideMenuClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item
            displayView(position);
        }
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    /**
     * Adds one inflated row per drawer item to tabsContainer, tagged with its title, so onClick
     * can match it to a menu entry. Items flagged as extra are drawn by addTabItem instead.
     */
    public void initNavDrawer() {
        View tab;

        int marginPx = DisplayUtils.dpToPixel(5, this);

        for (int i = 0; i < navDrawerItems.size(); i++) {
            if (navDrawerItems.get(i).isExtra()) {
                addTabItem(navDrawerItems.get(i), marginPx);
                continue;
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tab = inflater.inflate(R.layout.drawer_list_item, null);
            final ImageView navCatImage = (ImageView) tab.findViewById(R.id.category_icon);
            TextView listText = (TextView) tab.findViewById(R.id.title);
            TextView counterText = (TextView) tab.findViewById(R.id.counter);
            String icon = navDrawerItems.get(i).getImgUrl();
            // Items with a positive icon id that are not categories load their drawable. All other
            // items show the icon view only when the id is positive, and their text size is set to
            // 16sp.
            if (navDrawerItems.get(i).getIcon() > 0 && !navDrawerItems.get(i).getIsCategory()) {


                if (navDrawerItems.get(i).getIcon() > 0) {
                    loadDrawableIntoView(navCatImage, navDrawerItems.get(i).getIcon());

                } else {
                    if (navDrawerItems.get(i).getIcon() != -999) {
                        listText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                }
                if (navDrawerItems.get(i).getIcon() != -999) {
                }

            } else {

                if (navDrawerItems.get(i).getIcon() > 0) {
                    loadDrawableIntoView(navCatImage, navDrawerItems.get(i).getIcon());
                    navCatImage.setVisibility(View.VISIBLE);
                } else {
                    navCatImage.setVisibility(View.GONE);
                }


                if (navDrawerItems.get(i).getIsMainCategory()) {

                    listText.setText(listText.getText().toString());
                    listText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                } else {

                    listText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                }
            }
            // Setting the title
            listText.setText(navDrawerItems.get(i).getTitle());
            // The counter text shows only when the item reports it as visible.
            if (navDrawerItems.get(i).getCounterVisibility()) {
                counterText.setText(navDrawerItems.get(i).getCount());
                counterText.setVisibility(View.VISIBLE);
            } else {
                // hide the counter view
                counterText.setVisibility(View.GONE);
            }

            // The title tag is the key onClick uses for both categoryMap and findMenuItemByLabel.
            // With duplicate titles, the first matching menu row wins.
            tab.setTag(navDrawerItems.get(i).getTitle());
            tab.setOnClickListener(this);

            tabsContainer.addView(tab);
        }
    }

    /**
     * Handles taps on drawer tabs. Entries with an action return it and their url to the caller as
     * the activity result. Entries with child items replace the tabs with those children, and the
     * rest open their url as a feed. Every tap is logged to both analytics services.
     */
    @Override
    public void onClick(View v) {

        List<String> blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));

        // Every tab tag must match a label in menuItems, because the lookup result is used with no
        // null check.
        HashMap<String, String> findLabelData = findMenuItemByLabel(v.getTag() + "");

        if (findLabelData.get("action") == null) {
            boolean containsKey = categoryMap.containsKey(v.getTag());
            // The condition comes down to "the bucket exists and is not empty". For example, a
            // "Women" tag with two children shows those children; a "Sale" tag with no bucket
            // opens "/sale.json" and closes the drawer.
            if (containsKey && (!containsKey || !categoryMap.get(v.getTag()).isEmpty())) {
                ArrayList<NavDrawerItem> subCategories = categoryMap.get(v.getTag());
                this.populateCategoryItems(tabsContainer, subCategories, v.getTag() + "", menuItems);
            } else {
                ((HomeActivity) this).openFeedView(findLabelData.get("url") + ".json");
                mDrawerLayout.closeDrawers();
            }

        } else {
            // Both the action and the url go back through setResult. onBackPressed closes an open
            // drawer first, and finish ends the activity in either case.
            String action = findLabelData.get("action");

            Intent data = new Intent();
            data.putExtra("action", action);
            data.putExtra("url", findLabelData.get("url"));

            setResult(RESULT_OK, data);
            onBackPressed();
            finish();
        }
        // These events are logged for both branches above.
        GoogleAPIUtil.getInstance().trackEvent(ACTION_BAR, "Drawer Item Click", "" + v.getTag());
        Map<String,String> contentValues = new HashMap<>();
        contentValues.put("First level Category Drawer Item Click", ""+ v.getTag());
        CommonAnalyticsUtil.getInstance().trackEvent("Category Clicks",contentValues);
    }

    /**
     * Clears the container and adds one row per child label, tagged with its title and handled
     * again by onClick. Rows are indented by four times marginPx on the left and half of marginPx
     * above and below: with marginPx 10 the padding is (40, 5, 10, 5), and with 5 the halves round
     * down to 2.
     */
    private void populateCategoryItems(ViewGroup parentView, ArrayList<NavDrawerItem> labels, String selectedLabel, ArrayList<HashMap<String, String>> menuItems2) {
        parentView.removeAllViewsInLayout();
        View tab = null;
        int marginPx = DisplayUtils.dpToPixel(5, getApplicationContext());
        for (int i = 0; i < labels.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tab = inflater.inflate(R.layout.drawer_list_item, null);
            ImageView navCatImage = (ImageView) tab.findViewById(R.id.category_icon);
            TextView listText = (TextView) tab.findViewById(R.id.title);
            TextView counterText = (TextView) tab.findViewById(R.id.counter);
            String icon = labels.get(i).getImgUrl();
            // Non-category items with a positive icon id show no icon and use the default typeface
            // at 16sp. Other items show the icon only when its id is positive.
            if (labels.get(i).getIcon() > 0 && !labels.get(i).getIsCategory()) {

                if (labels.get(i).getIcon() <= 0 && labels.get(i).getIcon() != -999) {
                    listText.setPadding(marginPx, marginPx, marginPx, marginPx);
                }
                listText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (labels.get(i).getIcon() != -999) {
                }
                navCatImage.setVisibility(View.GONE);
                listText.setTypeface(Typeface.DEFAULT);
            } else {
                if (labels.get(i).getIcon() > 0) {
                    loadDrawableIntoView(navCatImage, labels.get(i).getIcon());
                    navCatImage.setVisibility(View.VISIBLE);
                } else {
                    navCatImage.setVisibility(View.GONE);
                }
            if (labels.get(i).getIsMainCategory()) {
                listText.setPadding(marginPx * 4, marginPx / 2, marginPx, marginPx / 2);
                // Main categories run their current text through Html.fromHtml before the title is
                // set.
                listText.setText(Html.fromHtml(listText.getText().toString()));
                listText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                listText.setTypeface(Typeface.DEFAULT);
            } else {
                listText.setPadding(marginPx * 4, marginPx / 2, marginPx, marginPx / 2);

                listText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                listText.setTypeface(Typeface.DEFAULT);
            }

        }
        // Setting the title
        listText.setText(labels.get(i).getTitle());
        if (labels.get(i).getCounterVisibility()) {
            counterText.setText(labels.get(i).getCount());
            counterText.setVisibility(View.VISIBLE);
        } else {
            // hide the counter view
            counterText.setVisibility(View.GONE);
        }

        // The tag lets a tap on a child row go through the same onClick lookup.
        tab.setTag(labels.get(i).getTitle());
        tab.setOnClickListener(this);

        parentView.addView(tab);
    }
}
/**
 * Adds an extra drawer entry to the tabs_in_nav container. A separator line comes first unless the
 * item's position is "1", so getPosition must not return null. Two labels get their own inflated
 * layouts with a click handler; any other non-null label becomes a plain small text with no tag or
 * click handler.
 */
private void addTabItem(NavDrawerItem item, int marginPx) {
    ViewGroup tabsContainer = (ViewGroup) findViewById(R.id.tabs_in_nav);

    String label = item.getTitle();

    // Separator: at least 2 pixels high, with side margins of 25 and vertical margins of 5, filled
    // with a fixed colour.
    if (!item.getPosition().equals("1")) {
        View border = new View(this);
        border.setMinimumHeight(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(25, 5, 25, 5);
        border.setLayoutParams(params);
        border.setBackgroundColor(Color.parseColor("#555555"));
        tabsContainer.addView(border);
    }

    View rewardsTabContents = null;

    // The refer layout is used for that exact label or for position "200", and it shows the item's
    // label text.
    if ("Gift 200 Get 200".equals(label) || item.getPosition().equals("200")) {
        LayoutInflater i = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rewardsTabContents = i.inflate(R.layout.layout_refer_and_earn, null);
        ImageUtil.loadImage((ImageView) rewardsTabContents.findViewById(R.id.refer_a_friend_hamburger), R.drawable.refer_a_friend_hamburger);
        ((TextView) rewardsTabContents.findViewById(R.id.text_in_refer_and_earn)).setText(label);
        rewardsTabContents.setTag(item.getTitle());
        rewardsTabContents.setOnClickListener(this);
        tabsContainer.addView(rewardsTabContents);
    } else if ("Coupons and Offers".equals(label)) {
        LayoutInflater i = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rewardsTabContents = i.inflate(R.layout.layout_discount_offer, null);
        ImageUtil.loadImage((ImageView) rewardsTabContents.findViewById(R.id.offers_hamburger), R.drawable.offers_hamburger);
        rewardsTabContents.setTag(item.getTitle());
        rewardsTabContents.setOnClickListener(this);
        tabsContainer.addView(rewardsTabContents);
    } else {


        if (label != null) {
            TextView tab = new TextView(this);
            tab.setText(label);
            // Plain labels use size 10 in dip units and the same padding pattern as the category
            // rows.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tab.setPadding(marginPx * 4, marginPx, marginPx, marginPx);
            tabsContainer.addView(tab);
        }

    }
}

/**
 * In normal mode, decodes the drawable resource through the instrumented BitmapFactory and sets it
 * only when decoding returns a bitmap. In low-memory mode nothing new is loaded: the view's
 * current bitmap is recycled and cleared instead.
 */
private void loadDrawableIntoView(final ImageView imageView, final int id) {
    if (lowMemoryMode) {
        try {
            Drawable d = imageView.getDrawable();
            if (d != null && d instanceof BitmapDrawable) {

                Bitmap b = ((BitmapDrawable) d).getBitmap();
                // Only a bitmap that is present and not already recycled is recycled, and the view
                // is then cleared so it no longer draws it.
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }

                imageView.setImageBitmap(null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } else {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 100;
            options.outWidth = 100;
            final Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(imageView.getResources(), id, options);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

        } catch (OutOfMemoryError ooe) {
            // The view keeps its previous image, and later calls take the freeing branch.
            lowMemoryMode = true;
        }
    }

}

/**
 * Linear scan of menuItems, which must already be set by a successful menu response. Returns the
 * first row whose label equals the argument, or null when none matches.
 */
private HashMap<String, String> findMenuItemByLabel(String label) {

    for (int i = 0; i < menuItems.size(); i++) {
        if (label.equals(menuItems.get(i).get("label"))) return menuItems.get(i);
    }

    return null;

}

@Override
public void onBackPressed() {
    // An open left drawer is closed first, then an open right drawer; only with both closed does
    // back reach the default handling. With no drawer layout found, back presses do nothing.
    if (mDrawerLayout != null) {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);

        } else if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);

        } else {
            super.onBackPressed();
        }
    }
}

public DrawerLayout getmDrawerLayout() {
    return mDrawerLayout;
}

}
