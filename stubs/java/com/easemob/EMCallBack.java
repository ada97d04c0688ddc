// Stand-in for the Easemob chat SDK (not available from any registry): result callback of SDK calls.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
