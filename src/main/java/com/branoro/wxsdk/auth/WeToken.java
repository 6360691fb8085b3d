/*
 * Holds the fields of the access-token reply; decode never sets unionId.
 */
package com.branoro.wxsdk.auth;

public class WeToken {
	public String accessToken;
	public long expiresIn;
	public String refreshToken;
	public String openId;
	public String unionId;
	public String scope;
}
