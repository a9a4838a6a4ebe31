/*
 * Runs a style quiz: it fetches the question list and the user's saved style profile, shows one
 * pager page per question, collects the chosen answer ids, posts them and then opens the home
 * screen. quiz_position is a 1-based question number shared by the nav buttons, option taps, the
 * pager's page listener and back presses; loadQuizOptions turns it into the pager page and the
 * button visibility. Between steps, answers live in the shared preference
 * "profile_property_value_ids" as a comma-separated id string, which saveQuiz sends and then
 * clears. Until the response to onStart's request reaches callback, data is null and no pager
 * exists.
 */
package com.selbedex.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.selbedex.android.animation.CustomViewPager;
import com.selbedex.android.fragment.QuizFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.ImageUtil;
import com.selbedex.android.util.JSONUtil;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.view.CirclePageIndicator;
import com.selbedex.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends FragmentActivity implements CallbackWrapperStack.CallbackWrapper {

  public final static String EXTRA_MESSAGE = "com.evlanix.mobile.MESSAGE";
  public static final String SCREEN_NAME = "Style Quiz";
  private static String TAG = "QuizActivity";
  /**
   * Starts at 4 and is replaced by the number of questions in the response, so the last-question
   * check in loadQuizOptions follows the server's list.
   */
  public int QUIZ_COUNT = 4;

  /**
   * Filled from the load response and again from the save response. callback reads one int from it
   * per question attribute name, such as "style_sense".
   */
  private JSONObject styleProfile;
  /**
   * Holds one QuizFragment per question, indexed by quiz_position minus 1. It is also the list the
   * pager adapter reads.
   */
  ArrayList<Fragment> quizFragments;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quiz);
    ImageUtil.loadImage((ImageViewFresco)findViewById(R.id.previous_quiz_button), R.drawable.backward_icon);
    ImageUtil.loadImage((ImageViewFresco)findViewById(R.id.next_quiz_button), R.drawable.forward_icon);
    ImageUtil.loadImage((ImageViewFresco)findViewById(R.id.close_style_quiz), R.drawable.close_white);

    ImageUtil.loadImage((ImageViewFresco)findViewById(R.id.previous_quiz_button1), R.drawable.backward_icon);
  }

  @Override
  protected void onStart() {
    super.onStart();

    if (!AppConfig.getInstance().isInitialized()) {
      // Config is initialised here if nothing has done so yet, since later steps read AppConfig
      // values.
      new Init(getApplicationContext(), null);
    }

    // The dialog is cancelable and is dismissed in both callback and onError.
    progressDialog = ProgressDialog.show(this, "", "Loading style quiz..", true, true);
    // Passing this sends the response to callback or onError below.
    HttpClientHelper.getInstance().request(0, "profile_properties.json", null, null, this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
  }

  /**
   * Raw list of question maps from the response's "pp" array. It is null until the response
   * arrives, and while null it makes loadQuizOptions return false.
   */
  private ArrayList data = null;
  /**
   * 1-based. A value past data.size() means every question has been answered.
   */
  private int quiz_position = 1;
  /**
   * Set once the pager is built, so later responses do not build it again.
   */
  boolean isAdapterSet = false;

  ProgressDialog progressDialog;
  CustomViewPager  quizPager = null;
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setContentView(R.layout.activity_quiz);
  }

  public void nextStep() {
      quiz_position = quiz_position + 1;
      showQuizOrSignupIfDone();
  }

  /**
   * Shows the question at quiz_position, or saves and leaves once that position is past the last
   * question. loadQuizOptions also returns false while data is null, so calling this before the
   * questions load sends the save request.
   */
  private void showQuizOrSignupIfDone() {
    boolean showQuiz = loadQuizOptions();
    if(!showQuiz) {
      saveQuiz();
    }
  }

  private void invokeFeedScreen() {
    Intent intent =  new Intent(QuizActivity.this, HomeActivity.class);
    // The clear-task flag needs API 11, so on older versions the intent goes out with no flags.
    // With the flags set, the home screen replaces the whole task, quiz included.
    if (Build.VERSION.SDK_INT >= 11) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
              Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    startActivity(intent);
  }

  /**
   * Entry point for the pager's page listener, which passes the page index plus 1.
   */
  public boolean loadQuizOptions(int position) {
    this.quiz_position = position;
    return loadQuizOptions();
  }

  public boolean loadQuizOptions() {
    if(data==null || quiz_position > data.size()) {
      return false;
    }
    HashMap profileProperty = (HashMap)((HashMap)data.get(quiz_position-1)).get("profile_property");
    String name = (String) profileProperty.get("name");

    // "Lifestyle" maps to "style_sense". Other names are lowercased with spaces turned into
    // underscores, so "Body Shape" becomes "body_shape".
    String styleProfileAttributeName = name.equals("Lifestyle") ? "style_sense" :  name.toLowerCase().replaceAll(" ", "_");
    try {
      if (styleProfile != null && styleProfile.has(styleProfileAttributeName)) {
        styleProfile.getInt(styleProfileAttributeName);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Smooth-scrolls to page quiz_position minus 1. The pager is null until the response has been
    // handled.
    if(quizPager!=null)
      quizPager.setCurrentItem(quiz_position-1, true);
    if(quiz_position==1)
      findViewById(R.id.previous_quiz_button).setVisibility(View.GONE);
    else
      findViewById(R.id.previous_quiz_button).setVisibility(View.VISIBLE);

    // On the last question, the next button and not_for_last are swapped for the complete button
    // and the second previous button.
    if(quiz_position==QUIZ_COUNT) {
      findViewById(R.id.next_quiz_button).setVisibility(View.GONE);
      findViewById(R.id.not_for_last).setVisibility(View.GONE);
      findViewById(R.id.complete_quiz_button).setVisibility(View.VISIBLE);
      findViewById(R.id.previous_quiz_button1).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.next_quiz_button).setVisibility(View.VISIBLE);
      findViewById(R.id.not_for_last).setVisibility(View.VISIBLE);
      findViewById(R.id.complete_quiz_button).setVisibility(View.GONE);
      findViewById(R.id.previous_quiz_button1).setVisibility(View.GONE);
    }
    return true;
  }

  /**
   * The stored ids are inserted unquoted, so a stored "12,15" gives the body
   * {"profile_property_value_ids":[12,15]}.
   */
  private void saveQuiz() {
      String pvIds = (String) SharedPref.getInstance().getPref("profile_property_value_ids");
    Properties headers = new Properties();
    headers.setProperty("Content-Type", "application/json");
      progressDialog = ProgressDialog.show(this, "", "Saving style preferences..", true, true);
      HttpClientHelper.getInstance().request(1,"/style_profiles.json", headers, "{\"profile_property_value_ids\":["+pvIds+"]}",new CallbackWrapperStack.CallbackWrapper(){
          public void callback(String url, String jsonStr, AjaxStatus status, Properties headers){
              if (progressDialog != null)
                  progressDialog.dismiss();
              Log.d("StyleProfile.save","jsonStr "+jsonStr);
              // Clearing the ids here means a later quiz starts from an empty answer list.
              SharedPref.getInstance().removePref("profile_property_value_ids");

              if (jsonStr!=null) {
                    try {
                        // A parse failure is only logged, and the home screen opens either way.
                        styleProfile = JSONObjectInstrumentation.init(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
              }

          invokeFeedScreen();
      }
        @Override
        public void onError(String url, String jsonStr, AjaxStatus status) {
            if (progressDialog != null)
                progressDialog.dismiss();
            // A failed save still leads to the home screen.
            invokeFeedScreen();
        }
    });
  }


  public void optionSelected(View view) {
      // Answering the first question drops any ids stored by an earlier run.
      if(quiz_position==1)
          SharedPref.getInstance().removePref("profile_property_value_ids");
      Log.d("QuizActivity", "view " + view + ", holder " + view.getTag());
      // The tag is the option's map from the question data, holding image, sel_image, value, id
      // and, after a multi-select tap, selected.
      HashMap holder = (HashMap) view.getTag();
      com.androidquery.AQuery aq =  new com.androidquery.AQuery(view);
      String versionQryStr = "?version="+ AppConfig.getInstance().get("version");
      String img = holder.get("image") + versionQryStr;
      String sel_image = holder.get("sel_image") + versionQryStr;
      Log.d(TAG, "sel_img " + sel_image + ", view " + view.getId() + " " + aq);

      GoogleAPIUtil.getInstance().trackEvent("Style Quiz", "Option Click", holder.get("value").toString());
      // Keyed by question number, such as "Quiz_2 Option Click", so a later tap on the same
      // question overwrites the earlier value. The whole map is sent in completeQuiz or skipQuiz.
      values.put("Quiz_"+quiz_position+ " Option Click", holder.get("value").toString());
      // Looked up before quiz_position changes, so it is the question being answered.
      QuizFragment question = visibleQuestion();
      if (question!=null && question.isMultiSelect() ) {
          // Multi-select only toggles the flag and the image; storeSelectedValue adds the ids to
          // the preference later, in completeQuiz. A missing flag counts as unselected, so the
          // first tap selects.
          boolean select=true;
          if (holder.get("selected")!=null)
              select = !Boolean.valueOf(holder.get("selected").toString());
          aq.id(R.id.item_image).image(select ? sel_image: img);
          holder.put("selected", select);
      } else {
          // Single-select advances at once and appends this id, e.g. null becomes "12", then
          // "12,15". An earlier answer to the same question is taken out first.
          quiz_position = quiz_position+1;
          aq.id(R.id.item_image).image(sel_image);
          // The id must be stored as an Integer in the map, or the cast throws.
          int id = (Integer) holder.get("id");
          String pvIds =  (String) SharedPref.getInstance().getPref("profile_property_value_ids");
          // Each option id of this question is cut out by wrapping the list in commas. With
          // "12,15" stored and this question offering ids 15 and 16, ",12,15," becomes ",12," and
          // trims to "12".
          if (pvIds != null && question != null)
              for (Object option : (ArrayList) question.getProfileProp().get("profile_property_values"))
                  pvIds = ("," + pvIds + ",").replace("," + ((HashMap) option).get("id") + ",", ",").replaceAll("^,+|,+$", "");
          if(pvIds==null || pvIds.isEmpty())
              pvIds=""+id;
          else
              pvIds =  pvIds+","+id;
          Log.d(null,pvIds);
          SharedPref.getInstance().setPref("profile_property_value_ids", pvIds);
          // After the last question this leads to saveQuiz.
          showQuizOrSignupIfDone();
      }
  }

    /**
     * Adds the ids of the selected options from every page to the stored string, then saves. The
     * option-tap analytics collected in values go out together with the completion flag.
     */
    public void completeQuiz(View view) {
        if(quizFragments!=null)
            for(int i=0;i<quizFragments.size();i++) {
                storeSelectedValue((QuizFragment) quizFragments.get(i));
            }

        saveQuiz();
        GoogleAPIUtil.getInstance().trackEvent("Style Quiz","Complete Quiz",null);
        values.put("Complete Quiz", "completed");
        CommonAnalyticsUtil.getInstance().trackEvent("Quiz preferences", values );

    }
  Map<String,String> values = new HashMap<String,String>();
    public void skipQuiz(View view) {
        // Saves whatever ids are already stored, which may be none.
        saveQuiz();
        GoogleAPIUtil.getInstance().trackEvent("Style Quiz","Skip Quiz",null);
        values.put("Skip Quiz", "skiped");
        CommonAnalyticsUtil.getInstance().trackEvent("Quiz preferences", values);

    }
    public void moveToQuestion(View view) {
        // The tag must be a number. 1 means back, and any other value means forward.
        moveToQuestion(Integer.parseInt(view.getTag() + ""), view);
    }

    public void moveToQuestion(int position, View view) {
        // Checked before moving, so leaving question 1 in either direction clears the stored
        // answers.
        if(quiz_position==1)
            SharedPref.getInstance().removePref("profile_property_value_ids");
        if (position == 1) {
            quiz_position = quiz_position - 1;
            showQuizOrSignupIfDone();
        } else {
            quiz_position = quiz_position + 1;
            showQuizOrSignupIfDone();
        }
    }

    /**
     * Appends the id of each option whose selected flag reads "true" in any case to the stored
     * string. For example, with "12" stored and options 20 and 21 selected, the string becomes
     * "12,20,21". When the string stays null, nothing is written.
     */
    public void storeSelectedValue(QuizFragment fragment) {
          if(fragment!=null)
          {
             String pvIds =  SharedPref.getInstance().getPrefString("profile_property_value_ids");
              ArrayList profileValues = (ArrayList) fragment.getProfileProp().get("profile_property_values");
              for(int j=0; j<profileValues.size(); j++) {
                  HashMap holder = (HashMap) profileValues.get(j);
                  if (holder.get("selected")!=null && (holder.get("selected") + "").equalsIgnoreCase("true")) {
                      int id = (Integer) holder.get("id");
                      if(pvIds==null)
                          pvIds=""+id;
                      else
                          pvIds =  pvIds+","+id;
                  }
              }
                if(pvIds!=null) {
                    Log.d(null,pvIds);
                    SharedPref.getInstance().setPref("profile_property_value_ids", pvIds);
                }
          }

    }

    public void scrollDown(View view) {
        QuizFragment question = visibleQuestion();
        if (question != null)
            question.scrollDown();
    }

    private QuizFragment visibleQuestion() {
        // Returns null when the pages are not built or quiz_position is out of range, for example
        // after the last single-select answer pushes it one past the end.
        if (quizFragments == null || quiz_position < 1 || quiz_position > quizFragments.size())
            return null;
        return (QuizFragment) quizFragments.get(quiz_position - 1);
    }

    @Override
    public void callback(String url, String jsonStr, AjaxStatus status, Properties headers) {
        Log.d("SplashScreen", "received response " + jsonStr + ", url " + url);
        try {
            JSONObject json = JSONObjectInstrumentation.init(jsonStr);

            // The profile is nested as style_profile inside style_profile. If either level is
            // missing or null, styleProfile is left unchanged.
            if(!json.isNull("style_profile")) {
                JSONObject json2 = json.getJSONObject("style_profile");
                if(!json2.isNull("style_profile")) {
                    styleProfile = json2.getJSONObject("style_profile");
                    Log.d("style_profile", styleProfile instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) styleProfile) : styleProfile.toString());
                }
            }

            // getJSONArray throws when "pp" is missing. That lands in the outer catch and shows
            // the traffic toast.
            JSONArray jsonArray = json.getJSONArray("pp");
            if(jsonArray != null) {
                ArrayList jsonList = null;
                try {
                    jsonList = (ArrayList) JSONUtil.fromJson(jsonArray);
                    QUIZ_COUNT = jsonList.size();
                    quizFragments = new ArrayList<Fragment>();
                    data = jsonList;
                    Log.d("QuizActivity", "data " + data);
                    if (data != null && !isAdapterSet && data.get(quiz_position - 1) != null)
                    {
                        for (int i = 0; i < QUIZ_COUNT; i++) {
                            HashMap profileProperty = (HashMap) ((HashMap) data.get(i)).get("profile_property");
                            String name = (String) profileProperty.get("name");
                            String styleProfileAttributeName = name.equals("Lifestyle") ? "style_sense" :  name.toLowerCase().replaceAll(" ", "_");
                            // -1 is passed when the profile has no value for this question.
                            int propertyId = -1;
                            try {
                                if (styleProfile != null && styleProfile.has(styleProfileAttributeName)) {
                                    propertyId = styleProfile.getInt(styleProfileAttributeName);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Each page gets its 1-based number and the total count.
                            quizFragments.add(new QuizFragment(profileProperty, i+1, QUIZ_COUNT, propertyId));
                        }
                        quizPager = (CustomViewPager) findViewById(R.id.quiz_pager);
                        quizPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                            @Override
                            public Fragment getItem(int position) {
                                return quizFragments.get(position);
                            }

                            @Override
                            public int getCount() {
                                return quizFragments.size();
                            }
                        });
                        // Keeps quiz_position and the buttons in step when the user swipes instead
                        // of tapping.
                        quizPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                loadQuizOptions(position + 1);
                            }
                        });
                        quizPager.setCurrentItem(0);
                        // Up to four pages on each side of the current one stay built rather than
                        // being recreated.
                        quizPager.setOffscreenPageLimit(4);
                        CirclePageIndicator p = (CirclePageIndicator)findViewById(R.id.quiz_pager_indicator);
                        p.setViewPager(quizPager);
                        p.setVisibility(View.VISIBLE);
                        p.setFillColor(Color.parseColor("#d2511a"));
                        p.setPageColor(Color.parseColor("#ccffffff"));
                        isAdapterSet = true;
                        // Page 1 is shown first, so there is nothing to go back to.
                        findViewById(R.id.previous_quiz_button).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(QuizActivity.this, "There is a high traffic on site. Please come back in 10 minutes\n.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // Dismissed whatever the outcome, including the parse-error path.
        if(progressDialog != null)
            progressDialog.dismiss();
    }



    @Override
    public void onError(String url, String jsonStr, AjaxStatus status) {
        if(progressDialog != null)
            progressDialog.dismiss();
        Toast.makeText(QuizActivity.this, "There is a high traffic on site. Please come back in 10 minutes\n.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Steps back one question but not below 1. super then finishes the activity regardless.
        if(quiz_position>1)
            quiz_position = quiz_position - 1;
        showQuizOrSignupIfDone();

        super.onBackPressed();
    }

    /**
     * Opens the instruction screen for a view id only once. The preference "instruction_<id>" is
     * set to "done" after the launch, and any non-null value there skips the launch later.
     */
    public void showInstructionOverlay(int viewId) {
        String pref = "instruction_" + viewId;
        String status = (String) SharedPref.getInstance().getPref(pref);
        if(status!=null)
            return;
        Intent intent =  new Intent(this, InstructionActivity.class);
        intent.putExtra("page", viewId);
        startActivity(intent);
        SharedPref.getInstance().setPref(pref, "done");
    }
}
