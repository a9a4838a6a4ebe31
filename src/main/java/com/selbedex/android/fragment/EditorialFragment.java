/*
 * Fetches the editorial JSON from url after the view exists and lays it out as clickable
 * ImageViews in a 12-column GridLayout. onCreate restores url, paramOne and paramTwo from the
 * arguments. onViewCreated sends the request with this fragment as the callback. onSucess then
 * rebuilds the grid: each digit of "columns" is one row's image count, and banner_info maps a
 * row-and-slot key to a one-entry object from image URL to link. Tapping an image opens its link
 * through UrlUtil in the HomeActivity that hosts the fragment.
 */
package com.selbedex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.UrlUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Builds the editorial as a 12-column GridLayout of images, with one grid row per character of
 * "columns". Each method checks for a Evdezo patch first and skips its body when one runs.
 */
@EvdezoInclude
public class EditorialFragment extends SelbedexFragment implements CallbackWrapperStack.CallbackWrapper {

    /**
     * This stays empty unless the one-argument constructor sets it. It is also saved in the
     * arguments, so a system-recreated fragment keeps it.
     */
    private String url = "";
    private String paramOne;
    private String paramTwo;

    /**
     * The system uses this when it recreates the fragment; url is then restored from the arguments
     * in onCreate.
     */
    public EditorialFragment() {
    }

    @SuppressLint("ValidFragment")
    public EditorialFragment(String mUrl) {
        url = mUrl;
        Bundle args = new Bundle();
        args.putString("url", mUrl);
        setArguments(args);
    }

    /**
     * Stores param1 and param2 but no "url", so a fragment made here keeps url empty unless a
     * patch does otherwise.
     */
    public static EditorialFragment newInstance(String param1, String param2) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFragment.class, "newInstance", String.class, String.class);
        if (patch != null) {
            return (EditorialFragment) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(EditorialFragment.class).setArguments(new Object[]{param1, param2}).toPatchJoinPoint());
        }
        EditorialFragment fragment = new EditorialFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFragment.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
            // A Bundle without "url" falls back to the current field value instead of null.
            url = getArguments().getString("url", url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFragment.class, "onCreateView", LayoutInflater.class, ViewGroup.class, Bundle.class);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{inflater, container, savedInstanceState}).toPatchJoinPoint());
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_editorial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFragment.class, "onViewCreated", View.class, Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view, savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        Properties p = new Properties();
        p.setProperty("Content-Type", "application/json");
        // Passing this fragment as the callback routes the outcome to onSucess, onFailed or
        // onError below.
        HttpClientHelper.getInstance().request(0, url, p, null, this);
    }

    @Override
    public void onError(Request request, String response, String message, int statusCode) {
        // Without a patch an error reply is ignored here.
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFragment.class, "onError", Request.class, String.class, String.class, Integer.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, message, new Integer(statusCode)}).toPatchJoinPoint());
        }
    }

    @Override
    public void onFailed(Request request, int statusCode) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFragment.class, "onFailed", Request.class, Integer.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, new Integer(statusCode)}).toPatchJoinPoint());
            return;
        }
        View view = getView();
        // The toast is skipped once the view or activity is gone or finishing, since the reply may
        // come back late.
        if (view != null && getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(view.getContext(), "Network error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSucess(Request request, String response, int statusCode, Properties headers) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFragment.class, "onSucess", Request.class, String.class, Integer.TYPE, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{request, response, new Integer(statusCode), headers}).toPatchJoinPoint());
        } else if (getView() != null && getActivity() != null && !getActivity().isFinishing()) {
            // Runs only when getView() is non-null, so findViewById below has a view to search.
            // Any exception while building the grid, parse or arithmetic, is caught and logged.
            try {
                final GridLayout gridLayout = (GridLayout) findViewById(R.id.edit_grid);
                // Clearing first makes a repeated reply replace the grid instead of appending to
                // it.
                gridLayout.removeAllViews();
                String ed = JSONObjectInstrumentation.init(response).getString("editorial");
                JSONObject responseObject = JSONObjectInstrumentation.init(ed);
                JSONObject imageLinkURLs = JSONObjectInstrumentation.init(responseObject.getString("banner_info"));
                // The leading space shifts the digits to start at index 1: " 213" splits into ["
                // ", "2", "1", "3"].
                String[] layouts = (" " + responseObject.getString("columns")).split(""); // Java 8+ split("") gives no leading element
                // The space element is counted here. For "213" this gives 4, so the grid gets 4
                // rows while the loop below covers indexes 1 to 3.
                int rowCount = layouts.length;
                int maxColumn = 12;
                gridLayout.setColumnCount(maxColumn);
                gridLayout.setRowCount(rowCount);
                for (int rowIndex = 1; rowIndex < rowCount; rowIndex++) {
                    int imageCount = Integer.parseInt(layouts[rowIndex]);
                    // An UNDEFINED start lets GridLayout put each image in the next free cell.
                    // Each image takes one row.
                    GridLayout.Spec row = GridLayout.spec(GridLayout.UNDEFINED, 1);
                    // All images in a row share this span. With 2 images each spans 6 columns, and
                    // with 3 each spans 4. With 5, integer division gives 2 each, filling 10 of
                    // 12. A digit 0 throws ArithmeticException, caught below.
                    GridLayout.Spec column = GridLayout.spec(GridLayout.UNDEFINED, maxColumn / imageCount);
                    for (int columnIndex = 1; columnIndex <= imageCount; columnIndex++) {
                        // The key is row then slot as text, e.g. "13" for row 1, slot 3.
                        // optJSONObject returns null for a missing key, and keys() on the next
                        // line then throws NullPointerException, caught below.
                        JSONObject imageLinkObject = imageLinkURLs.optJSONObject(new Integer(rowIndex).toString() + new Integer(columnIndex).toString());
                        // The first key is the image URL; its value, read below, is the link.
                        String imageURL = imageLinkObject.keys().next();
                        ImageView image = new ImageView(getContext());
                        ImageUtil.loadImage(image, imageURL.trim());
                        // Final so the click listener can capture it.
                        final String link = imageLinkObject.getString(imageURL);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Inside the anonymous listener, getClass() and this refer to the
                                // listener, not the fragment, so the patch is looked up under the
                                // listener's class.
                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onClick", View.class);
                                if (patch != null) {
                                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                                    return;
                                }
                                // The context must be a HomeActivity, or the cast throws
                                // ClassCastException when the image is tapped.
                                UrlUtil.openUrl(link, (HomeActivity) getContext());
                            }
                        });
                        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 100);
                        image.setLayoutParams(layoutParams);
                        // Each image gets its own GridLayout.LayoutParams built from the row's
                        // shared specs.
                        gridLayout.addView(image, new GridLayout.LayoutParams(row, column));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getView() is null outside the view's lifetime, and this call then throws
     * NullPointerException.
     */
    public View findViewById(int id) {
        Patch patch = EvdezoCrashReporter.getPatch(EditorialFragment.class, "findViewById", Integer.TYPE);
        if (patch != null) {
            return (View) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{new Integer(id)}).toPatchJoinPoint());
        }
        return getView().findViewById(id);
    }
}
