// Stand-in for the WeChat open SDK (not available from any registry): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** 1 = SendAuth, 5 = pay. */
	public abstract int getType();
}
