// Stand-in for the WeChat open SDK (not available from any registry): WeChat sign-in request/answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		/** The one-time code the app's server exchanges for the user's WeChat identity. */
		public String code;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
