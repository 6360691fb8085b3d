/*
 * Requests a verification code for a phone number with a GET to the w host. The mobile parameter
 * is always sent. An image verification code is added only when the caller supplied a non-empty
 * one.
 */
package com.lantefen.intellimd.model.request;

import android.text.TextUtils;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.VoidParser;

import com.loopj.android.http.RequestParams;

/**
 * 登录创建用户中使用，获取验证码请求
 * 
 */
public class GetVerifyCodeRequest extends DataRequest<Void> {
	private final String API = "/my/index/getverifycodeV2";

	private final String PARAM_PHONE = "mobile";
	private final String PARAM_IMAGE_CODE = "strImageVerifyCode";

	private IDataParser<Void> parser;

	private String phone;
	private String imageCode;

	public GetVerifyCodeRequest(String phone, IHandler<Void> handler) {
		// The short form passes a null image code, so buildParams leaves strImageVerifyCode out.
		this(phone, null, handler);
	}
	
	public GetVerifyCodeRequest(String phone, String imageCode, IHandler<Void> handler){
		super(Method.GET, handler);
		this.phone = phone;
		this.imageCode = imageCode;
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("http://w.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		final RequestParams params = new RequestParams();
		params.put(PARAM_PHONE, phone);
		// TextUtils.isEmpty treats both null and "" as empty: with imageCode "" only mobile is
		// sent, and with "ab12" both parameters are sent.
		if(!TextUtils.isEmpty(imageCode)){
			params.put(PARAM_IMAGE_CODE, imageCode);
		}
		return params;
	}

	@Override
	protected IDataParser<Void> getParser() {
		if (parser == null) {
			// VoidParser is used because this call returns no data payload.
			parser = new VoidParser();
		}
		return parser;
	}
}
