/*
 * Fetches the latest package information with a GET that carries the platform constant. A private
 * inner parser maps the reply onto NewPackageInfosVO. Missing fields fall back to org.json
 * defaults: empty strings for version, address and message, and false for the force flag.
 */
package com.lantefen.intellimd.model.request;

import com.lantefen.intellimd.model.vo.NewPackageInfosVO;
import com.lantefen.intellimd.spi.net.DataHelper;
import com.lantefen.intellimd.spi.net.DataParser;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IDataParser;
import com.lantefen.intellimd.spi.net.IHandler;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateRequest extends DataRequest<NewPackageInfosVO> {

    private final String PARAM_PLATFORM = "platform";

    private static final String API = "/app/getVersion";

    private IDataParser<NewPackageInfosVO> parser;

    public CheckUpdateRequest(IHandler<NewPackageInfosVO> handler) {
        super(Method.GET, handler);
    }

    @Override
    protected String buildHttpUrl() {
        return DataHelper.buildUrl("http://yun.appliance.example", API, null);
    }

    @Override
    protected RequestParams buildParams() throws Exception {
        RequestParams params = new RequestParams();
        // The platform value is a RequestUtils constant; the caller supplies only the handler.
        params.put(PARAM_PLATFORM, RequestUtils.PLATFORM);
        return params;
    }

    @Override
    protected IDataParser<NewPackageInfosVO> getParser() {
        // Built on first use and then kept, so repeated calls return the same parser.
        if (parser == null) {
            parser = new NewPackageInfosParser();
        }
        return parser;
    }

    /**
     * Inner non-static class, so each parser keeps a reference to the enclosing request. It reads
     * version, download address, force flag and message from the top-level reply object.
     */
    private class NewPackageInfosParser extends DataParser<NewPackageInfosVO> {

        @Override
        protected NewPackageInfosVO parseData(JSONObject json) throws JSONException {
            NewPackageInfosVO infos = new NewPackageInfosVO();
            infos.version = json.optString("version");
            infos.packageUrl = json.optString("addr");
            // Any nonzero number counts as forced, e.g. 1 or 2 gives true, while a missing key
            // reads as 0 and gives false.
            infos.force = json.optInt("force") != 0;
            infos.whatsNew = json.optString("msg");
            return infos;
        }

    }

}
