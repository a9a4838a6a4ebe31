/*
 * Shows one size step of a multi-question style quiz: it inflates a scrolling layout, fills the
 * header with the question position, loads three banner images and builds one grid of round size
 * buttons for each of the bust, waist and footwear maps given to the constructor. Each button
 * carries its size map as its tag, and a click makes it the only selected size in its group,
 * writing 'selected' and 'backgroundId' values back into those same maps. Because the maps are
 * held by reference, getSizeProperties hands callers the maps with the current selection already
 * recorded.
 */
package com.selbedex.android;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.view.QuizScrollView;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.ArrayList;
import java.util.HashMap;

@EvdezoInclude
public class SizeQuizFragment extends SelbedexFragment implements View.OnClickListener {

    /**
     * Returned by getScreenName as this screen's name.
     */
    public static final String SCREEN_NAME = "Quiz Question";
    /**
     * Each map must hold a 'profile_property_values' list of size maps, each with a 'value' to
     * show and an integer 'id'; onViewCreated and the click handlers add 'backgroundId',
     * 'property' and 'selected' keys to those size maps.
     */
    HashMap bustProperties;
    HashMap waistProperties;
    HashMap footwearProperties;
    /**
     * currentQuestion is shown as is in the header, and lastQuestion - firstQuestion + 1 is shown
     * as the question total.
     */
    int currentQuestion;
    int lastQuestion;
    int quizIndex;
    int firstQuestion;

