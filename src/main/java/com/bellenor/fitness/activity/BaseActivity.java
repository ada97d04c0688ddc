package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bellenor.fitness.utils.AppManager;

/**
 * Base of the app's screens: keeps AppManager's activity stack up to date.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
