package com.bellenor.fitness.hxhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信帮助类: keeps the chat (HX) user name and password in the app's default SharedPreferences
 * and logs out of the chat SDK. The instance PlanApplication creates is the one getInstance returns.
 */
public class DemoHXSDKHelper {
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	private static DemoHXSDKHelper me;

	private Context appContext;
	private String hxId;
	private String password;

	public DemoHXSDKHelper() {
		me = this;
	}

	public static DemoHXSDKHelper getInstance() {
		return me;
	}

	public void onInit(Context context) {
		appContext = context.getApplicationContext();
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	public String getHXId() {
		if (hxId == null) {
			hxId = getPrefs().getString(PREF_USERNAME, null);
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		if (getPrefs().edit().putString(PREF_USERNAME, hxId).commit()) {
			this.hxId = hxId;
		}
	}

	public String getPassword() {
		if (password == null) {
			password = getPrefs().getString(PREF_PWD, null);
		}
		return password;
	}

	public void setPassword(String password) {
		if (getPrefs().edit().putString(PREF_PWD, password).commit()) {
			this.password = password;
		}
	}

	/**
	 * 退出登录
	 * @param unbindDeviceToken 是否解绑设备token (no push service here, so unused)
	 * @param callback may be null
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
