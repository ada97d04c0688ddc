/*
 * Lists the signed-in user's coaches and opens a chat with one on tap. onCreate wires the back
 * button and the item click, then getMyCoachList posts the stored token and uid. Only a non-empty
 * coach_list from a successful reply creates mAdapter and fills the ListView.
 */
package com.bellenor.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.bellenor.fitness.R;
import com.bellenor.fitness.adapter.MyCoachAdapter;
import com.bellenor.fitness.bean.MyCoachBean;
import com.bellenor.fitness.bean.MyCoachItemBean;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;

import java.util.ArrayList;

public class MyCoachActivity extends BaseActivity {

	private ListView mLvMyCoachList;
	private ImageView mIvBackLeft;

	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();
	private ArrayList<MyCoachItemBean> mCoachList;
	private MyCoachAdapter mAdapter;

	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coach);
		mLvMyCoachList = (ListView) findViewById(R.id.lv_my_coach_list);
		// The back arrow in this layout uses the id iv_login_left.
		mIvBackLeft = (ImageView) findViewById(R.id.iv_login_left);
		mIvBackLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCoachActivity.this.finish();
			}
		});
		mLvMyCoachList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mAdapter is set only after a non-empty response, and the list has no rows before
				// that, so a click can only arrive once the adapter exists.
				MyCoachItemBean item = (MyCoachItemBean) mAdapter.getItem(position);
				Intent intent = new Intent(MyCoachActivity.this, ChatActivity.class);
				// The coach's username is passed to ChatActivity under the "userId" extra.
				intent.putExtra("userId", item.username);
				startActivity(intent);
			}
		});

		getMyCoachList();
	}

	private void getMyCoachList() {
		RequestParams params = new RequestParams();
		// Uses the same "xtoken" and "uid" key names that LoginActivity.saveLoginInfo writes.
		params.put("xtoken", PlanSharedPref.getInstance(this).readString(
				"xtoken"));
		params.put("uid", PlanSharedPref.getInstance(this).readInt("uid"));
		params.setUseJsonStreamer(true);

		String url = "https://203.0.113.10/bellenor/index.php/home/Coach/getMyCoachList";
		client.post(this, url, params, new PlanJsonResponseHandler<MyCoachBean>(
				MyCoachBean.class) {

			@Override
			public void success(int code, MyCoachBean t, String result) {
				// A null or empty list leaves the ListView without an adapter, so the screen shows
				// no rows and no message.
				if (t.coach_list != null && t.coach_list.size() > 0) {
					mCoachList = t.coach_list;
					mAdapter = new MyCoachAdapter(MyCoachActivity.this,
							mCoachList);
					mLvMyCoachList.setAdapter(mAdapter);
				}
			}

			@Override
			public void failure(int code, Throwable e) {
				// A network-level failure shows the exception's message, while server errors in
				// error below show usermsg instead.
				Toast.makeText(MyCoachActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(int code, int errno, String errmsg, String usermsg) {
				Toast.makeText(MyCoachActivity.this, usermsg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
