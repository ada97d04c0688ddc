/*
 * Startup router driven by the stored "isLogined" flag. When the flag is false it opens
 * GuideActivityEx. When it is true it logs in again with the saved username and password, first at
 * the HTTP login endpoint and then with the chat SDK. MainActivity opens only if both succeed.
 * Missing credentials, a network failure, a server error or a chat login error all lead to
 * GuideActivity instead. saveLoginInfo stores the server's login response between the two steps.
 */
package com.bellenor.fitness.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.RequestParams;
import com.bellenor.fitness.R;
import com.bellenor.fitness.bean.LoginBean;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;

public class SplashActivity extends BaseActivity {
	PlanHttpRestClient client = PlanHttpRestClient.getInstance();
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		boolean isLogined = PlanSharedPref.getInstance(this).readBoolean("isLogined");
		if(isLogined){
			autoLogin();
		}else{
			UIUtils.openActivity(this, GuideActivityEx.class);
			finish();
		}


	}
	private void autoLogin(){
		final String username = PlanSharedPref.getInstance(this).readString("username");
		final String password = PlanSharedPref.getInstance(this).readString("password");
		// If either credential is empty, the network is skipped and the user goes straight to
		// GuideActivity.
		if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
			UIUtils.openActivity(this, GuideActivity.class);
			finish();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		// With setUseJsonStreamer, the loopj client sends the parameters as a JSON body instead of
		// form fields.
		params.setUseJsonStreamer(true);
		client.post(this, "https://203.0.113.10/bellenor/index.php/home/User/login",params, new PlanJsonResponseHandler<LoginBean>(LoginBean.class) {

			@Override
			public void success(int code, final LoginBean t,String result) {
				// The response is saved before the chat login, so the token and profile are stored
				// even if the chat step then fails.
				saveLoginInfo(t);
				EMChatManager.getInstance().login(username, password, new EMCallBack() {

					@Override
					public void onSuccess() {
						// Groups and conversations are loaded on the UI thread before MainActivity
						// opens, so they are ready when the main screen starts.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 加载所有群组信息
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								UIUtils.openActivity(SplashActivity.this, MainActivity.class);
								finish();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// A failed chat login falls back to GuideActivity, although the HTTP login
						// already succeeded.
						UIUtils.openActivity(SplashActivity.this, GuideActivity.class);
						finish();
					}
				});
			}
			@Override
			public void failure(int code, Throwable e) {
				UIUtils.openActivity(SplashActivity.this, GuideActivity.class);
				finish();
			}

			@Override
			public void error(int code, int errno, String errmsg, String usermsg) {
				UIUtils.openActivity(SplashActivity.this, GuideActivity.class);
				finish();
			}
		});
	}
	/**
	 * Writes to the "config" preferences file. commit() saves synchronously before returning.
	 */
	private void saveLoginInfo(LoginBean t){
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("xtoken", t.xtoken);
		editor.putInt("uid", t.data.uid);
		editor.putString("nicker", t.data.nicker);
		editor.putString("header", t.data.header);
		// The flag follows the server's errno: 0 stores true, and any other value, such as 1,
		// stores false.
		editor.putBoolean("isLogined", t.errno==0);
		editor.commit();
	}
}
