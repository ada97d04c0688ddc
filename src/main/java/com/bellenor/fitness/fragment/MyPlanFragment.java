/*
 * Lists the user's plans in a pull-to-refresh ListView. getMyPlanList posts the stored xtoken and
 * uid. On success it keeps the parsed PlanBasicBean in mPlanBasicBean and builds a new
 * PlanListAdapter from it, and item taps read that same bean by position. The list loads when the
 * host activity is created, on each swipe, and whenever updateMyPlanList is called. A footer link
 * and an add button both open AllPlanActivity.
 */
package com.bellenor.fitness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bellenor.fitness.R;
import com.bellenor.fitness.activity.AllPlanActivity;
import com.bellenor.fitness.activity.CourseActivity;
import com.bellenor.fitness.adapter.PlanListAdapter;
import com.bellenor.fitness.bean.PlanBasicBean;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;
import com.bellenor.fitness.utils.ZHLOG;

public class MyPlanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	private ListView mListView;
	private ImageView mIvAddNewPlan;
	private SwipeRefreshLayout swiftRefreshLayout;
	private TextView mTvAddFreePlan;
	
	/**
	 * Holds the last successful response. It is null until the first request succeeds, and the
	 * item click handler indexes its plan_list.
	 */
	private PlanBasicBean mPlanBasicBean;
	private PlanListAdapter mPlanListAdapter;
	
	private PlanHttpRestClient mClient = PlanHttpRestClient.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_plan, container, false);
		initView(view, inflater);
		
		initListView();
		return view;
	}
	
	private void initView(View view, LayoutInflater inflater){
		mListView  = (ListView)view.findViewById(R.id.lv_home_list_feed);
		mIvAddNewPlan = (ImageView)view.findViewById(R.id.iv_add_new_plan);
		swiftRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swift_refresh_layout);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				ZHLOG.d("position=" + position);
				// The list position is used directly as the plan_list index, matching the order in
				// which the adapter was built from the same bean.
				int pid = mPlanBasicBean.plan_list.get(position).pid;
				int status = mPlanBasicBean.plan_list.get(position).status;
				int coachid = mPlanBasicBean.plan_list.get(position).coachid;
				int isfree = mPlanBasicBean.plan_list.get(position).isfree;
				// Only plans with status 3 open the course page
				if(status == 3)
				{
					// For a status-3 plan, CourseActivity receives the stored uid plus that plan's
					// pid, coachid and isfree. A tap on a plan with any other status does nothing.
					Bundle bundle = new Bundle();
					bundle.putInt("uid", PlanSharedPref.getInstance(getActivity()).readInt("uid"));
					bundle.putInt("pid", pid);
					bundle.putInt("coachid", coachid);
					bundle.putInt("isfree", isfree);
					UIUtils.openActivity(getActivity(), CourseActivity.class, bundle);
				}
			}
		});
		
		// The footer is inflated against the list without being attached, and it is added here,
		// before any adapter is set in success(). Older Android versions require addFooterView to
		// come before setAdapter.
		View footer = inflater.inflate(R.layout.plan_footerview, mListView, false);
		// Passing isSelectable = false keeps the footer from reaching onItemClick, so positions
		// there always fall within plan_list.
		mListView.addFooterView(footer, null, false);
		mTvAddFreePlan = (TextView)footer.findViewById(R.id.tv_add_free_plan);
		
		mTvAddFreePlan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtils.openActivity(getActivity(), AllPlanActivity.class);
			}
		});
		
		mIvAddNewPlan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtils.openActivity(getActivity(), AllPlanActivity.class);
			}
		});
	}

	private void initListView(){
		
		// The fragment itself is the listener, so a swipe triggers onRefresh, which reloads the
		// list.
		swiftRefreshLayout.setOnRefreshListener(MyPlanFragment.this);
		swiftRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, 
				android.R.color.holo_red_light, 
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// With scale = false, the refresh spinner travels from offset 0 down to 300 px.
		swiftRefreshLayout.setProgressViewOffset(false, 0, 300);
	}
	
	@Override
	public void onRefresh() {
		getMyPlanList();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getMyPlanList();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * This is the public reload entry for other classes, and it does the same as a swipe refresh.
	 */
	public void updateMyPlanList(){
		getMyPlanList();
	}
	
	private void getMyPlanList(){
		// The null check covers calls from updateMyPlanList made before onCreateView has bound the
		// layout.
		if(swiftRefreshLayout != null)
			swiftRefreshLayout.setRefreshing(true);
		String xtoken = PlanSharedPref.getInstance(getActivity()).readString("xtoken");
		int uid = PlanSharedPref.getInstance(getActivity()).readInt("uid");
		
		RequestParams params = new RequestParams();
		
		params.put("xtoken", xtoken);
		params.put("uid", uid);
		
		params.setUseJsonStreamer(true);
		
		mClient.post(getActivity(), "https://203.0.113.10/bellenor/index.php/home/Plan/getMyPlanList", params, new PlanJsonResponseHandler<PlanBasicBean>(PlanBasicBean.class) {
			@Override
			public void success(int code, PlanBasicBean t, String result) {
				
				// The spinner is turned off on every outcome (success, failure and error), so it
				// never stays spinning after a reply.
				if(swiftRefreshLayout != null)
					swiftRefreshLayout.setRefreshing(false);
				
				mPlanBasicBean = t;
				// The adapter is rebuilt from the new bean on each successful load, replacing the
				// previous one instead of updating it.
				mPlanListAdapter = new PlanListAdapter(getActivity(), mPlanBasicBean);
				mListView.setAdapter(mPlanListAdapter);
			}

			@Override
			public void failure(int code, Throwable e) {
				if(swiftRefreshLayout != null)
					swiftRefreshLayout.setRefreshing(false);
				// Transport failures show a fixed network-error toast, while server errors show
				// the server's usermsg.
				UIUtils.showShortToast("网络连接错误，请检查");
			}

			@Override
			public void error(int code, int errno, String errmsg,
					String usermsg) {
				if(swiftRefreshLayout != null)
					swiftRefreshLayout.setRefreshing(false);
				UIUtils.showShortToast(usermsg);
			}
		});
		
		
	}
}
