/*
 * Shows a static about-plan screen whose only behaviour is closing itself when the back arrow
 * image is tapped.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bellenor.fitness.R;

public class AboutPlanActivity extends BaseActivity {

    ImageView mIvBackLeft;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_plan);
        mIvBackLeft = (ImageView)findViewById(R.id.iv_back_left);
        // finish() pops this screen, so the user returns to whichever activity launched it.
        mIvBackLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
