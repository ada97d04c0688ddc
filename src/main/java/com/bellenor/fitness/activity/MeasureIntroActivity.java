/*
 * Shows the fixed content of the activity_measure_intro layout and closes itself when the back
 * arrow is tapped. Because it extends BaseActivity, creating and finishing it also adds and
 * removes it in AppManager's activity stack.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bellenor.fitness.R;

public class MeasureIntroActivity extends BaseActivity {

    ImageView mIvBackLeft;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_intro);
        mIvBackLeft = (ImageView)findViewById(R.id.iv_back_left);
        mIvBackLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
