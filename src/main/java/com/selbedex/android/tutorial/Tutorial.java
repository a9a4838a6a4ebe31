package com.selbedex.android.tutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selbedex.android.R;
import com.selbedex.android.SelbedexActivity;
import com.selbedex.android.util.SharedPref;

/**
 * One-time overlay that shows how a screen works. The intent's "tutorial_name" is the preference
 * (such as "pdp_tutorial_shown") that is set once the user has seen it, so it is not shown again;
 * its image is the drawable named like it without "_shown" (such as pdp_tutorial). A tap closes it.
 */
public class Tutorial extends SelbedexActivity implements View.OnClickListener {

    private String tutorialName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        tutorialName = getIntent().getStringExtra("tutorial_name");
        int image = tutorialName == null ? 0
                : getResources().getIdentifier(tutorialName.replace("_shown", ""), "drawable", getPackageName());
        if (image != 0) {
            ((ImageView) findViewById(R.id.tutorial_image)).setImageResource(image);
        }
        findViewById(R.id.tutorial_container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        if (tutorialName != null) {
            SharedPref.getInstance().setPref(tutorialName, true);
        }
        super.finish();
    }
}
