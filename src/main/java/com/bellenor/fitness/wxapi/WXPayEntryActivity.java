/*
 * Handles WeChat payment callbacks. Both onCreate and onNewIntent pass the intent to the SDK,
 * which calls onResp. A payment-result response triggers a server check of the trade using the
 * stored xtoken and noncestr. Every outcome of that check closes the activity: success opens
 * MainActivity and errors show a toast. Responses of other types do nothing and leave the activity
 * open.
 */
package com.bellenor.fitness.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellenor.fitness.activity.MainActivity;
import com.bellenor.fitness.bean.PayStatusBean;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
    
    private PlanHttpRestClient client = PlanHttpRestClient.getInstance();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent() pointing at the newest intent before the SDK handles it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {	
		int type = resp.getType();
		
		// 5: 支付结果回调
		if(type == 5){
			checkPayStatus();
		}
	}

	private void checkPayStatus() {
		// xtoken is the value WXEntryActivity saves after login; either read returns null if its
		// key was never stored.
		final String token = PlanSharedPref.getInstance(this).readString("xtoken");
		final String noncestr =  PlanSharedPref.getInstance(this).readString("noncestr");
		RequestParams params = new RequestParams();
		params.put("xtoken", token);
		params.put("noncestr", noncestr);
		params.setUseJsonStreamer(true);
		// The PayStatusBean is not inspected; any success callback leads to MainActivity
		// regardless of its contents.
		client.post(this, "https://203.0.113.10/bellenor/index.php/home/Order/checkTradeStatus", params, new PlanJsonResponseHandler<PayStatusBean>(PayStatusBean.class) {

			@Override
			public void success(int resultcode, PayStatusBean t, String result) {
				UIUtils.openActivity(WXPayEntryActivity.this, MainActivity.class);
				finish();
			}

			@Override
			public void failure(int resultcode, Throwable e) {
				UIUtils.showShortToast(e.getMessage());
				finish();
			}

			@Override
			public void error(int resultcode, int errno, String message,
					String usermessage) {
				UIUtils.showShortToast(usermessage);
				finish();
			}
			
		});
	}

}
