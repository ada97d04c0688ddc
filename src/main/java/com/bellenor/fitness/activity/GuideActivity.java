/*
 * Entry screen offering three routes: a WeChat authorization request, the registration screen, or
 * the login screen. onCreate creates and registers the IWXAPI handle before initView wires the
 * buttons, so mWxApi is ready before any click can reach onWeixinLogin. onClick dispatches on the
 * clicked view's id to one of three private handlers.
 */
package com.bellenor.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellenor.fitness.R;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.utils.UIUtils;

import java.io.File;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();
	private TextView mTvWeixnLogin;
	private TextView mTvRegister;
	private TextView mTvLogin;

	private IWXAPI mWxApi;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The third argument true asks the SDK to check the app signature, and registerApp must
		// then be called with the same app id before sendReq is used.
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		mWxApi.registerApp("YOUR_WEIXIN_APP_ID");

		File externalFilesDir = PlanApplication.instance
				.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		if (externalFilesDir != null)
			externalFilesDir.getPath();

		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_guide);
		mTvWeixnLogin = (TextView) findViewById(R.id.tv_guide_weixin);
		mTvRegister = (TextView) findViewById(R.id.tv_guide_register);
		mTvLogin = (TextView) findViewById(R.id.tv_guide_login);
		mTvWeixnLogin.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
		mTvLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guide_weixin:
			onWeixinLogin();
			break;

		case R.id.tv_guide_register:
			onRegister();
			break;

		case R.id.tv_guide_login:
			onLogin();
			break;
		}
	}

	private void onWeixinLogin() {
		// Builds an authorization request whose snsapi_userinfo scope asks for profile access; the
		// state string comes back with the reply, so that reply can be matched to this request.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "weixin_login";
		mWxApi.sendReq(req);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one, not the intent
		// that first created the activity.
		setIntent(intent);
	}

	private void onRegister() {
		UIUtils.openActivity(this, RegisterActivity.class);
	}

	private void onLogin() {
		UIUtils.openActivity(this, LoginActivity.class);
	}
}
