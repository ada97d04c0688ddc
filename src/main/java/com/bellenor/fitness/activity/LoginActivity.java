/*
 * Phone-and-password login screen that signs in to two back ends in sequence. The two text
 * watchers gate the login button, onLogin posts the credentials over HTTP, and on success
 * saveLoginInfo stores the returned profile and token before the chat SDK login runs with the same
 * username and encoded password. Only when that second login succeeds does the screen load chat
 * groups and conversations, open MainActivity and finish; the other outcomes dismiss the loading
 * dialog and show a toast. mDialog is shared by all these paths and is shown once at the start of
 * onLogin.
 */
package com.bellenor.fitness.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.RequestParams;
import com.bellenor.fitness.R;
import com.bellenor.fitness.bean.LoginBean;
import com.bellenor.fitness.dialog.LoadingDialog;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.CommonUtis;
import com.bellenor.fitness.utils.UIUtils;
import com.bellenor.fitness.utils.ZHLOG;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIvLeft;
	private EditText mEtPhone;
	private EditText mEtPasswd;
	private TextView mTvLogin;
	private TextView mTvLostPasswd;

	private ImageView mIvLock;

	private PlanHttpRestClient client = PlanHttpRestClient.getInstance();
	private LoadingDialog mDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		mIvLeft = (ImageView) findViewById(R.id.iv_login_left);
		mEtPhone = (EditText) findViewById(R.id.et_login_phone);
		mEtPasswd = (EditText) findViewById(R.id.et_login_passwd);
		mTvLogin = (TextView) findViewById(R.id.tv_login_login);
		mTvLostPasswd = (TextView) findViewById(R.id.tv_login_lostpasswd);
		mIvLock = (ImageView) findViewById(R.id.iv_login_lock);
		
		// Starts disabled; only the watchers below can enable it, once both fields meet the length
		// rules.
		mTvLogin.setEnabled(false);

		mIvLeft.setOnClickListener(this);
		mTvLogin.setOnClickListener(this);
		mTvLostPasswd.setOnClickListener(this);
		
		mDialog = new LoadingDialog(this);
		mDialog.setTitle("登录中...");
		
		// Each watcher fires only for its own field, so each one also reads the other field;
		// together they enable the button only when the phone text is exactly 11 characters and
		// the password is at least 6. Example: with 11 phone digits already typed, a 5-character
		// password leaves the button grey and disabled, and the sixth character turns it blue and
		// enabled.
		mEtPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 11) {
					String strPasswd = mEtPasswd.getText().toString();
					if(!TextUtils.isEmpty(strPasswd) && strPasswd.length() >= 6){
						mTvLogin.setBackgroundResource(R.drawable.bg_round_blue);
						mTvLogin.setTextColor(getResources().getColor(R.color.white));
						mTvLogin.setEnabled(true);
					}else{
						mTvLogin.setBackgroundResource(R.drawable.bg_round_grey);
						mTvLogin.setTextColor(getResources().getColor(R.color.grey8f9399));
						mTvLogin.setEnabled(false);
					}
				}else{
					mTvLogin.setBackgroundResource(R.drawable.bg_round_grey);
					mTvLogin.setTextColor(getResources().getColor(R.color.grey8f9399));
					mTvLogin.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mEtPasswd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirror of the phone check: here the length tested is the password's, and the
				// phone is read fresh from its field.
				if(s.length() >= 6){
					String strPhone = mEtPhone.getText().toString();
					if(!TextUtils.isEmpty(strPhone) && strPhone.length() == 11){
						mTvLogin.setBackgroundResource(R.drawable.bg_round_blue);
						mTvLogin.setTextColor(getResources().getColor(R.color.white));
						mTvLogin.setEnabled(true);
					}else{
						mTvLogin.setBackgroundResource(R.drawable.bg_round_grey);
						mTvLogin.setTextColor(getResources().getColor(R.color.grey8f9399));
						mTvLogin.setEnabled(false);
					}
				}else{
					mTvLogin.setBackgroundResource(R.drawable.bg_round_grey);
					mTvLogin.setTextColor(getResources().getColor(R.color.grey8f9399));
					mTvLogin.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_left:
			onLeft();
			break;
		
		case R.id.tv_login_login:
			onLogin();
			break;

		case R.id.tv_login_lostpasswd:
			onLostPasswd();
			break;
		}
	}

	private void onLeft() {
		LoginActivity.this.finish();
	}

	private void onLogin() {
		// Shown before validation, so the empty-input branch has to dismiss it again before
		// returning.
		mDialog.show();
		final String username = mEtPhone.getText().toString();
		final String password = mEtPasswd.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			mDialog.dismiss();
			Toast.makeText(this, "用户名或者密码为空", Toast.LENGTH_SHORT).show();
			return;
		}

		ZHLOG.d("username=" + username);

		RequestParams params = new RequestParams();
		params.put("username", username);
		// The password is sent only as the string returned by CommonUtis.shaEncode, and the same
		// encoding is used for the chat login and for the value saveLoginInfo stores.
		String shaPassword = CommonUtis.shaEncode(password);
		params.put("password", shaPassword);
		params.setUseJsonStreamer(true);

		String url = "https://203.0.113.10/bellenor/index.php/home/User/login";
		client.post(this, url, params, new PlanJsonResponseHandler<LoginBean>(
				LoginBean.class) {

			@Override
			public void success(int code, LoginBean t, String result) {
				// Saved before the chat login starts, so the token and uid are already stored even
				// if the chat login then fails.
				saveLoginInfo(t);
				// The callbacks below route their dialog and view changes through runOnUiThread,
				// since those changes must happen on the main thread.
				EMChatManager.getInstance().login(username, CommonUtis.shaEncode(password), new EMCallBack() {//回调

					@Override
									
					public void onSuccess() {
					
					
						runOnUiThread(new Runnable() {
							public void run() {
								mDialog.dismiss();
								
						    
						        // Loads the chat SDK's groups and conversations before
						        // MainActivity opens; finish then removes this screen from the
						        // back stack.
						        EMGroupManager.getInstance().loadAllGroups();
						        EMChatManager.getInstance().loadAllConversations();
									UIUtils.openActivity(LoginActivity.this, MainActivity.class);
									finish();
								
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
						mDialog.dismiss();
					}

					@Override
					public void onError(int code, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								mDialog.dismiss();
								Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}

			@Override
			public void failure(int code, Throwable e) {
				mDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败，请检查网络是否连接",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(int code, int errno, String errmsg, String usermsg) {
				mDialog.dismiss();
				Toast.makeText(LoginActivity.this, usermsg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Writes the response fields and the typed username into the private "config" preferences,
	 * reading phone and password again from the fields rather than taking them from onLogin.
	 * isLogined is true only when the response errno is 0, and commit writes synchronously on the
	 * calling thread, so it must come last for the edits to take effect.
	 */
	private void saveLoginInfo(LoginBean t) {
		String username = mEtPhone.getText().toString();
		String password = mEtPasswd.getText().toString();

		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("xtoken", t.xtoken);
		editor.putInt("uid", t.data.uid);
		editor.putString("nicker", t.data.nicker);
		editor.putString("header", t.data.header);
		
		editor.putString("username", username);
		editor.putString("password", CommonUtis.shaEncode(password));
		
		editor.putString("name", t.data.name);
		editor.putString("phone", t.data.phone);
		editor.putInt("gender", t.data.gender);
		editor.putBoolean("isLogined", t.errno == 0);
		editor.commit();
	}

	private void onLostPasswd() {
	}
}
