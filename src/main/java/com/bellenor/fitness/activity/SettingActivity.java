/*
 * Settings screen that sends clicks on the about row, the logout row and the back icon to their
 * handlers by view id. Logout clears the stored login flag, logs out of the chat helper, finishes
 * the activities AppManager tracks and opens GuideActivityEx.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellenor.fitness.R;
import com.bellenor.fitness.hxhelper.DemoHXSDKHelper;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.utils.AppManager;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	RelativeLayout mRlAboutPlan;
	RelativeLayout mRlLogout;
	ImageView mBackLeft;
	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mRlAboutPlan = (RelativeLayout) findViewById(R.id.rl_about_plan);
		mRlLogout = (RelativeLayout) findViewById(R.id.rl_logout);
		mBackLeft = (ImageView) findViewById(R.id.iv_backleft);
		mRlAboutPlan.setOnClickListener(this);
		mRlLogout.setOnClickListener(this);
		mBackLeft.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_about_plan:
			onAboutPlan();
			break;
		case R.id.iv_backleft:
			finish();
			break;
		case R.id.rl_logout:
			onLogout();
			break;
		default:
			break;
		}
	}
	/**
	 * The "isLogined" flag is cleared first because SplashActivity checks it at startup; once it
	 * is false, the next launch goes straight to GuideActivityEx instead of trying to log in
	 * again.
	 */
	private void onLogout(){
		PlanSharedPref.getInstance(this).saveValue("isLogined",false);
		DemoHXSDKHelper.getInstance().logout(false, null);
		// The guide is opened after AppManager finishes its activities, so it is started after
		// that sweep rather than before it.
		AppManager.getAppManager().finishAllActivity();
		UIUtils.openActivity(this, GuideActivityEx.class);
	}
	private void onAboutPlan(){
		UIUtils.openActivity(this, AboutPlanActivity.class);
	}

}
