/*
 * Shows the detail screen for one plan, identified by the int "pid" extra on the launching intent.
 * `onCreate` reads that id and binds the views, then posts the stored token and the id to the
 * plan-detail endpoint. A successful response is flattened into one list of typed rows and handed
 * to `PlanDetailAdapter`, which receives the pid as well. Failures and server errors are shown
 * only as a toast.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.bellenor.fitness.R;
import com.bellenor.fitness.adapter.PlanDetailAdapter;
import com.bellenor.fitness.bean.PlanDetailBean;
import com.bellenor.fitness.bean.PlanDetailListItem;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.ZHLOG;

import java.util.ArrayList;

/**
 * 课程计划详情界面
 *
 */
public class PlanActivity extends BaseActivity {

	private ArrayList<PlanDetailListItem> mPlanDetailList;
	private PlanDetailAdapter mPlanDetailAdapter;
	private ListView mLvPlanList;
	private int mPid;
	private ImageView mIvBackLeft;
	private TextView mTvPlanName;
	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();// 单例的PlanHttpRestClient

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan);
		// `initData` must run before `getPlanDetailInfo` because the request sends `mPid`.
		// `initView` must also run first, since the response callback writes into `mTvPlanName`
		// and `mLvPlanList`.
		initData();
		initView();
		getPlanDetailInfo();
	}

	private void initData() {
		//获取传过来的pid
		mPid = getIntent().getExtras().getInt("pid");
	}

	private void initView() {
		mLvPlanList = (ListView) findViewById(R.id.lv_plan_list);
		mIvBackLeft = (ImageView) findViewById(R.id.iv_back_left);
		mTvPlanName = (TextView) findViewById(R.id.tv_plan_name);

		mIvBackLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getPlanDetailInfo() {
		// The token is read from shared preferences under the key "xtoken". `setUseJsonStreamer`
		// makes the token and pid go out as a JSON body rather than form fields.
		String xtoken = PlanSharedPref.getInstance(this).readString("xtoken");
		//直接创建RequestParams对象
		RequestParams params = new RequestParams();
		//添加参数
		params.put("xtoken", xtoken);
		params.put("pid", mPid);
		params.setUseJsonStreamer(true);
		client.post(this, "https://203.0.113.10/bellenor/index.php/home/Plan/getPlanDetail", params, new PlanJsonResponseHandler<PlanDetailBean>(PlanDetailBean.class) {

			@Override
			public void success(int statusCode, PlanDetailBean bean, String response) {
				ZHLOG.d("planDetail=" + response);
				// A new list is built on every success, in a fixed row order: one head row, one
				// row per coach, one title row, then one row per intro. The adapter tells rows
				// apart by `itemType`. For example, 2 coaches and 3 intros give 7 rows: head,
				// coach, coach, title, intro, intro, intro.
				mPlanDetailList = new ArrayList<PlanDetailListItem>();
				PlanDetailListItem itemPlanHead = new PlanDetailListItem();
				itemPlanHead.itemType = 3;	//Plan 头
				itemPlanHead.title = bean.title;
				itemPlanHead.coverimg = bean.coverimg;
				itemPlanHead.peoplenumber = bean.peoplenumber;
				mPlanDetailList.add(itemPlanHead);
				// Coach rows are added only when `coach_list` is present and non-empty; otherwise
				// the head row is followed directly by the title row.
				if (bean != null && bean.coach_list != null && bean.coach_list.size() != 0) {
					for (int i = 0; i < bean.coach_list.size(); i++) {
						PlanDetailListItem item = new PlanDetailListItem();
						item.itemType = 0;// 教练头像
						item.coach = bean.coach_list.get(i);
						mPlanDetailList.add(item);
					}
				}
				PlanDetailListItem itemPlanTitle = new PlanDetailListItem();
				itemPlanTitle.itemType = 1;	//PlanTitle
				itemPlanTitle.title = bean.title;
				itemPlanTitle.coverimg = bean.coverimg;
				itemPlanTitle.peoplenumber = bean.peoplenumber;
				mPlanDetailList.add(itemPlanTitle);
				mTvPlanName.setText(bean.title);
				if (bean.intro_list != null && bean.intro_list.size() != 0) {
					for (int i = 0; i < bean.intro_list.size(); i++) {
						PlanDetailListItem item = new PlanDetailListItem();
						item.itemType = 2;	//介绍item
						item.intro = bean.intro_list.get(i);
						mPlanDetailList.add(item);
					}
				}
				// A fresh adapter is set on each success, so an earlier list is fully replaced.
				mPlanDetailAdapter = new PlanDetailAdapter(PlanActivity.this, mPlanDetailList, mPid);
				mLvPlanList.setAdapter(mPlanDetailAdapter);
			}

			@Override
			public void failure(int statusCode, Throwable error) {
				// `failure` covers transport errors and shows the exception message. `error`
				// covers server-reported errors and shows the server's `usermsg`.
				Toast.makeText(PlanActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(int statusCode, int errno, String errmsg, String usermsg) {
				Toast.makeText(PlanActivity.this, usermsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
