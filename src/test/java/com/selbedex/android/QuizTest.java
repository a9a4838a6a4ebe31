package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbedex.android.fragment.QuizFragment;
import com.selbedex.server.ShopServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** The style quiz from the menu; the answers are sent and kept as the user's style profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {

    @Test
    public void styleQuizAnswersBecomeTheStyleProfile() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.my_style_pref));
        QuizActivity quiz = (QuizActivity) app.follow(3000);
        app.settle(1500);
        ViewPager pager = (ViewPager) quiz.findViewById(R.id.quiz_pager);
        assertEquals(2, pager.getAdapter().getCount());
        QuizFragment shape = (QuizFragment) quiz.quizFragments.get(0);
        assertEquals("Which shape is most like yours?", text(shape, R.id.titleLabel));
        assertEquals("STYLE QUIZ: 1 of 2", text(shape, R.id.quiz_header));
        app.snap("quiz-1");

        option(shape, 1).performClick(); // Apple: a single choice moves on
        app.settle(500);
        assertEquals(1, pager.getCurrentItem());
        QuizFragment sense = (QuizFragment) quiz.quizFragments.get(1);
        option(sense, 0).performClick(); // Ethnic
        option(sense, 2).performClick(); // Fusion
        option(sense, 3).performClick();
        option(sense, 3).performClick(); // Casual chosen and unchosen again
        app.settle(300);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.complete_quiz_button).getVisibility());
        app.snap("quiz-2");

        quiz.findViewById(R.id.complete_quiz_button).performClick();
        Activity next;
        do {
            next = app.follow(5000); // past a tutorial the home screen may have started meanwhile
        } while (next != null && !(next instanceof HomeActivity));
        assertTrue(String.valueOf(next), next instanceof HomeActivity);
        JSONObject profile = ShopServer.start().inspect(AppDriver.SEEDED_EMAIL).getJSONObject("style_profile");
        assertEquals("[\"Apple\"]", profile.getJSONArray("body-shape").toString());
        assertEquals("[\"Ethnic\",\"Fusion\"]", profile.getJSONArray("style-sense").toString());
    }

    @Test
    public void aStoredSingleSelectAnswerMarksOnlyItsOwnOption() throws Exception {
        new AppDriver();
        ArrayList<HashMap> values = new ArrayList<>();
        for (int circleValue : new int[] {1, 3, 13}) {
            HashMap value = new HashMap();
            value.put("id", circleValue);
            value.put("circle_value", circleValue);
            value.put("value", "Option " + circleValue);
            values.add(value);
        }
        HashMap question = new HashMap();
        question.put("name", "Body shape");
        question.put("is_multiselect", 0);
        question.put("profile_property_values", values);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new QuizFragment(question, 1, 1, 13)).commitNow();
        assertEquals("[false, false, true]", "[" + values.get(0).get("selected") + ", "
                + values.get(1).get("selected") + ", " + values.get(2).get("selected") + "]");
    }

    private static String text(QuizFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static View option(QuizFragment fragment, int index) {
        ViewGroup rows = (ViewGroup) fragment.getView().findViewById(R.id.quiz_rows);
        return rows.getChildAt(index).findViewById(R.id.quiz_cell1);
    }
}
