/*
 * Shows the action evaluation screen, where four text buttons go through one click handler by view
 * id. Only the complete button opens another screen, the photo evaluation screen.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bellenor.fitness.R;
import com.bellenor.fitness.utils.UIUtils;

/**
 * 动作评价界面
 * 
 */
public class EvaluateDetailActionActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvFuwocheng;
	private TextView mTvYangwoqizuo;
	private TextView mTvBiyangzhanli;
	private TextView mTvComplete;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_action);
		initView();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the layout inflated there.
	 */
	private void initView() {
		mTvFuwocheng = (TextView) findViewById(R.id.tv_detail_action_fuwocheng);
		mTvYangwoqizuo = (TextView) findViewById(R.id.tv_detail_action_yangwoqizuo);
		mTvBiyangzhanli = (TextView) findViewById(R.id.tv_detail_action_biyangzhanli);
		mTvComplete = (TextView) findViewById(R.id.tv_detail_action_complete);
		mTvFuwocheng.setOnClickListener(this);
		mTvYangwoqizuo.setOnClickListener(this);
		mTvBiyangzhanli.setOnClickListener(this);
		mTvComplete.setOnClickListener(this);
	}
	
	/**
	 * Routes each tap by view id; ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_detail_action_fuwocheng:
			onFuwocheng();
			break;
		case R.id.tv_detail_action_yangwoqizuo:
			onYangwoqizuo();
			break;
		case R.id.tv_detail_action_biyangzhanli:
			onBiyanzhanli();
			break;
		case R.id.tv_detail_action_complete:
			onComplete();
			break;
		default:
			break;
		}
	}
	
	private void onComplete() {
		// Opens the photo evaluation screen without passing any bundle.
		UIUtils.openActivity(this, EvaluateDetailPhotoActivity.class);
	}

	private void onFuwocheng() {
		
	}
	
	private void onYangwoqizuo() {
		
	}
	
	private void onBiyanzhanli() {
		
	}
}
