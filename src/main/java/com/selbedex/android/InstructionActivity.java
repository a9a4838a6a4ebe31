package com.selbedex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Overlay with the instructions for a quiz page (the "page" extra): the drawable named
 * instruction_&lt;page&gt; over the quiz. A tap closes it.
 */
public class InstructionActivity extends SelbedexActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        int image = getResources().getIdentifier("instruction_" + getIntent().getIntExtra("page", 0), "drawable", getPackageName());
        if (image != 0) {
            ((ImageView) findViewById(R.id.instruction_image)).setImageResource(image);
        }
        findViewById(R.id.instruction_container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
