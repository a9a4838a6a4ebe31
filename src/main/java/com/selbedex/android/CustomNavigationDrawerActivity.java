/*
 * Builds a slide-in category menu from three serialized intent extras: the rows to draw, a map
 * from row title to sub-items, and menu entries matched by label. initNavDrawer turns each item
 * into a row in tabsContainer, tagged with its title. onClick looks that tag up in menuItems. It
 * then either shows a second-level fragment built from categoryMap, or hands an action and url
 * back to the caller and closes. Tapping the outside view, or touching to the right of the scroll
 * view, also closes the menu through onBackPressed, which plays the slide-out animation.
 */
package com.selbedex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.selbedex.android.fragment.ActionBarSecondLevelSupportFragment;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.slidingmenu.NavDrawerItem;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen category menu built from lists passed in the launching intent. The chosen item goes
 * back to the caller through setResult. Every method first asks Evdezo for a patch, and a patch,
 * when found, replaces the body.
 */
@EvdezoInclude
public class CustomNavigationDrawerActivity extends SelbedexActivity implements View.OnClickListener{

    /**
     * Rows to draw, in list order; read once from the intent in onCreate.
     */
    ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Keyed by row title; a non-empty list under a clicked title opens a second level instead of
     * returning a result.
     */
    HashMap<String, ArrayList<NavDrawerItem>> categoryMap;
    /**
     * Each map is matched by its "label" and may also carry "action" and "url", which onClick
     * passes back to the caller.
     */
    ArrayList<HashMap<String,String>> menuItems;
    /**
     * Every row, separator and header text is appended here; it must be assigned before
     * initNavDrawer runs.
     */
    ViewGroup tabsContainer;
    /**
     * Only ever set to true, after a decode runs out of memory. From then on, loadIcon
     * clears bitmaps instead of decoding new ones.
     */
    boolean lowMemoryMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A Evdezo patch, when one is available, runs in place of the method body
        Patch patch = EvdezoCrashReporter.getPatch(CustomNavigationDrawerActivity.class, "onCreate", Bundle.class);
        if (patch != null) {
            // The patch gets its own class and method, this activity as target and the original
            // arguments; the return skips the normal body.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState})
                    .toPatchJoinPoint());
            return;
        }
        super.onCreate(savedInstanceState);
        // All three extras must be read before initNavDrawer, which iterates navDrawerItems and
        // reads tabsContainer, so the caller has to supply each of them.
        navDrawerItems = (ArrayList<NavDrawerItem>) getIntent().getSerializableExtra("navDrawerItems");
        categoryMap = (HashMap<String, ArrayList<NavDrawerItem>>) getIntent().getSerializableExtra("categoryMap");
        menuItems = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("menuItems");

        // The layout must be set before the findViewById calls below can find the outside view and
        // the tab container.
        setContentView(R.layout.activity_custom_navigation_drawer); 
        findViewById(R.id.outside).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Inside the anonymous listener, this.getClass() is the listener's own class, so
                // its patch is looked up under that class and the join point targets the listener,
                // not the activity.
                Patch patch = EvdezoCrashReporter.getPatch(this.getClass(), "onClick", View.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    return;
                }
				// A tap on the outside area closes the menu exactly as Back does, with the same
				// animation.
				onBackPressed();
			}
		});
        tabsContainer = (ViewGroup)findViewById(R.id.tabs_in_nav);
        // tabsContainer is assigned on the line above because initNavDrawer appends every row to
        // it.
        initNavDrawer();
        // Opening uses the same animation pair that onBackPressed plays on close.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

	@Override
	public void onStart() {
        Patch patch = EvdezoCrashReporter.getPatch(CustomNavigationDrawerActivity.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
		super.onStart();
    }

	@Override
	public void onClick(View v) {
        // The tag is the item title, so every clickable title must match a label in menuItems.
        // When findMenuItem finds no match it returns null and menu.get fails. Analytics run on every
        // path, after the activity has been told to finish.
        Patch patch = EvdezoCrashReporter.getPatch(CustomNavigationDrawerActivity.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v})
                    .toPatchJoinPoint());
            return;
        }
        Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
        // The tag was set to the item title in initNavDrawer or addExtraItem; the "" + turns a
        // null tag into the string "null". Plain header texts from addExtraItem have no listener
        // and never reach here.
        HashMap<String, String> menu=findMenuItem(""+v.getTag());
        // An entry without an action is a category: it either drills down or returns its url.
        if(menu.get("action")==null){
        	boolean isArray = categoryMap.containsKey(v.getTag());
        	// True only when the tag is a key whose list is non-empty; for example, a title mapped
        	// to an empty list falls to the else branch and returns its url.
        	if(isArray && (!isArray || !categoryMap.get(v.getTag()).isEmpty())){
        		ActionBarSecondLevelSupportFragment fragment = new ActionBarSecondLevelSupportFragment();
        		// The fragment receives the sub-items, the parent title as text, and the full
        		// menuItems list.
        		fragment.setNewNavDrawerItems(categoryMap.get(v.getTag()), ""+v.getTag(), menuItems);
        		Map<String, Integer>animMap = new HashMap<String, Integer>();
        		// These two animations are passed to showFragment under the keys in_animation and
        		// out_animation.
        		animMap.put("in_animation", R.anim.right_to_left_for_second_level);
        		animMap.put("out_animation", R.anim.left_to_right_for_second_level);
				DisplayUtils.showFragment(this, fragment, "Second level navigation", animMap);
        	}else{
        		Intent intent = new Intent();
    	        // Category urls get ".json" appended, so "/c/shoes" is returned as
    	        // "/c/shoes.json"; the action branch below returns its url unchanged.
    	        intent.putExtra("url", menu.get("url")+".json");
    	        // The result must be set before the activity closes, or the caller does not
    	        // receive it.
    	        setResult(Activity.RESULT_OK, intent);
    	        onBackPressed();
    	        this.finish();
        	}
        }else{
        	String action = menu.get("action");
        	Intent intent = new Intent();
	        // The caller receives both the action and its url.
	        intent.putExtra("action", action);
	        intent.putExtra("url",menu.get("url"));
	        setResult(Activity.RESULT_OK, intent);
	        onBackPressed();
	        this.finish();
        	
        }
		// Tracking runs on both branches, including the second-level one where the activity stays
		// open.
		GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Drawer Item Click", ""+v.getTag());
		Map<String , Object> properties = new HashMap<String , Object>();
		// For a label "Shoes", the recorded source is "Category Menu: Shoes".
		CommonAnalyticsUtil
				.getInstance()
				.setSourceofPDP(
						"Category Menu: "
								+ menu.get("label"));
		properties.put("First level",
				menu.get("label"));
        CommonAnalyticsUtil.getInstance().trackEvent("Category Menu", properties);

	}

	/**
	 * Adds one row per item in list order. Extra items go to addExtraItem, the rest
	 * inflate drawer_list_item.
	 */
	public void initNavDrawer(){
        Patch patch = EvdezoCrashReporter.getPatch(CustomNavigationDrawerActivity.class, "initNavDrawer", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }

		// Five dp converted to pixels; addExtraItem uses it as the padding unit for header texts.
		int dpAsPixels = DisplayUtils.dpToPixel(5, this);
		for(int i=0; i<navDrawerItems.size(); i++){
			if(navDrawerItems.get(i).isExtra()){
				addExtraItem(navDrawerItems.get(i), dpAsPixels);
			}else{
				final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent; the row is attached only by addView at the end of the
				// loop.
				final View tab = inflater.inflate(R.layout.drawer_list_item, null);

				ImageView image = (ImageView) tab.findViewById(R.id.category_icon);
				TextView title = (TextView) tab.findViewById(R.id.title);
				TextView counter = (TextView) tab.findViewById(R.id.counter);

				navDrawerItems.get(i).getImgUrl();

				if(navDrawerItems.get(i).getIcon()>0 && !navDrawerItems.get(i).getIsCategory()){
					if(navDrawerItems.get(i).getIcon()>0) {
						loadIcon(image, navDrawerItems.get(i).getIcon());
					}else if(navDrawerItems.get(i).getIcon()!=-999){
						
						title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}
					
					
					if(navDrawerItems.get(i).getIcon()!=-999) {
					}
				}else{
					// On this branch an icon is shown only for a positive resource id; otherwise
					// the image takes no space.
					if(navDrawerItems.get(i).getIcon()>0) {
						loadIcon(image, navDrawerItems.get(i).getIcon());
						image.setVisibility(View.VISIBLE);
					}else{
						image.setVisibility(View.GONE);
					}
					// Both branches set 16sp, so main and sub categories get the same text size.
					if(navDrawerItems.get(i).getIsMainCategory()){
						title.setText(title.getText().toString());
						title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}else{
						title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}
				}
				

				// Setting the title after the branches overwrites any text set inside them.
				title.setText(navDrawerItems.get(i).getTitle());
				if(navDrawerItems.get(i).getCounterVisibility()){
					counter.setText(navDrawerItems.get(i).getCount());
					counter.setVisibility(View.VISIBLE);
				}else{
					counter.setVisibility(View.GONE);
				}
				// The title tag is the key that onClick uses for both findMenuItem and
				// categoryMap.
				tab.setTag(navDrawerItems.get(i).getTitle());
				tab.setOnClickListener(this);
				
				tabsContainer.addView(tab);
			}
		}
	}

	
	/**
	 * Extra items become a separator plus either a referral row, an offers row or a plain header
	 * text, each chosen by title or position.
	 */
	private void addExtraItem(NavDrawerItem item, int dpAsPixels) {
        Patch patch = EvdezoCrashReporter.getPatch(CustomNavigationDrawerActivity.class, "addExtraItem", NavDrawerItem.class,
                int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{item, new Integer(dpAsPixels)}).toPatchJoinPoint());
            return;
        }
		
		String title = item.getTitle();
		// An item at position "1" gets no line above it; every other extra item gets a grey
		// separator first.
		if(!item.getPosition().equals("1")){
			final View separator = new View(this);
			separator.setMinimumHeight(2);
			// The separator gets its height from setMinimumHeight(2); setMargins is in pixels, 25
			// on each side and 5 above and below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			params.setMargins(25, 5, 25, 5);
			separator.setLayoutParams(params);
			separator.setBackgroundColor(Color.parseColor("#555555"));
			tabsContainer.addView(separator);
		}
		// The referral row is chosen by its exact title or by position "200", whichever matches.
		if("Gift 200 Get 200".equals(title) || item.getPosition().equals("200")){
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View tab = inflater.inflate(R.layout.layout_refer_and_earn, null);

			ImageView image = (ImageView) tab.findViewById(R.id.refer_a_friend_hamburger);
			ImageUtil.loadImage(image, R.drawable.refer_a_friend_hamburger);
			TextView textInReferAndEarn = (TextView) tab.findViewById(R.id.text_in_refer_and_earn);
			textInReferAndEarn.setText(title);
			tab.setTag(item.getTitle());
			tab.setOnClickListener(this);
			tabsContainer.addView(tab);

		} else if("Coupons and Offers".equals(title)) {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View tab = inflater.inflate(R.layout.layout_discount_offer, null);

			ImageView image = (ImageView) tab.findViewById(R.id.offers_hamburger);
			ImageUtil.loadImage(image, R.drawable.offers_hamburger);
			tab.setTag(item.getTitle());
			tab.setOnClickListener(this);
			tabsContainer.addView(tab);

		} else if(title != null) {
			TextView text = new TextView(this);
			text.setText(title);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			// With dpAsPixels at 5dp, this gives 20dp of left padding and 5dp on the other sides.
			text.setPadding(dpAsPixels*4, dpAsPixels*1, dpAsPixels*1, dpAsPixels*1);
			tabsContainer.addView(text);
		}
	}
	
	private void loadIcon(ImageView iv, int rid){
        Patch patch = EvdezoCrashReporter.getPatch(CustomNavigationDrawerActivity.class, "loadIcon", ImageView.class,
                int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{iv, new Integer(rid)}).toPatchJoinPoint());
            return;
        }
		
		// After an OutOfMemoryError, release the current bitmap instead of decoding a new one
		if(lowMemoryMode){
	        try {
	        	Drawable img  = iv.getDrawable();
	        	// There is nothing to release unless the view holds a bitmap-backed drawable.
	        	if(img==null || !(img instanceof BitmapDrawable)){
	        		return;
	        	}
	        	Bitmap bmp = ((BitmapDrawable)img).getBitmap();			        	
	        	// The isRecycled check stops a bitmap from being recycled twice.
	        	if(bmp!=null && !bmp.isRecycled()){
	        		bmp.recycle();
	        	}
	        	// Clearing the view keeps it from drawing the bitmap that was just recycled.
	        	iv.setImageBitmap(null);	        	
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
			return;
		}
		
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outHeight = 100;
			options.outWidth = 100;
			// Decodes through the New Relic wrapper, which records the call.
			Bitmap bmp = BitmapFactoryInstrumentation.decodeResource(iv.getResources(), rid, options);
			// A null decode leaves whatever image the view already showed.
			if(bmp!=null){
				iv.setImageBitmap(bmp);     
			}
		}catch(OutOfMemoryError ome){
			// The icon for this call stays unset, and every later call only clears images.
			lowMemoryMode = true;
			return;
		}
	}

	private HashMap<String, String> findMenuItem(String label){
        Patch patch = EvdezoCrashReporter.getPatch(CustomNavigationDrawerActivity.class, "findMenuItem", String.class);
        if (patch != null) {
            // The patch's return value is taken as the matching entry.
            return (HashMap<String, String>) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{label}).toPatchJoinPoint());
        }
        // Linear scan: with duplicate labels the first entry wins, and an unmatched label yields
        // null.
        for(int i=0; i<menuItems.size(); i++){
			if(label.equals(menuItems.get(i).get("label"))){
					return menuItems.get(i);
			}
		}
		return null;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        Patch patch = EvdezoCrashReporter.getPatch(CustomNavigationDrawerActivity.class, "dispatchTouchEvent",
                MotionEvent.class);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{ev}).toPatchJoinPoint()));
        }
        // Close the drawer on touches to the right of the menu
        Rect rect = new Rect();
        // The scroll view's hit rectangle is in its parent's coordinates.
        getWindow().getDecorView().findViewById(R.id.scrollViewNav).getHitRect(rect);
        // For example, with a rectangle 600 pixels wide, a touch at x 700 closes the menu;
        // contains then rules out touches inside the rectangle.
        if((int)ev.getX()>rect.width()){
            if(!rect.contains((int)ev.getX(), (int)ev.getY())){
                onBackPressed();
            }
        }
        // The event is still dispatched normally, even after the menu has started closing.
        return super.dispatchTouchEvent(ev);
	}

	@Override
    public void onBackPressed() {
        Patch patch = EvdezoCrashReporter.getPatch(CustomNavigationDrawerActivity.class, "onBackPressed", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        super.onBackPressed();
        // Called after super so the slide-out animation applies to this activity's exit.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
