package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.bellenor.fitness.R;

public class BodyEvaluateActivity extends BaseActivity {

    private ListView mLvListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_evaluate);
        initView();
    }

    private void initView() {
        mLvListView = (ListView) findViewById(R.id.lv_bodyevluate_list);

    }
}
