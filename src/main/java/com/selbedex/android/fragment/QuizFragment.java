/*
 * Shows one style-quiz question, building one tappable row per answer option and marking which
 * options are selected. The question is a map whose "profile_property_values" list holds option
 * maps. Each option map becomes its cell's tag, so onViewCreated, redrawOptions and selectOption
 * all read and write the same "selected" flags inside questionData. onViewCreated seeds those
 * flags from the stored circle value. A tap goes through onClick to optionSelected, which updates
 * the flags, redraws the check overlays and, for single-select questions, asks the hosting
 * QuizActivity to move on. A fragment without question data sends the user back to the splash
 * screen.
 */
package com.selbedex.android.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import com.selbedex.android.QuizActivity;
import com.selbedex.android.R;
import com.selbedex.android.SplashScreen;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.QuizScrollView;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.HashMap;

@EvdezoInclude
public class QuizFragment extends SelbedexFragment implements View.OnClickListener {
    public static final String SCREEN_NAME = "Quiz Question";
    boolean multiSelect;
    /**
     * The keys read are "is_multiselect", "question", "name" and "profile_property_values".
     */
    HashMap questionData;
    LayoutInflater inflater;
    int position;
    int lastPosition;
    /**
     * The answer stored for this question; a negative value means nothing is selected yet.
     */
    int selectedCircleValue;
    /**
     * Together with initialPosition, this is used only to number the header.
     */
    int firstPosition;
    int initialPosition;

    /**
     * questionData must hold an Integer under "is_multiselect", because a missing value fails when
     * it is unboxed for the comparison. multiSelect stays false unless that value is 1.
     */
    public QuizFragment(HashMap questionData, int position, int lastPosition, int circleValue, int firstPosition, int initialPosition) {
        this.questionData = questionData;
        this.position = position;
        this.lastPosition = lastPosition;
        this.selectedCircleValue = circleValue;
        if(((Integer) questionData.get("is_multiselect")) == 1){
            multiSelect = true;
        }
        this.firstPosition = firstPosition;
        this.initialPosition = initialPosition;
    }

    /**
     * One question of a quiz that starts at question 1, so the header reads "quiz_position of
     * quiz_size". selectedOption is the stored circle value, or -1 for none.
     */
    public QuizFragment(HashMap profileProp, int quiz_position, int quiz_size, int selectedOption) {
        this(profileProp, quiz_position, quiz_size, selectedOption, 1, 1);
    }

