/*
 * Shows a full-screen dialog with a product's size guide, a picture and a table fetched from the
 * server as JSON. The product comes from NewProductDetailsFragment's getProduct or from the
 * serialized arguments read in onCreateView. onViewCreated wires the close button and calls
 * loadData, which starts the request with this fragment as the callback. onSucess then builds a
 * header row and the body rows. The static hasDataRendered flag, cleared in onDestroy and
 * onDismiss, keeps a later success from adding the rows a second time.
 */
package com.selbedex.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.Product;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.util.CallbackWrapperStack;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class SizeGuideFragment extends SelbedexDialogFragment implements CallbackWrapperStack.CallbackWrapper {
    /**
     * Stays null with the ProductDetailsFragment or no-argument constructor unless arguments
     * supply it; loadData then hides the spinner and sends no request.
     */
    Product product;
    /**
     * Set in loadData before any request is sent, so onSucess can stop the spinner; the failure
     * callbacks still check it for null.
     */
    ProgressLayout progressLayout;
    /**
     * Static, so it is shared by all instances: once any size guide has rendered rows, further
     * replies are ignored until onDestroy or onDismiss clears it.
     */
    private static boolean hasDataRendered = false;

    /**
     * Lets the framework re-create the fragment, in which case product comes only from the
     * arguments.
     */
    public SizeGuideFragment() {
    }

    public SizeGuideFragment(ProductDetailsFragment targetFragment){
        super(targetFragment,R.layout.size_guide,targetFragment.getClickListener());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Loads the size guide of the page's product.
     */
    public SizeGuideFragment(NewProductDetailsFragment targetFragment){
        super(targetFragment,R.layout.size_guide,targetFragment.getClickListener());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        product = targetFragment.getProduct();
    }

    public SizeGuideFragment(Product product) {
        // The product travels as a Serializable under the key product in the arguments bundle,
        // which the fragment keeps across re-creation and onCreateView reads back.
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        Patch patch = EvdezoCrashReporter.getPatch(SizeGuideFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            view = (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        } else {
            view = inflater.inflate(R.layout.size_guide, container, false);
            if (getArguments() != null) {
                // When arguments exist, this replaces any product set by a constructor.
                product = (Product) getArguments().getSerializable("product");
            }
            // requestFeature has to come before the dialog's content is set, and a DialogFragment
            // sets that content only after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is done in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(SizeGuideFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
        } else {
            super.onViewCreated(view, savedInstanceState);

            ImageView imageview = (ImageView) getView().findViewById(R.id.size_guide_close);
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                    if (patch != null) {
                        patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });

            // Called only after the close button is wired, since loadData needs the view to find
            // the spinner.
            loadData();
        }
    }

    @Override
    public void renderData() {
        Patch patch = EvdezoCrashReporter.getPatch(SizeGuideFragment.class, "renderData", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
        }
    }

    public void loadData() {
        Patch patch = EvdezoCrashReporter.getPatch(SizeGuideFragment.class, "loadData", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
        } else {

            if (product != null) {
                // The spinner shows while the request is in flight; the callbacks turn it off.
                progressLayout = (ProgressLayout) getView().findViewById(R.id.progressSpinner);
                progressLayout.setColorSchemeResources(R.color.material_tab_color);
                progressLayout.setRefreshing(true);

                // The permalink goes into the path, so permalink blue-shirt requests
                // /products/blue-shirt/sizing_guide.json, with no headers or body and this
                // fragment as the callback.
                HttpClientHelper.getInstance().request(0, "/products/" + product.getPermalink() + "/sizing_guide.json", null, null, this);
            } else {
                progressLayout = (ProgressLayout) getView().findViewById(R.id.progressSpinner);
                progressLayout.setRefreshing(false);
                // With no product there is nothing to fetch, so the spinner is stopped and taken
                // out of the layout.
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSucess(Request request, String jsonObject, int statusCode, Properties headers) {
        Patch patch = EvdezoCrashReporter.getPatch(SizeGuideFragment.class, "onSucess", Request.class, String.class, int.class, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, jsonObject, statusCode, headers}).toPatchJoinPoint());
        } else {
            View view = getView();
            // Nothing is drawn when the view is gone or the activity is finishing, as happens when
            // the reply arrives after the dialog closed.
            if (getView() != null && getActivity() != null && !getActivity().isFinishing()) {
                Log.d(null, hasDataRendered + "<= hasDataRendered  \n" + "jsonObject =>: " + jsonObject);
                if (jsonObject != null && hasDataRendered == false) {
                    try {
                        AQuery aquery = new AQuery(view);
                        // The reply must hold picture (an image URL), headers (column titles) and
                        // rows (arrays of cell strings); a missing key throws JSONException, and
                        // rendering stops at that point.
                        JSONObject obj = JSONObjectInstrumentation.init(jsonObject);
                        progressLayout.setRefreshing(false);
                        // Memory cache off, file cache on, target width 0 so no down-sampling, and
                        // Float.MAX_VALUE as the ratio, which AQuery treats as keeping the
                        // picture's own aspect ratio.
                        aquery.id(R.id.size_guide_image).image(obj.getString("picture"), false, true, 0, 0, null, -1, Float.MAX_VALUE);

                        TableLayout schedule = (TableLayout) view.findViewById(R.id.size_guide_table);
                        // Shown as soon as the keys parse, even when rows turns out to be empty.
                        schedule.setVisibility(View.VISIBLE);

                        int i;
                        JSONArray rows = obj.getJSONArray("rows");
                        JSONArray header = obj.getJSONArray("headers");
                        if (rows.length() > 0) {
                            // Set only when there is at least one row, so an empty reply leaves
                            // later replies free to render.
                            hasDataRendered = true;
                            Context context = getActivity().getApplicationContext();
                            TableRow trh = new TableRow(context);

                            // Each header becomes a bold cell with its first word on its own line.
                            // For example, "Chest Size (in)" gives "Chest" over "Size (in)",
                            // with the remaining words joined by spaces.
                            for (i = 0; i < header.length(); i++) {
                                context = getActivity().getApplicationContext();
                                TextView tv = new TextView(context);
                                String cw = header.getString(i);
                                if (cw == null) {
                                    cw = "";
                                }
                                String[] cwords = cw.split(" ");
                                String tempStr = cwords[0] + "<br>";

                                if (cwords.length > 1) {
                                    for (int j = 1; j < cwords.length; j++) {

                                        // The space goes only before the third and later words, so
                                        // no space follows the <br>: "Chest Size (in)" builds
                                        // "Chest<br>Size (in)".
                                        tempStr += (j > 1 ? " " : "") + cwords[j];

                                    }
                                }

                                // Html.fromHtml turns the <br> into a line break; any other markup
                                // in a header is interpreted too.
                                tv.setText(Html.fromHtml(tempStr));
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                                tv.setTypeface(null, Typeface.BOLD);
                                tv.setTextColor(Color.BLACK);
                                tv.setTypeface(null, Typeface.BOLD);
                                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                tv.setBackgroundResource(R.drawable.table_cell);
                                trh.addView(tv);
                            }

                            // The header row is added first so it sits above the data rows.
                            schedule.addView(trh);

                            int j;
                            for (i = 0; i < rows.length(); i++) {
                                JSONArray cWords = rows.getJSONArray(i);
                                context = getActivity().getApplicationContext();
                                TableRow trhi = new TableRow(context);

                                // Cells are bounded by the header count, not the row's own length:
                                // with three headers, a row of two cells throws JSONException, and
                                // a row of four shows only three.
                                for (j = 0; j < header.length(); j++) {
                                    context = getActivity().getApplicationContext();
                                    TextView tv = new TextView(context);
                                    tv.setText(cWords.getString(j));
                                    tv.setTextColor(Color.BLACK);
                                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                    tv.setBackgroundResource(R.drawable.table_cell);
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                                    trhi.addView(tv);
                                }

                                schedule.addView(trhi);
                            }


                        }

                    } catch (JSONException e) {

                        // An exception leaves any rows already added on screen, and
                        // hasDataRendered stays set if rows were found.
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void onFailed(Request request, int statusCode) {
        Patch patch = EvdezoCrashReporter.getPatch(SizeGuideFragment.class, "onFailed", Request.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, statusCode}).toPatchJoinPoint());
        } else if (progressLayout != null) {
            progressLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(Request request, String s, String s2, int statusCode) {
        Patch patch = EvdezoCrashReporter.getPatch(SizeGuideFragment.class, "onError", Request.class, String.class, String.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, s, s2, new Integer(statusCode)}).toPatchJoinPoint());
        } else if (progressLayout != null) {
            progressLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        Patch patch = EvdezoCrashReporter.getPatch(SizeGuideFragment.class, "onDestroy", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{}).toPatchJoinPoint());
        } else {
            Log.d("TAG", "onDestroy called");
            super.onDestroy();
            // Cleared so that the next size guide instance can render its table.
            hasDataRendered = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Patch patch = EvdezoCrashReporter.getPatch(SizeGuideFragment.class, "onDismiss", DialogInterface.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod((patch.getClassForPatch())).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{dialog}).toPatchJoinPoint());
        } else {
            Log.d("TAG", "onDismiss called");
            super.onDismiss(dialog);
            // Also cleared here, so closing the dialog lets the next reply render before onDestroy
            // runs.
            hasDataRendered = false;
        }
    }

}
