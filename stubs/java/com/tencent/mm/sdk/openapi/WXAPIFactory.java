// Stand-in for the WeChat open SDK (not available from any registry). There is no WeChat app: a SendAuth
// request is answered at once with a fresh random code, a pay request always with "user cancelled"
// (nothing here can report a payment), each by starting the app's <package>.wxapi.WXEntryActivity /
// WXPayEntryActivity with the answer in the extras, as WeChat does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
	private static final String KEY_TYPE = "_wxapi_command_type";
	private static final String KEY_CODE = "_wxapi_sendauth_resp_token";
	private static final String KEY_STATE = "_wxapi_sendauth_resp_state";
	private static final String KEY_PREPAY_ID = "_wxapi_payresp_prepayid";

	/** Only keeps the context: callers may pass an activity before it is attached. */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String pkg = context.getPackageName();
			Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(KEY_TYPE, req.getType());
			if (req instanceof SendAuth.Req) {
				intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
						.putExtra(KEY_CODE, UUID.randomUUID().toString().replace("-", ""))
						.putExtra(KEY_STATE, ((SendAuth.Req) req).state);
			} else if (req instanceof PayReq) {
				intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
						.putExtra(KEY_PREPAY_ID, ((PayReq) req).prepayId);
			} else {
				return false;
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			int type = intent == null ? 0 : intent.getIntExtra(KEY_TYPE, 0);
			BaseResp resp;
			if (type == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.errCode = BaseResp.ErrCode.ERR_OK;
				auth.code = intent.getStringExtra(KEY_CODE);
				auth.state = intent.getStringExtra(KEY_STATE);
				resp = auth;
			} else if (type == PayResp.TYPE) {
				PayResp pay = new PayResp();
				pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL; // billing always answers unpaid
				pay.prepayId = intent.getStringExtra(KEY_PREPAY_ID);
				resp = pay;
			} else {
				return false;
			}
			handler.onResp(resp);
			return true;
		}
	}
}