    /**
     * Leaves questionData null, which onViewCreated treats as a reason to restart from the splash
     * screen. The framework needs a no-argument constructor to re-create a fragment.
     */
    public QuizFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        // A restored fragment has lost its question data, so restart from the splash screen
        if (savedInstanceState != null) {
            Intent i = new Intent(getActivity(), SplashScreen.class);
            // FLAG_ACTIVITY_CLEAR_TASK is only available from Honeycomb on. Together with NEW_TASK
            // it starts the splash screen as a fresh task with the old screens cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            startActivity(i);
            getActivity().finish();
            // Returning no view means the option setup in onViewCreated never runs for a restored
            // fragment.
            return null;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("QuizFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // This is reached by fragments built with the no-argument constructor. After finish()
        // nothing else is set up.
        if(questionData == null){
            Intent i = new Intent(getActivity(), SplashScreen.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            startActivity(i);
            getActivity().finish();
        }else{
            // INVISIBLE rather than GONE keeps the space of the "select all" text, so the layout
            // does not shift between question types.
            if(!multiSelect){
                this.findChildView(R.id.all_select_text).setVisibility(View.INVISIBLE);
            }

            // After the icons, the header numbers the question. With firstPosition 3, lastPosition
            // 7 and initialPosition 3, position 5 reads "STYLE QUIZ: 3 of 5". When position is not
            // past initialPosition, the raw position is shown. With the four-argument constructor
            // both offsets are 1, so position 4 of 6 reads "4 of 6".
            ImageUtil.loadImage((ImageView) findChildView(R.id.previous_quiz_button), R.drawable.backward_icon);
            ImageUtil.loadImage((ImageView) findChildView(R.id.next_quiz_button), R.drawable.forward_icon);
            ImageUtil.loadImage((ImageView) findChildView(R.id.close_style_quiz), R.drawable.close_delete);
            ImageUtil.loadImage((ImageView) findChildView(R.id.previous_quiz_button1), R.drawable.backward_icon);

            ((TextView) findChildView(R.id.quiz_header)).setText("STYLE QUIZ: " + (initialPosition < position ? (position -firstPosition + 1) : (position)) + " of " + (lastPosition -firstPosition+ 1));

            TextView titleLabel = (TextView) findChildView(R.id.titleLabel);
            // Without a "question" text, the title falls back to the lowercased "name", so
            // "Colour" gives "Select your colour". In that case "name" must be present.
            if(questionData.get("question") != null){
                titleLabel.setText("" + questionData.get("question"));
            } else {
                titleLabel.setText("Select your " + questionData.get("name").toString().toLowerCase());
            }
            QuizScrollView quizScrollView = (QuizScrollView) getView().findViewById(R.id.scroll_view);
            quizScrollView.setQuizContainer(getView().findViewById(R.id.scroll_view_container));

            Log.w("quiz_position", "" + position);
            // The first question hides the back arrow. The last question swaps the next arrow for
            // the complete button and shows the second back arrow.
            if(this.position == 1){
                getView().findViewById(R.id.previous_quiz_button).setVisibility(View.GONE);
            }else{
                getView().findViewById(R.id.previous_quiz_button).setVisibility(View.VISIBLE);
            }

            if(this.position == this.lastPosition){
                getView().findViewById(R.id.next_quiz_button).setVisibility(View.GONE);
                getView().findViewById(R.id.complete_quiz_button).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.previous_quiz_button1).setVisibility(View.VISIBLE);
            }

            ViewGroup quiz_rows = ((ViewGroup) findChildView(R.id.quiz_rows));
            // The rows are rebuilt from scratch each time the view is created, so options are not
            // added twice.
            quiz_rows.removeAllViews();


            ArrayList<HashMap> profile_property_values = (ArrayList<HashMap>) questionData.get("profile_property_values");

            getView().findViewById(R.id.scroll_down_button).setVisibility(View.GONE);

            // Each option gets its own row. The selection flag and the version-suffixed image link
            // are worked out before the row is inflated.
            for (int i = 0; i < profile_property_values.size(); i++) {
                HashMap profile_property_value = profile_property_values.get(i);
                // The configured "version" value becomes the "?version=" query on image links.
                String gender = "" + AppConfig.getInstance().get("version");

                String name = profile_property_value.get("value").toString().toUpperCase();
                String newImage = (String) profile_property_value.get("description");

                Integer circle_value = (Integer) profile_property_value.get("circle_value");
                // A multi-select answer is a substring test on the decimal digits. For example,
                // selectedCircleValue 23 marks options with circle_value 2, 3 or 23. A single-select
                // answer marks only the option whose circle_value is equal. A negative value
                // selects nothing.
                profile_property_value.put("selected", selectedCircleValue >= 0 && (multiSelect ? ("" + selectedCircleValue).contains("" + circle_value) : ("" + selectedCircleValue).equals("" + circle_value)));

                if(newImage != null && !newImage.equals("null")){
                    newImage = newImage + "?version=" + gender;
                }

                // Every row comes from the same layout, so every cell carries the id quiz_cell1.
                // onClick and redrawOptions rely on that id.
                View row = inflater.inflate(R.layout.partial_quiz_grid_row, quiz_rows, false);
                quiz_rows.addView(row);

                    View cell = row.findViewById(R.id.quiz_cell1);
                    AQuery cellAQuery = new AQuery(cell);
                    // The tag is the very map stored in questionData, not a copy. A flag changed
                    // through the list in selectOption therefore shows up when redrawOptions reads
                    // the tag.
                    cell.setTag(profile_property_value);
                    cell.setOnClickListener(this);
                    cellAQuery.visible();
            }

            // The check overlays are drawn once, after all "selected" flags have been seeded.
            redrawOptions();
        }
    }

    /**
     * Scrolls the options to the bottom and hides the scroll-down button, which onViewCreated also
     * hides initially.
     */
    public void scrollDown(){
        ((ScrollView) getView().findViewById(R.id.scroll_view)).fullScroll(View.FOCUS_DOWN);
        getView().findViewById(R.id.scroll_down_button).setVisibility(View.GONE);
    }

    /**
     * Walks the rows already built and, for each visible cell, loads the option's "new_image" with
     * the version query and shows the check overlay when its "selected" flag is true. It can run
     * only after onViewCreated, which creates the rows and sets every flag.
     */
    public void redrawOptions(){
        ViewGroup quizRow = (ViewGroup) getView().findViewById(R.id.quiz_rows);
        int rowsCount = quizRow.getChildCount();

        for(int i=0; i< rowsCount; i++) {
            View row = quizRow.getChildAt(i);
            View cell = row.findViewById(R.id.quiz_cell1);
            if(cell.getVisibility() == View.VISIBLE){

                HashMap profile_property_value = (HashMap) cell.getTag();
                // The flag is read through toString(), so an option without "selected" would fail
                // here. onViewCreated sets the flag for every option.
                Boolean selected = Boolean.valueOf(profile_property_value.get("selected").toString());

                String image_url = profile_property_value.get("new_image") + "?version=" + AppConfig.getInstance().get("version");
                String selected_image = profile_property_value.get("sel_image") + "?version=" + AppConfig.getInstance().get("version");

                Picasso.with(getActivity()).load(image_url).into((ImageView) cell.findViewById(R.id.item_image));
                cell.findViewById(R.id.quiz_selected).setVisibility(selected ? View.VISIBLE: View.INVISIBLE);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("QuizFragment", "onStart");
    }

    private View findChildView(int id) {
        return getView().findViewById(id);
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public HashMap getProfileProp() {
        return questionData;
    }

    /**
     * A multi-select tap toggles only the tapped option. A single-select tap sets "selected" on
     * every option by comparing ids, so tapping the option with id 12 clears all others and marks
     * it. Options that share that id would all be marked.
     */
    public void selectOption(View cell) {
        HashMap profile_property_value = (HashMap) cell.getTag();
        Integer id = (Integer) profile_property_value.get("id");
        boolean oldValue = false;
        if(profile_property_value.get("selected") != null){
            oldValue = Boolean.valueOf(profile_property_value.get("selected").toString());
        }
        if(multiSelect){

            profile_property_value.put("selected", !oldValue);
        }else{
            ArrayList<HashMap> profile_property_values = (ArrayList<HashMap>) questionData.get("profile_property_values");
            for(int i = 0; i < profile_property_values.size(); i ++){
                HashMap option = (HashMap) profile_property_values.get(i);
                option.put("selected", ((Integer) option.get("id")).equals(id));
            }
        }

    }

    public void optionSelected(View cell){
        selectOption(cell);
        redrawOptions();
        // A single-select answer moves on as soon as it is tapped, so the hosting activity must be
        // a QuizActivity or the cast fails. Multi-select questions wait for the navigation
        // buttons.
        if(!isMultiSelect()){
            ((QuizActivity) getActivity()).moveToQuestion(2, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only option cells are handled. Other clicks fall through without effect.
        switch (v.getId()) {

            case R.id.quiz_cell1:
                optionSelected(v);
                Log.w("quiz is selected", "yes");
                break;
            default:
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }
}
