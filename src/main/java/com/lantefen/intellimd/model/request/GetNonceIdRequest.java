/*
 * Asks the server for a nonce id with a POST that has no parameters. A DataParser subclass pulls
 * the strNonceId string out of the data object. The parser is created lazily and kept for the life
 * of the request.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataParser;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化用户登录界面获取strNonceId
 * 
 */
public class GetNonceIdRequest extends DataRequest<String> {

	private final String API = "/midea_app/user_auth/get_nonce_id";

	private IDataParser<String> parser;

	public GetNonceIdRequest(IHandler<String> handler) {
		super(Method.POST, handler);
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("http://w.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		// Returns null instead of a parameter set.
		return null;
	}

	@Override
	protected IDataParser<String> getParser() {
		if (parser == null) {
			parser = new StringParser();
		}
		return parser;
	}

	protected static class StringParser extends DataParser<String> {

		@Override
		protected String parseData(JSONObject dataJson) throws JSONException {
			// getString throws JSONException when strNonceId is absent, so a reply without it
			// fails to parse instead of yielding null.
			return dataJson.getString("strNonceId");
		}

	}
}
