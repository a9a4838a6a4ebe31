/*
 * Shows one question of a profile quiz as a grid of options and stores the user's picks as
 * "selected" flags in the option maps. The constructor takes the question's property map, whose
 * "profile_property_values" list feeds a QuizGridAdapter. onViewCreated sets each value's flag
 * from selectedOption, then installs the adapter and the item click listener. Each tap runs
 * through optionSelected: selectOption rewrites the flags, redrawOptions(true) refreshes the
 * visible cells from their tags, and redrawOptions(View) animates the tapped cell's marker. The
 * isClicked map, keyed by grid position with "true" or "false" strings, is given to the adapter
 * and updated for visible cells on each redraw.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.t;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.SplashScreen;
import com.evlanix.android.adapter.QuizGridAdapter;
import com.evlanix.android.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class QuizFragment extends SelbedexFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Question data: "is_multiselect" as an Integer, optional "question", "name", and
     * "profile_property_values" as a list of option maps, each with an Integer "id" and
     * "profile_property_id", a non-null "value" and a "circle_value".
     */
    HashMap profileProp;
    int quiz_position;
    int quiz_size;
    /**
     * Stored answer used only for preselection; a negative value preselects nothing.
     */
    int selectedOption;
    private JSONObject styleProfile;
    /**
     * Grid position to "true" or "false" as strings; the map is passed to every QuizGridAdapter
     * built in onViewCreated.
     */
    HashMap<Integer, String> isClicked = new HashMap<Integer, String>();
    /**
     * Set only in the constructor, when "is_multiselect" equals 1; any other value keeps
     * single-select.
     */
    boolean multiSelect = false;
    LayoutInflater inflater;
    private final OvershootInterpolator interpolator = new OvershootInterpolator(1f);
    public static final String SCREEN_NAME = "Quiz Question";

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    public QuizFragment() {
        // Required empty public constructor
    }

    /**
     * "is_multiselect" is unboxed here, so it must be present and an Integer or construction
     * throws.
     */
    public QuizFragment(HashMap profileProp, int quiz_position, int quiz_size, int selectedOption) {
        this.profileProp = profileProp;
        this.quiz_position = quiz_position;
        this.quiz_size = quiz_size;
        this.selectedOption = selectedOption;
        if (((Integer) profileProp.get("is_multiselect")).intValue() == 1)
            this.multiSelect = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("QuizFragment", "onCreateView");
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_quiz, container, false);


        // A non-null state means the system recreated the fragment through the empty constructor,
        // so the question fields are unset. The app restarts at SplashScreen in a cleared task,
        // and returning no view also keeps the framework from calling onViewCreated.
        if (savedInstanceState != null) {
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // Verify your using aminimum target version with this flag
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            getActivity().finish();
            return null;
        }

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Covers a fragment built with the empty constructor without saved state; without this
        // return, the lookups below would dereference a null map.
        if (profileProp == null) {
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // Verify your using aminimum target version with this flag
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            getActivity().finish();
            return;
        }
        Log.w("profile_prop", "" + profileProp);

        TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
        if (!this.multiSelect)
            findViewById(R.id.all_select_text).setVisibility(View.INVISIBLE);

        // Example: with no "question" and a name of "Fit", the title reads "Select your fit".
        if (profileProp.get("question") != null)
            titleLabel.setText(profileProp.get("question") + "");
        else
            titleLabel.setText("Select your " + profileProp.get("name").toString().toLowerCase());

        Log.w("quiz_position", quiz_position + "");
        GridView quiz_rows = (GridView) findViewById(R.id.quiz_rows);

        ArrayList<HashMap> values = (ArrayList<HashMap>) profileProp.get("profile_property_values");
        ArrayList<HashMap> rowProps = new ArrayList<HashMap>();

        getView().findViewById(R.id.scroll_down_button).setVisibility(View.GONE);

        // A fresh adapter over the whole list is set on each pass, so the one left on the grid
        // comes from the last pass, by which point every value has its "selected" flag.
        for (int k = 0; k < values.size(); k++) {
            HashMap quiz = values.get(k);
            // Any value with profile_property_id 10 or 8 switches the grid to two columns;
            // otherwise the layout's column count stands.
            if (((Integer) quiz.get("profile_property_id")).intValue() == 10 || ((Integer) quiz.get("profile_property_id")).intValue() == 8)
                quiz_rows.setNumColumns(2);
            
            String version = "" + AppConfig.getInstance().get("version");
            String name = quiz.get("value").toString().toUpperCase();
            String tips = (String) quiz.get("description");
            Integer circle_value = (Integer) quiz.get("circle_value");
            // Multi-select preselection matches digit substrings, not equality: selectedOption 13
            // marks circle_value 1, 3 and 13. Single-select marks only an equal circle_value. A
            // negative selectedOption preselects nothing, and a null circle_value becomes "null",
            // which never matches.
            boolean selected = selectedOption >= 0 && (multiSelect ? ("" + selectedOption).contains("" + circle_value) : ("" + selectedOption).equals("" + circle_value));
            quiz.put("selected", selected);
            // Keyed by list index, which matches the grid positions that redrawOptions writes.
            isClicked.put(new Integer(k), "" + selected);
            if (tips != null && !tips.equals("null")) {
            }
            QuizGridAdapter adapter = new QuizGridAdapter(getContext(), values, isClicked);
            // Position 4 turns on dynamic image loading and position 3 sets an image ratio of 2;
            // other positions keep the adapter's defaults.
            if (quiz_position == 4)
                adapter.setLoadDynamicImage(true);
            if (quiz_position == 3)
                adapter.setImageRatio(2);
            quiz_rows.setAdapter(adapter);
            // Children of a cell get no focus, so taps reach the grid's item click listener.
            quiz_rows.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
            quiz_rows.setOnItemClickListener(this);
        }
        // false lets this first redraw also set each marker's visibility.
        redrawOptions(false);
    }

    /**
     * Runs the same redraw as the end of onViewCreated, marker visibility included.
     */
    public void scrollDown() {
        redrawOptions(false);
    }

    /**
     * Walks only the grid's current children, so the isClicked key is getFirstVisiblePosition()
     * plus the child index: with position 6 first on screen, child 2 writes key 8. Each visible
     * cell's tag must be an option map holding "selected". When isFirst is true, marker visibility
     * is left to the caller.
     */
    public void redrawOptions(boolean isFirst) {
        ViewGroup quiz_rows = (ViewGroup) getView().findViewById(R.id.quiz_rows);
        int childCount = quiz_rows.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childContainer = quiz_rows.getChildAt(i);
            View child = childContainer.findViewById(R.id.quiz_cell1);

            com.androidquery.a_2 aq = new com.androidquery.a_2(child);
            if (child.getVisibility() == View.VISIBLE) {
                HashMap prop = (HashMap) child.getTag();
                boolean selected = Boolean.valueOf(prop.get("selected").toString()).booleanValue();
                // The config version is appended as a query, so a version change gives a new image
                // URL.
                String image = prop.get("image") + "?version=" + AppConfig.getInstance().get("version");
                String selImage = prop.get("sel_image") + "?version=" + AppConfig.getInstance().get("version");
                ((com.androidquery.a_2) aq.b(R.id.item_image)).a(image);
                isClicked.put(((GridView) quiz_rows).getFirstVisiblePosition() + i, "" + selected);
                if (!isFirst)
                    ((com.androidquery.a_2) aq.b(R.id.quiz_selected)).e(selected ? View.VISIBLE : View.INVISIBLE);
            }
            // In single-select, each outer pass hides the marker of every visible cell, so this
            // method leaves no marker shown; after a tap, redrawOptions(View) shows the chosen one
            // again.
            if (!isMultiSelect()) {
                for (int j = 0; j < childCount; j++) {
                    childContainer = quiz_rows.getChildAt(j);
                    child = childContainer.findViewById(R.id.quiz_cell1);
                    child.findViewById(R.id.quiz_selected).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Reads the flag after selectOption has set it. A newly selected marker gets the t chains with
     * .1f at once and is made visible, then 1.2f at 100 ms and 1f at 400 ms. A cleared marker gets
     * 1.2f at 100 ms and .1f at 400 ms, and is hidden at 600 ms. Each Handler posts to the calling
     * thread's looper, which for clicks is the main thread.
     */
    public void redrawOptions(final View v) {
        if (Boolean.parseBoolean(((HashMap) v.getTag()).get("selected").toString())) {
            t.l(v.findViewById(R.id.quiz_selected)).c(.1f).d().c();
            t.l(v.findViewById(R.id.quiz_selected)).d(.1f).d().c();
            v.findViewById(R.id.quiz_selected).setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    t.l(v.findViewById(R.id.quiz_selected)).c(1.2f).d().a(300).a(interpolator).c();
                    t.l(v.findViewById(R.id.quiz_selected)).d(1.2f).d().a(300).a(interpolator).c();
                }
            }, 100);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    t.l(v.findViewById(R.id.quiz_selected)).c(1f).d().a(300).a(interpolator).c();
                    t.l(v.findViewById(R.id.quiz_selected)).d(1f).d().a(300).a(interpolator).c();
                }
            }, 400);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    t.l(v.findViewById(R.id.quiz_selected)).c(1.2f).d().a(300).a(interpolator).c();
                    t.l(v.findViewById(R.id.quiz_selected)).d(1.2f).d().a(300).a(interpolator).c();
                }
            }, 100);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    t.l(v.findViewById(R.id.quiz_selected)).c(0.1f).d().a(300).a(interpolator).c();
                    t.l(v.findViewById(R.id.quiz_selected)).d(0.1f).d().a(300).a(interpolator).c();
                }
            }, 400);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    v.findViewById(R.id.quiz_selected).setVisibility(View.INVISIBLE);
                }
            }, 600);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("QuizFragment", "onStart");
    }

    /**
     * getView() is null before onCreateView returns a view and after the view is destroyed, so
     * callers must run in between.
     */
    private View findViewById(int id) {
        return getView().findViewById(id);
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public HashMap getProfileProp() {
        return profileProp;
    }

    /**
     * Multi-select flips only the tapped option's flag. Single-select walks the question's value
     * list and sets "selected" true on each value whose Integer "id" equals the tapped one, false
     * elsewhere. A missing flag on the tag counts as false.
     */
    public void selectOption(View option) {
        HashMap prop = (HashMap) option.getTag();
        Integer optId = (Integer) prop.get("id");
        boolean selected = prop.get("selected") != null ? Boolean.valueOf(prop.get("selected").toString()).booleanValue() : false;
        if (multiSelect) {
            prop.put("selected", selected ? false : true);
        } else {
            ArrayList<HashMap> values = (ArrayList<HashMap>) profileProp.get("profile_property_values");
            for (int i = 0; i < values.size(); i++) {
                HashMap quiz = values.get(i);
                quiz.put("selected", ((Integer) quiz.get("id")).equals(optId));
            }
        }
        ImageView imgView = (ImageView) option.findViewById(R.id.item_image);
        // The image tag flips between "0" and "1"; any other tag is left as it is.
        if (imgView.getTag().equals("0")) {
            imgView.setTag("1");
        } else if (imgView.getTag().equals("1")) {
            imgView.setTag("0");
        }

    }

    /**
     * The model changes first; then visible cells redraw from their tags without touching markers;
     * then the tapped marker animates from its new flag.
     */
    public void optionSelected(View option) {
        selectOption(option);
        redrawOptions(true);
        redrawOptions(option);
        if (!isMultiSelect()) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only quiz_cell1 clicks are handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.quiz_cell1:
                optionSelected(v);
                Log.w("quiz is selected", "yes");
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid taps take the same path as direct cell clicks.
        optionSelected(view);
    }
}
