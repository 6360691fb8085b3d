package com.branoro.wxsdk.auth;

/**
 * @see 微信授权回调接口
 */
public interface IWeAuthHandler {
	/**
	 * 授权开始回调
	 */
	void onStart();

	/**
	 * 授权结束回调
	 * @param result 授权结果
	 */
	void onAuth(AuthResult result);
}
