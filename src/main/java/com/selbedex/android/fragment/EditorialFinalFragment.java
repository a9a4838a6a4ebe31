/*
 * Fetches the editorial JSON from url once the view exists and turns it into a RecyclerView list
 * of EditorialItem rows. onCreate restores url from the arguments. onViewCreated sends the request
 * with this fragment as the callback, and onSucess parses the reply. The "editorial" field holds a
 * JSON string. In it, each digit of "columns" gives one row's image count, and "banner_info" maps
 * a row-and-slot key to a one-entry object from image URL to link.
 */
package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.R;
import com.selbedex.android.editorial.EditorialAdapter;
import com.selbedex.android.editorial.EditorialItem;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the editorial as a RecyclerView list, one EditorialItem per row, built from the JSON at
 * url. Every method first asks EvdezoCrashReporter for a patch. When one exists, it runs in place
 * of the body.
 */
@EvdezoInclude
public class EditorialFinalFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {

    /**
     * This stays empty unless the one-argument constructor sets it. That constructor also puts it
     * into the arguments Bundle, and onCreate reads it back, so a recreated fragment keeps its
     * url.
     */
    private String url = "";
    /**
     * Rows built by the latest successful parse. Each onSucess starts a new list and hands it to
     * EditorialAdapter.
     */
    private ArrayList<EditorialItem> items;

    /**
     * The system calls this when it recreates the fragment; url then comes back from the arguments
     * in onCreate.
     */
    public EditorialFinalFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    public EditorialFinalFragment(String mUrl) {
        this.url = mUrl;
        Bundle args = new Bundle();
        args.putString("url", mUrl);
        setArguments(args);
    }

    /**
     * param1 and param2 reach only a patch. The unpatched path returns a fragment with an empty
     * Bundle, so onCreate finds no "url" and url stays empty.
     */
    public static EditorialFinalFragment newInstance(String param1, String param2) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFinalFragment.class, "newInstance", String.class, String.class);
        if (patch != null) {
            // The method is static, so the class object is the join point target instead of an
            // instance.
            return (EditorialFinalFragment) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(EditorialFinalFragment.class).setArguments(new Object[]{param1, param2}).toPatchJoinPoint());
        }
        EditorialFinalFragment fragment = new EditorialFinalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFinalFragment.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The field's current value is the default, so a Bundle without "url" keeps whatever
            // the constructor set.
            url = getArguments().getString("url", url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFinalFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_editorial_final, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFinalFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        Properties p = new Properties();
        p.setProperty("Content-Type", "application/json");
        // This fragment is the callback, so the reply comes back through onSucess, onFailed or
        // onError below. Sending only after the view exists means onSucess normally finds
        // getView() non-null.
        HttpClientHelper.getInstance().request(0, url, p, null, this);
    }

    @Override
    public void onError(Request request, String response, String message, int statusCode) {
        // Only a patch acts on an error reply; without one this method does nothing.
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFinalFragment.class, "onError", Request.class, String.class, String.class, Integer.TYPE);
        if (patch != null) {
            // statusCode is boxed so the argument matches the Integer.TYPE used in the lookup.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, message, new Integer(statusCode)}).toPatchJoinPoint());
        }
    }

    @Override
    public void onFailed(Request request, int statusCode) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFinalFragment.class, "onFailed", Request.class, Integer.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(statusCode)}).toPatchJoinPoint());
            return;
        }
        View view = getView();
        // A reply can arrive after the view is destroyed or the activity is gone or finishing; the
        // toast is skipped in those cases.
        if (view != null && getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(view.getContext(), "Network error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSucess(Request request, String response, int statusCode, Properties headers) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFinalFragment.class, "onSucess", Request.class, String.class, Integer.TYPE, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, new Integer(statusCode), headers}).toPatchJoinPoint());
            return;
        }
        View view = getView();
        // A late reply is dropped without parsing once the view or activity is gone, as in
        // onFailed.
        if (view != null && getActivity() != null && !getActivity().isFinishing()) {
            try {
                // The "editorial" value is itself a JSON string, so it is parsed a second time
                // here.
                String ed = JSONObjectInstrumentation.init(response).getString("editorial");
                JSONObject responseObject = JSONObjectInstrumentation.init(ed);
                // banner_info is also stored as a string and needs its own parse.
                JSONObject imageLinkURLs = JSONObjectInstrumentation.init(responseObject.getString("banner_info"));
                // The leading space puts the first digit at index 1: "213" becomes " 213" and
                // splits into [" ", "2", "1", "3"].
                String[] layouts = (" " + responseObject.getString("columns")).split(""); // Java 8+ split("") gives no leading element
                // Leaves out the space element, so "213" gives 3 rows and the loop runs i = 1 to
                // 3.
                int rowCount = layouts.length - 1;
                items = new ArrayList<EditorialItem>();

                for (int i = 1; i <= rowCount; i++) {

                    // Each digit is one row's image count. A character that is not a digit makes
                    // parseInt throw NumberFormatException, which the JSONException catch below
                    // does not take.
                    int imageCount = Integer.parseInt(layouts[i]);

                    EditorialItem item = new EditorialItem(imageCount);

                    for (int j = 1; j <= imageCount; j++) {
                        // Keys join row and slot numbers as text, so row 2, slot 1 looks up "21".
                        // A missing key throws JSONException and ends the parse.
                        JSONObject bannerInfo = imageLinkURLs.getJSONObject(new Integer(i).toString() + new Integer(j).toString());
                        switch (j) {
                            case 1:
                                // The first key the object yields is the image URL, and its value
                                // is the click link. Only that first entry is read.
                                item.setImage1((String) bannerInfo.keys().next());
                                item.setLink1(bannerInfo.getString((String) bannerInfo.keys().next()));
                                break;
                            case 2:
                                item.setImage2((String) bannerInfo.keys().next());
                                item.setLink2(bannerInfo.getString((String) bannerInfo.keys().next()));
                                break;
                            case 3:
                                item.setImage3((String) bannerInfo.keys().next());
                                item.setLink3(bannerInfo.getString((String) bannerInfo.keys().next()));
                                break;
                            case 4:
                                item.setImage4((String) bannerInfo.keys().next());
                                item.setLink4(bannerInfo.getString((String) bannerInfo.keys().next()));
                                break;
                            // Slots past 4 are still looked up in banner_info but nothing is
                            // stored for them.
                            default:
                                break;
                        }
                    }

                    items.add(item);


                    // The adapter is set again after every row is added. If a later row fails to
                    // parse, the rows added before it stay on screen.
                    RecyclerView ed_recyclerView = (RecyclerView) view.findViewById(R.id.editorial_new);
                    ed_recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    ed_recyclerView.setAdapter(new EditorialAdapter(getContext(), items));

                }

            } catch (JSONException e) {
                // Parse errors are only logged; the user sees no message.
                e.printStackTrace();
            }
        }
    }


    /**
     * getView() is null before onCreateView returns and after the view is destroyed, so calling
     * this then throws NullPointerException.
     */
    public View findViewById(int id) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFinalFragment.class, "findViewById", Integer.TYPE);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(id)}).toPatchJoinPoint());
        }
        return getView().findViewById(id);
    }
}
