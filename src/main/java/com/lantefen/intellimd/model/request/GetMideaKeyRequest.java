/*
 * Fetches a single string key from the log endpoint with a POST and returns it in a DataResult
 * through its own parser. The parser accepts the error code and message under either lower-case or
 * camel-case keys. It takes the key value from the JSON body and falls back to a stored cookie of
 * the same name when the body lacks it.
 */
package com.lantefen.intellimd.model.request;

import android.text.TextUtils;

import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.DataResult;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;
import com.branoro.foundation.utils.NumericUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMideaKeyRequest extends DataRequest<String> {

	private final String API = "/common/log/mk";

	private IDataParser<String> parser;

	public GetMideaKeyRequest(IHandler<String> handler) {
		super(Method.POST, handler);
	}

	@Override
	protected String buildHttpUrl() {
		return DataHelper.buildUrl("http://w.vendor.example", API, null);
	}

	@Override
	protected RequestParams buildParams() throws Exception {
		// Returns an empty parameter set rather than null.
		return new RequestParams();
	}

	@Override
	protected IDataParser<String> getParser() {
		// The parser is built on the first call and reused for later calls on the same request
		// object.
		if (parser == null) {
			parser = new StringParser();
		}
		return parser;
	}

	protected static class StringParser implements IDataParser<String> {

		@Override
		public DataResult<String> parse(String json) throws JSONException {
			final JSONObject jObj = new JSONObject(json);

			String errCodeStr = jObj.optString("errcode");
			// optString gives an empty string for a missing key, so the camel-case spelling is
			// tried next: for {"errCode":"1010"} errCodeStr ends up as "1010", the value of
			// ErrorCode.UNLOGIN.
			if (TextUtils.isEmpty(errCodeStr)) {
				errCodeStr = jObj.optString("errCode");
			}

			String errMsg = jObj.optString("errmsg");
			if (TextUtils.isEmpty(errMsg)) {
				errMsg = jObj.optString("errMsg");
			}

			String data = jObj.optString("midea_mk");// parse data from json
			if (TextUtils.isEmpty(data)) {
				data = DataRequest.getCookie("midea_mk");// parse data from
															// cookie when data
															// is not available
															// in json
			}

			final DataResult<String> result = new DataResult<String>();
			// 0 is passed to NumericUtils as the default value for the code string.
			result.errCode = NumericUtils.parseInt(errCodeStr, 0);
			result.errMsg = errMsg;
			result.data = data;
			return result;
		}

	}
}
