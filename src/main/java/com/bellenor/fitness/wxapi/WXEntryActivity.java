/*
 * Handles WeChat login callbacks. onCreate hands the launch intent to the SDK, which calls onResp.
 * An approved auth code is posted to the server's weixinLogin endpoint. A successful reply is
 * saved to the "config" preferences before MainActivity opens and this activity closes. Server
 * errors and request failures are only logged and leave the activity open.
 */
package com.bellenor.fitness.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellenor.fitness.activity.MainActivity;
import com.bellenor.fitness.bean.WeixinLoginBean;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.UIUtils;
import com.bellenor.fitness.utils.ZHLOG;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // The SDK dispatches the intent to onReq or onResp on this activity.
        api.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		this.handleIntent(intent);
	}
	
	private void handleIntent(Intent intent){
	}

	@Override
	public void onReq(BaseReq req) {
		ZHLOG.d("onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		// 用户取消、拒绝授权或其他类型的回应：不登录
		if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
			finish();
			return;
		}
		SendAuth.Resp authResp = (SendAuth.Resp) resp;
		ZHLOG.d("code received");
		
		RequestParams params = new RequestParams();
		params.put("code", authResp.code);
		// Sends the parameters as a JSON body rather than as form fields.
		params.setUseJsonStreamer(true);
		final String url = "https://203.0.113.10/bellenor/index.php/home/User/weixinLogin";
		client.post(this, url, params, new PlanJsonResponseHandler<WeixinLoginBean>(WeixinLoginBean.class) {

			@Override
			public void success(int resultcode, WeixinLoginBean t, String result) {
				// commit is synchronous, so the login values are stored before MainActivity
				// starts.
				saveLoginInfo(t);
				UIUtils.openActivity(WXEntryActivity.this, MainActivity.class);
				finish();
			}

			@Override
			public void failure(int resultcode, Throwable e) {
				// e.getMessage() may be null; ZHLOG.d turns it into the text "null".
				ZHLOG.d(e.getMessage());
			}

			@Override
			public void error(int resultcode, int errno, String message,
					String usermessage) {
				ZHLOG.d(usermessage);
			}
			
		});
	}
	
	protected void saveLoginInfo(WeixinLoginBean t) {
		// Same file name as PlanSharedPref.spKey, so PlanSharedPref reads these values, such as
		// xtoken in WXPayEntryActivity.
		final String spKey ="config";
		final SharedPreferences sp = getSharedPreferences(spKey, Context.MODE_PRIVATE);
		
		final SharedPreferences.Editor editor = sp.edit();
        editor.putString("xtoken", t.xtoken);
        editor.putInt("uid", t.uid);
        editor.putString("nicker", t.nicker);
        editor.putString("header", t.header);
        // True only when the reply's errno is 0.
        editor.putBoolean("isLogined", t.errno==0);
        editor.commit();
	}
}