    public SizeQuizFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This is the only constructor that sets the fields. The empty one leaves the maps null, and
     * onViewCreated then skips their grids.
     */
    @SuppressLint("ValidFragment")
    public SizeQuizFragment(HashMap bustProperties, HashMap waistProperties, HashMap footwearProperties, int currentQuestion, int lastQuestion, int quizIndex, int firstQuestion) {
        this.bustProperties = bustProperties;
        this.waistProperties = waistProperties;
        this.footwearProperties = footwearProperties;
        this.currentQuestion = currentQuestion;
        this.lastQuestion = lastQuestion;
        this.quizIndex = quizIndex;
        this.firstQuestion = firstQuestion;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Returns the maps in bust, waist, footwear order, the same order onViewCreated uses for its
     * grids; an entry is null for a fragment built through the empty constructor.
     */
    public ArrayList<HashMap> getSizeProperties() {
        ArrayList sizeProperties = new ArrayList<>();
        sizeProperties.add(bustProperties);
        sizeProperties.add(waistProperties);
        sizeProperties.add(footwearProperties);
        return sizeProperties;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_size_quiz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("QuizFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        ImageUtil.loadImage((ImageView) getView().findViewById(R.id.previous_quiz_button), R.drawable.backward_icon);
        ImageUtil.loadImage((ImageView) getView().findViewById(R.id.next_quiz_button), R.drawable.forward_icon);
        ImageUtil.loadImage((ImageView) getView().findViewById(R.id.close_style_quiz), R.drawable.close_delete);
        View scrollDownBtn = getView().findViewById(R.id.scroll_down_button);
        scrollDownBtn.setVisibility(View.GONE);
        TextView quizHeader = (TextView) getView().findViewById(R.id.quiz_header);
        // For example, currentQuestion 2, firstQuestion 1 and lastQuestion 5 give "STYLE QUIZ: 2
        // of 5".
        quizHeader.setText("STYLE QUIZ: " + currentQuestion + " of " + (lastQuestion - firstQuestion + 1));
        QuizScrollView scrollView = (QuizScrollView) getView().findViewById(R.id.size_quiz_scroll_view);
        scrollView.setQuizContainer(getView().findViewById(R.id.scroll_view_container));
        // Each image address is read from AppConfig by key, with a built-in address passed
        // alongside as a default.
        String bottomImageUrl = AppConfig.getInstance().get("app_sizequiz_bottom", "http://images1.shop.example/campaigns/bottoms.jpg");
        String topImageUrl = AppConfig.getInstance().get("app_sizequiz_top", "http://images1.shop.example/campaigns/topss.jpg");
        String footImageUrl = AppConfig.getInstance().get("app_sizequiz_foot", "http://images1.shop.example/campaigns/footwearr.jpg");
        // load top image
        Picasso.with(getContext()).load(topImageUrl).into((ImageView) scrollView.findViewById(R.id.bust_size_image));
        Picasso.with(getContext()).load(bottomImageUrl).into((ImageView) scrollView.findViewById(R.id.waist_size_image));
        Picasso.with(getContext()).load(footImageUrl).into((ImageView) scrollView.findViewById(R.id.footwear_size_image));
        // i picks the grid: 0 is bust, 1 is waist, 2 is footwear.
        for (int i = 0; i < 3; i++) {
            GridLayout.LayoutParams cellParams;
            HashMap property;
            int gridId;
            int backgroundId = 0;
            if (i == 0) {
                gridId = R.id.bust_size;
                property = bustProperties;
            } else if (i == 1) {
                gridId = R.id.waist_size;
                property = waistProperties;
            } else {
                property = footwearProperties;
                gridId = R.id.footwear_size;
            }
            // A fragment recreated through the empty constructor has no maps, so its grids stay empty.
            if (property == null)
                continue;
            ArrayList<HashMap> sizeList = (ArrayList<HashMap>) property.get("profile_property_values");
            GridLayout gridView = (GridLayout) getView().findViewById(gridId);
            // Clears the grid so it holds only the buttons built below.
            gridView.removeAllViews();
            Button button;
            int numberOfElements = sizeList.size();
            int row = 0;
            int column = 0;
            int columns = 5;
            // Five buttons go in each row, and the row count is the number of full rows plus one,
            // so 12 sizes give 3 rows with sizes 10 and 11 in the last, while 10 sizes also give 3
            // rows with the last left empty.
            int rows = numberOfElements / columns;
            gridView.setColumnCount(columns);
            gridView.setRowCount(rows + 1);
            for (int index = 0; index < numberOfElements; index++, column++) {
                // column advances with index and wraps to 0 on the next row when it reaches 5, so
                // index 5 lands at row 1, column 0.
                if (column == columns) {
                    column = 0;
                    row++;
                }
                HashMap sizeHash = (HashMap) sizeList.get(index);
                String buttonText = sizeHash.get("value").toString();
                buttonText = buttonText.toUpperCase();
                // A value such as "s/m" shows as "S" over "M" on two lines.
                buttonText = buttonText.replace("/", "\n");
                button = new Button(getActivity());
                button.setTypeface(null, Typeface.BOLD);
                button.setText(buttonText);
                button.setTextSize(8);
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                cellParams = new GridLayout.LayoutParams();
                cellParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                cellParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
                cellParams.rightMargin = 10;
                cellParams.topMargin = 10;
                cellParams.bottomMargin = 10;
                cellParams.columnSpec = GridLayout.spec(column);
                cellParams.rowSpec = GridLayout.spec(row);
                backgroundId = R.drawable.round_circle_whitebg;
                // The white background id doubles as the unselected marker that the click handler
                // tests, and 'property' lets the handler reach the sibling sizes from the tag
                // alone.
                sizeHash.put("backgroundId", backgroundId);
                sizeHash.put("property", property);
                // The size's 'id' must be an Integer and becomes the button's view id, which the
                // click handler uses to find each sibling button, so ids should not repeat within
                // this layout.
                int id = (int) sizeHash.get("id");
                button.setId(id);
                button.setTag(sizeHash);
                button.setBackgroundResource(backgroundId);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap sizeHash = (HashMap) v.getTag();
                        boolean isSelected = false;
                        int backgroundId = R.drawable.round_circle_whitebg;
                        int textColor = R.color.black;
                        if (sizeHash != null) {
                            int _backgroundId = (int) sizeHash.get("backgroundId");
                            HashMap property = (HashMap) sizeHash.get("property");
                            // The click toggles: a white button becomes selected, while a button
                            // already showing the selected background goes back to white and
                            // isSelected stays false.
                            if (_backgroundId == R.drawable.round_circle_whitebg) {
                                backgroundId = R.drawable.selected_round_shape_btn;
                                textColor = R.color.white;
                                isSelected = true;
                            }
                            int id = (int) sizeHash.get("id");
                            ArrayList<HashMap> sizes = (ArrayList<HashMap>) property.get("profile_property_values");
                            // Every size in the group, the clicked one included, is reset to white
                            // and unselected, so at most one size per group ends selected; for ids
                            // 7, 8 and 9 with 8 selected, clicking 9 clears 8 here and the steps
                            // below then mark 9.
                            for (int index = 0; index < sizes.size(); index++) {
                                HashMap _sizeHash = (HashMap) sizes.get(index);
                                int ii = (int) _sizeHash.get("id");
                                boolean _isSelected = (ii == id ? true : false);
                                _sizeHash.put("selected", _isSelected);
                                Button otherButton = (Button) getView().findViewById(ii);
                                _sizeHash.put("selected", _isSelected);
                                _sizeHash.put("backgroundId", R.drawable.round_circle_whitebg);
                                otherButton.setTag(_sizeHash);
                                otherButton.setBackgroundResource(R.drawable.round_circle_whitebg);
                                otherButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                            }
                        }
                        // This overrides the 'selected' value the loop wrote for the clicked size,
                        // so clicking an already selected size leaves the whole group unselected.
                        sizeHash.put("selected", isSelected);
                        sizeHash.put("backgroundId", backgroundId);
                        v.setTag(sizeHash);
                        v.setBackgroundResource(backgroundId);
                        ((Button) v).setTextColor(ContextCompat.getColor(getContext(), textColor));
                    }
                });
                button.setLayoutParams(cellParams);
                gridView.addView(button);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the quiz_cell1 id is handled, and only by logging; any other view id has no effect.
        switch (v.getId()) {
            case R.id.quiz_cell1:
                Log.w("quiz is selected", "yes");
                break;
        }
    }
}
