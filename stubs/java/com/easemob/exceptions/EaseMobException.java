// Stand-in for the Easemob chat SDK (not available from any registry): SDK error with an error code
// (-1001 network, -1015 user exists, -1021 no permission, -1025 invalid user name).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
