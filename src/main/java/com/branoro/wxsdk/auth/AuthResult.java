/*
 * Outcome of one authorization: the Result kind plus an optional token, message and server error
 * code.
 */
package com.branoro.wxsdk.auth;

public class AuthResult {
	public Result result;
	public WeToken token;
	public String message;
	public int errCode;

	public AuthResult() {
	}

	public AuthResult(Result result, WeToken token) {
		this(result, token, "");
	}

	public AuthResult(Result result, WeToken token, String message) {
		this(result, token, message, 0);
	}

	public AuthResult(Result result, String message, int errCode) {
		this(result, null, message, errCode);
	}

	/**
	 * Every other constructor chains here; shorter forms default to an empty message and errCode
	 * 0, and the message-and-code form leaves token null.
	 */
	public AuthResult(Result result, WeToken token, String message, int errCode) {
		this.result = result;
		this.token = token;
		this.message = message;
		this.errCode = errCode;
	}

	public enum Result {
		Success, Cancelled, Failed, Timeout, Denied
	}
}
