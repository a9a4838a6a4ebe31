/*
 * Reads an optional "url" argument in onCreate, shows a spinner once the view exists, and then
 * requests that url with this fragment as the callback. onSucess parses the reply. Its "banner"
 * array becomes two parallel arrays of image and link urls for BannerPagerAdapter, whose pages
 * open the matching link when tapped. Each entry of "offers" becomes a SalesOffers view appended
 * to the vertical container. The spinner is switched off after parsing, whether parsing finished
 * or threw.
 */
package com.selbedex.android.sale;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;
import com.selbedex.android.view.CircleIndicator;
import com.selbedex.android.view.SalesOffers;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a sale page as JSON from url, then fills a banner pager and a vertical list of offers.
 * Each method first asks EvdezoCrashReporter for a patch. When one exists, the patch runs in place
 * of everything below it in that method.
 */
@EvdezoInclude
public class SalePageFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {
    AQuery query;
    /**
     * The progressLayout, salesContainer and bannerPager fields are set in onViewCreated from
     * layout ids; onSucess looks the same ids up again from the fragment's view.
     */
    ProgressLayout progressLayout;
    LinearLayout salesContainer;
    ViewPager bannerPager;

    /**
     * Relative address passed to HttpClientHelper in startAppIndexing; onCreate replaces it when
     * arguments exist.
     */
    String url = "big-sale.json";

