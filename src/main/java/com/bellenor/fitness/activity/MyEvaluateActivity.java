/*
 * Shows the signed-in user's evaluations and opens a detail screen for the one tapped. initView
 * wires the close button and the item click before getMyEvaluateList posts the stored token and
 * uid. The success callback builds mAdapter from evaluate_list and attaches it to the list. On a
 * tap the chosen item's fields are copied into a Bundle, so EvaluateDetailActivity gets the record
 * through its extras.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.bellenor.fitness.R;
import com.bellenor.fitness.adapter.MyEvaluateAdapter;
import com.bellenor.fitness.bean.EvaluateBean;
import com.bellenor.fitness.bean.EvaluateItemBean;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;

public class MyEvaluateActivity extends BaseActivity {
	private ImageView mIvClose;
	private ListView mLvList;

	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();
	private MyEvaluateAdapter mAdapter;

	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_evaluate);
		initView();
		getMyEvaluateList();
	}

	private void initView() {
		mIvClose = (ImageView) findViewById(R.id.iv_myevaluate_close);
		mLvList = (ListView) findViewById(R.id.lv_myevaluate_list);
		mIvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEvaluateActivity.this.finish();
			}
		});
		// Clicks can only come once rows exist, which needs the adapter set in the success
		// callback.
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EvaluateItemBean item = (EvaluateItemBean) mAdapter.getItem(position);
				// Only a non-null item opens the detail screen; otherwise the tap does nothing.
				if(null != item){
					int eid = item.id;
					Bundle bundle = new Bundle();
					// Each value goes under a fixed key with a fixed type, for example "eid" as an
					// int and "erect" as a String, and the receiving screen has to read it back
					// with the same key and type.
					bundle.putInt("eid", eid);
					bundle.putString("disease", item.disease);
					bundle.putInt("staticheartrate", item.staticheartrate);
					bundle.putInt("pushup", item.pushup);
					bundle.putInt("situp", item.situp);
					bundle.putString("erect", item.erect);
					bundle.putString("sideward", item.sideward);
					bundle.putString("back", item.back);
					bundle.putString("bending", item.bending);
					UIUtils.openActivity(MyEvaluateActivity.this, EvaluateDetailActivity.class, bundle);
				}
			}
		});
	}

	private void getMyEvaluateList() {
		RequestParams params = new RequestParams();
		// Same key names that LoginActivity.saveLoginInfo stores; setUseJsonStreamer sends the
		// params as a JSON body rather than form fields.
		params.put("xtoken", PlanSharedPref.getInstance(this).readString("xtoken"));
		params.put("uid", PlanSharedPref.getInstance(this).readInt("uid"));
		params.setUseJsonStreamer(true);

		String url = "https://203.0.113.10/bellenor/index.php/home/Evaluate/getMyEvaluateList";
		client.post(this, url, params, new PlanJsonResponseHandler<EvaluateBean>(
				EvaluateBean.class) {

			@Override
			public void success(int code, EvaluateBean t, String result) {
				// A new adapter replaces any earlier one each time success runs, which happens
				// once per onCreate here.
				mAdapter = new MyEvaluateAdapter(MyEvaluateActivity.this, t.evaluate_list);
				mLvList.setAdapter(mAdapter);
			}

			@Override
			public void failure(int code, Throwable e) {
				// A transport failure shows the exception's message, while the error callback
				// below shows the server's usermsg.
				Toast.makeText(MyEvaluateActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(int code, int errno, String errmsg, String usermsg) {
				Toast.makeText(MyEvaluateActivity.this, usermsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
