// Stand-in for the WeChat open SDK (not available from any registry): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	/** 1 = SendAuth, 5 = pay. */
	public abstract int getType();
}