    private CircleIndicator bannerIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lookup key is the class, the method name and the parameter types. The builder passes
        // this fragment as the target and the arguments in declaration order.
        Patch patch = EvdezoCrashReporter.getPatch(SalePageFragment.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With arguments present but no "url" key, getString returns its default, so url stays
            // "big-sale.json".
            url = getArguments().getString("url", "big-sale.json");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(SalePageFragment.class, "onCreateView", LayoutInflater.class,
                ViewGroup.class, Bundle.class);
        if (patch != null) {
            // The patch result is cast to View and becomes the fragment's view in place of the
            // inflated layout.
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_sale_page,
            container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(SalePageFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        // getView() here returns the view just produced by onCreateView, so AQuery wraps the same
        // hierarchy as view.
        query=new AQuery(getView());
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressSpinner);
        progressLayout.setColorSchemeResources(R.color.material_tab_color);
        // The spinner is shown before the request starts; only the onSucess path turns it off.
        progressLayout.setRefreshing(true);
        salesContainer = (LinearLayout)view.findViewById(R.id.ll_sales);
        bannerPager = (ViewPager) view.findViewById(R.id.pager_banner);
        bannerIndicator = (CircleIndicator) view.findViewById(R.id.banner_pager_indicator);

        // The request starts only after the view exists, and onSucess returns early if the view is
        // gone by the time the reply arrives.
        startAppIndexing();
    }
    private void startAppIndexing() {
        // Looked up under "a" with no parameter types rather than under the method's own name, so
        // a patch for this method must be registered as "a".
        Patch patch = EvdezoCrashReporter.getPatch(SalePageFragment.class, "a", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0])
                    .toPatchJoinPoint());
            return;
        }
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        // Sends url with a JSON content type header and a null fourth argument, passing this
        // fragment as the CallbackWrapper whose onSucess, onError and onFailed receive the
        // outcome.
        HttpClientHelper.getInstance().request(0,url, headers, null, this);
    }
    @Override
    public void onFailed(Request request, int statusCode) {
        // Without a patch this method does nothing; the primitive statusCode is boxed to Integer
        // because arguments travel in an Object array.
        Patch patch = EvdezoCrashReporter.getPatch(SalePageFragment.class, "onFailed", Request.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, new Integer(statusCode)}).toPatchJoinPoint());
        }
    }

    @Override
    public void onError(Request request, String response, String errorMessage, int statusCode) {
        // Same shape as onFailed: it only forwards to a patch and otherwise does nothing.
        Patch patch = EvdezoCrashReporter.getPatch(SalePageFragment.class, "onError", Request.class, String.class,
                String.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, response, errorMessage, new Integer(statusCode)})
                    .toPatchJoinPoint());
        }
    }

    @Override
    public void onSucess(Request request, String response, int statusCode, Properties headers) {
        Patch patch = EvdezoCrashReporter.getPatch(SalePageFragment.class, "onSucess", Request.class, String.class,
                int.class, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, response, new Integer(statusCode), headers})
                    .toPatchJoinPoint());
            return;
        }
        // Every view lookup below goes through this one reference to the current root view.
        final View view = SalePageFragment.this.getView();

        // The reply can arrive after the view is destroyed or while the activity is finishing;
        // touching views then would fail, so the method returns without changes.
        if(view == null || getActivity() == null || getActivity().isFinishing())
            return;

        try{
            // A null response skips parsing, but the spinner is still turned off.
            if (response != null) {
                int delay=0;
                JSONObject json=JSONObjectInstrumentation.init(response);
                // optJSONArray returns null when "banner" is missing or is not an array; length()
                // then throws NullPointerException, the catch handles it, and neither banners nor
                // offers are added.
                JSONArray sales_header_images = json.optJSONArray("banner");
                String[] img_res = new String[sales_header_images.length()];
                String[] urls = new String[sales_header_images.length()];
                // Both arrays are filled at the same index, so page i links to urls[i]. getString
                // throws JSONException for a missing key, which also lands in the catch. Only the
                // image url is trimmed.
                for (int i = 0; i < sales_header_images.length(); i++) {
                    JSONObject obj = sales_header_images.getJSONObject(i);
                    img_res[i] = obj.getString("app_image").trim();
                    urls[i] = obj.getString("app_url");
                }
                BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getContext(), img_res, urls);
                ViewPager bannerPager = (ViewPager) view.findViewById(R.id.pager_banner);
                bannerPager.setAdapter(bannerPagerAdapter);
                CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.banner_pager_indicator);
                // With one banner the indicator is hidden; with three it is bound to the pager and
                // tracks its page.
                if(img_res.length > 1) {
                    circleIndicator.setViewPager(bannerPager);
                } else {
                    circleIndicator.setVisibility(View.GONE);
                }
                // The same null rule holds for "offers": a missing array throws in the loop
                // condition, and the banners already set stay visible.
                JSONArray sales_offers = json.optJSONArray("offers");
                for(int i=0;i<sales_offers.length();i++){
                    JSONObject obj = sales_offers.getJSONObject(i);
                    // getString throws when an offer has no "title", which ends the loop; offers
                    // added before that entry remain in the container.
                    obj.getString("title");
                    SalesOffers salesOffers = new SalesOffers(getContext(),obj);
                    ((LinearLayout)view.findViewById(R.id.ll_sales)).addView(salesOffers);
                    delay+=100;
                }
            }
            ((ProgressLayout)view.findViewById(R.id.progressSpinner)).setRefreshing(false);
        }catch(Exception e){
            // Any parse or view error ends here. Views already added remain, and the spinner is
            // turned off.
            e.printStackTrace();
            ((ProgressLayout)view.findViewById(R.id.progressSpinner)).setRefreshing(false);
        }
    }
    /**
     * Pages are built from imageUrls, and linkUrls is read at the same positions, so linkUrls must
     * be at least as long as imageUrls.
     */
    @EvdezoInclude
    private static class BannerPagerAdapter extends PagerAdapter {

        private Context context;
        private String[] imageUrls;
        private String[] linkUrls;

        // Patchable accessors used by the banner click listener.
        static String[] getLinkUrls(BannerPagerAdapter adapter) {
            // Static, so the builder targets the class and passes the adapter as the only
            // argument; the patch is registered under "a".
            Patch patch = EvdezoCrashReporter.getPatch(BannerPagerAdapter.class, "a", BannerPagerAdapter.class);
            if (patch != null) {
                return (String[]) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                        .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                        .setTarget(BannerPagerAdapter.class).setArguments(new Object[]{adapter})
                        .toPatchJoinPoint());
            }
            return adapter.linkUrls;
        }

        static Context getContext(BannerPagerAdapter adapter) {
            // Registered under "b", with the same static target and argument layout as
            // getLinkUrls.
            Patch patch = EvdezoCrashReporter.getPatch(BannerPagerAdapter.class, "b", BannerPagerAdapter.class);
            if (patch != null) {
                return (Context) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                        .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                        .setTarget(BannerPagerAdapter.class).setArguments(new Object[]{adapter})
                        .toPatchJoinPoint());
            }
            return adapter.context;
        }

        public BannerPagerAdapter(Context context, String[] imageUrls, String[] linkUrls) {
            // The arrays are stored as given, not copied.
            this.imageUrls = imageUrls;
            this.linkUrls = linkUrls;
            this.context = context;
        }

        @Override
        public int getCount() {
            Patch patch = EvdezoCrashReporter.getPatch(BannerPagerAdapter.class, "getCount", null);
            if (patch != null) {
                return Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                        .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                        .setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()));
            }
            // The page count follows imageUrls only.
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Patch patch = EvdezoCrashReporter.getPatch(BannerPagerAdapter.class, "isViewFromObject", View.class,
                    Object.class);
            if (patch != null) {
                return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                        .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                        .setTarget(this).setArguments(new Object[]{view, object}).toPatchJoinPoint()));
            }
            // instantiateItem returns the page view itself as its key, so an identity check pairs
            // each page with its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Patch patch = EvdezoCrashReporter.getPatch(BannerPagerAdapter.class, "instantiateItem", ViewGroup.class,
                    int.class);
            if (patch != null) {
                return patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                        .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                        .setTarget(this).setArguments(new Object[]{container, new Integer(position)})
                        .toPatchJoinPoint());
            }
            // The cast below requires the root of sales_banner to be an ImageView. Inflating with
            // attachToRoot false and then calling addView is how ViewPager expects a page to be
            // added.
            View view = LayoutInflater.from(context).inflate(R.layout.sales_banner, container, false);
            ImageUtil.loadImagewithCenterCrop((ImageView) view, imageUrls[position]);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getClass() here is the anonymous listener class, so this patch is looked up
                    // under that class, not BannerPagerAdapter.
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
                        return;
                    }
                    // position is the final value captured when the page was built. The context
                    // must be a HomeActivity, or the cast throws ClassCastException.
                    UrlUtil.openUrl(BannerPagerAdapter.getLinkUrls(BannerPagerAdapter.this)[position],
                            (HomeActivity) BannerPagerAdapter.getContext(BannerPagerAdapter.this));
                }
            });
            return view;

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the view that instantiateItem added; container is the ViewPager itself.
            Patch patch = EvdezoCrashReporter.getPatch(BannerPagerAdapter.class, "destroyItem", View.class,
                    int.class, Object.class);
            if (patch != null) {
                patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                        .setMethod(patch.getMethodForPatch()).setTarget(this)
                        .setArguments(new Object[]{container, new Integer(position), object}).toPatchJoinPoint());
                return;
            }
            ((ViewPager) container).removeView((View) object);
        }
    }

}
