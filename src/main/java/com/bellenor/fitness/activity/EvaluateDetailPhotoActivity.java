/*
 * Shows the photo evaluation screen by inflating its layout; it contains no other logic.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bellenor.fitness.R;

/**
 * 照片评价界面
 * 
 */
public class EvaluateDetailPhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_detail_photo);
	}
}
