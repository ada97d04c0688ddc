/*
 * Shows the user's profile page from data fetched once per view creation. onCreateView binds the
 * views, then onActivityCreated posts the stored xtoken and uid to the plan-count endpoint. A
 * successful reply, parsed into MyPlanCountBean, fills the avatar, cover image, nickname and the
 * two plan counts. Three views act as entry points, and onClick routes each by view id to an
 * activity launch through UIUtils.
 */
package com.bellenor.fitness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.MyCoachActivity;
import com.bellenor.fitness.activity.MyEvaluateActivity;
import com.bellenor.fitness.activity.SettingActivity;
import com.bellenor.fitness.bean.MyPlanCountBean;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;
import com.bellenor.fitness.utils.ZHLOG;

public class MyFragment extends Fragment implements View.OnClickListener{

	private ImageView mIvSetting; //设置
	private ImageView mIvHeader; //头像
	private ImageView mIvCoverimg;//封面图
	private TextView mTvNicker;  //昵称
	private TextView mTvJoinning;//正在参与计划数
	private TextView mTvJoined;  //计划参与数
	private RelativeLayout mRlMyTest; //我的体测
	private RelativeLayout mRlCoach; //我的教练
	
	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		
		// The fields must be bound before this returns, because the response callback started in
		// onActivityCreated writes straight into them.
		initView(view);
		
		return view;
	}
	
	private void initView(View view){
		
		mIvSetting = (ImageView)view.findViewById(R.id.iv_my_setting);
		mIvHeader  = (ImageView)view.findViewById(R.id.iv_my_header);
		mIvCoverimg = (ImageView)view.findViewById(R.id.iv_my_coverimg);
		mTvNicker = (TextView)view.findViewById(R.id.tv_my_nicker);
		mTvJoinning = (TextView)view.findViewById(R.id.tv_my_joining);
		mTvJoined = (TextView)view.findViewById(R.id.tv_my_joined);
		mRlMyTest = (RelativeLayout)view.findViewById(R.id.rl_my_test);
		mRlCoach = (RelativeLayout)view.findViewById(R.id.rl_my_coach);
		
		// Only these three views get listeners; the image and text views only display data.
		mIvSetting.setOnClickListener(this);
		mRlMyTest.setOnClickListener(this);
		mRlCoach.setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// By this point onCreateView has bound the views and getActivity() is non-null, so both
		// the request and its callback can use them.
		getMyPlanCount();
	}
	
	private void getMyPlanCount(){
		
		// The token and user id stored by PlanSharedPref identify the user to the server, and both
		// go into the request body.
		String xtoken = PlanSharedPref.getInstance(getActivity()).readString("xtoken");
		int uid = PlanSharedPref.getInstance(getActivity()).readInt("uid");
		
		RequestParams params = new RequestParams();
		
		params.put("xtoken", xtoken);
		params.put("uid", uid);
		
		// This makes loopj send the parameters as a JSON body instead of a form-encoded one.
		params.setUseJsonStreamer(true);
		
		client.post(getActivity(), "https://203.0.113.10/bellenor/index.php/home/Plan/getMyPlanCount", params, new PlanJsonResponseHandler<MyPlanCountBean>(MyPlanCountBean.class) {
			
			@Override
			public void success(int code, MyPlanCountBean t, String result) {
				
				// The same header URL feeds both the cover and the avatar; only the display
				// options differ, normal versus circular.
				ImageLoader.getInstance().displayImage(t.header, mIvCoverimg, PlanApplication.options_normal_h);
				ImageLoader.getInstance().displayImage(t.header, mIvHeader, PlanApplication.options_circle);
				mTvNicker.setText(t.nicker);
				// The counts are concatenated into the label text; for example, joining = 2 gives
				// "正在参与2个计划".
				mTvJoinning.setText("正在参与" + t.joining + "个计划");
				mTvJoined.setText("参与过" + t.joined + "个计划");
			}
			
			@Override
			public void failure(int code, Throwable e) {
				// Transport failures and server-reported errors are only logged, so the views keep
				// whatever the layout shows by default.
				ZHLOG.d(e.getMessage());
			}
			
			@Override
			public void error(int code, int errno, String errmsg, String usermsg) {
				ZHLOG.d(usermsg);
			}
		});
		
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// The ids here must match the three views registered in initView; clicks from any other id
		// fall through and do nothing.
		switch(v.getId()){
		case R.id.iv_my_setting:
			onSetting();
			break;
		case R.id.rl_my_test:
			onMyTest();
			break;
		case R.id.rl_my_coach:
			onMyCoach();
			break;
		}
	}

	private void onSetting(){
		UIUtils.openActivity(getActivity(), SettingActivity.class);
	}
	
	private void onMyTest(){
		UIUtils.openActivity(getActivity(), MyEvaluateActivity.class);
	}
	
	private void onMyCoach(){
		// MyCoachActivity is opened with an empty Bundle, so it receives no extras from here.
		Bundle bundle = new Bundle();
		UIUtils.openActivity(getActivity(), MyCoachActivity.class, bundle);
	}



}
