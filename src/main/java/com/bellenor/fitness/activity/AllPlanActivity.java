/*
 * Fetches the user's plan list from the server and shows it in a list, and tapping a row opens
 * PlanActivity for that plan. onCreate binds the views before posting the request, so the list
 * view already exists when the asynchronous success callback attaches the adapter. The response
 * bean is kept in mBean and shared between that callback and the row click handler, which ignores
 * taps until the bean is set. The close button also updates the stored registration flags before
 * leaving.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.bellenor.fitness.R;
import com.bellenor.fitness.adapter.AllPlanListAdapter;
import com.bellenor.fitness.bean.AllPlanBean;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;
import com.bellenor.fitness.utils.ZHLOG;

public class AllPlanActivity extends BaseActivity {

    private ImageView mIvClose;
    private ListView mListView;
    PlanHttpRestClient client = PlanHttpRestClient.getInstance();
    AllPlanListAdapter mAdapter;
    /**
     * Null until the request succeeds; the row click handler reads plan_list from it by position.
     */
    AllPlanBean mBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_plan);
        initView();
        getAllPlanList();
    }

    private void getAllPlanList() {

        RequestParams params = new RequestParams();
        // The request's only parameter is the token saved under "xtoken".
        params.put("xtoken", PlanSharedPref.getInstance(this).readString("xtoken"));
        // Sends the parameters as a JSON body rather than as form fields.
        params.setUseJsonStreamer(true);

        client.post(this, "https://203.0.113.10/bellenor/index.php/home/Plan/getAllPlanList", params,
                new PlanJsonResponseHandler<AllPlanBean>(AllPlanBean.class) {

                    @Override
                    public void success(int code, AllPlanBean t, String result) {
                        ZHLOG.d(result);
                        mBean = t;
                        // A null bean leaves the list without an adapter, so it stays empty and
                        // row taps are ignored.
                        if (mBean != null) {
                            mAdapter = new AllPlanListAdapter(AllPlanActivity.this, mBean);
                            mListView.setAdapter(mAdapter);
                        }
                    }

                    // Transport failures and server-side errors are only logged, and the list
                    // stays empty.
                    @Override
                    public void failure(int code, Throwable e) {
                        ZHLOG.d(e.getMessage());
                    }

                    @Override
                    public void error(int code, int errno, String errmsg, String usermsg) {
                        ZHLOG.d(usermsg);
                    }
                });
    }

    private void initView() {
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mListView = (ListView) findViewById(R.id.lv_all_plan_list);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Right after registration, closing this screen clears isRegistered, sets
                // isLogined and opens MainActivity. Later closes, with the flag cleared, just
                // finish.
                boolean isRegistered = PlanSharedPref.getInstance(AllPlanActivity.this).readBoolean("isRegistered");
                if (isRegistered) {
                    PlanSharedPref.getInstance(AllPlanActivity.this).saveValue("isRegistered", false);
                    PlanSharedPref.getInstance(AllPlanActivity.this).saveValue("isLogined", true);
                    UIUtils.openActivity(AllPlanActivity.this, MainActivity.class);
                    finish();
                }
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBean != null && mBean.plan_list != null) {
                    // The row position indexes plan_list directly, so the adapter must keep its
                    // rows in the same order as plan_list.
                    int pid = mBean.plan_list.get(position).id;
                    Bundle bundle = new Bundle();
                    bundle.putInt("pid", pid);
                    UIUtils.openActivity(AllPlanActivity.this, PlanActivity.class, bundle);
                }
            }
        });
    }
}
