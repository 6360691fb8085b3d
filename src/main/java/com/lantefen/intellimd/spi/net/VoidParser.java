/*
 * Parser for replies whose payload is ignored: only the code and message matter, and data is
 * always null.
 */
package com.lantefen.intellimd.spi.net;

import org.json.JSONException;
import org.json.JSONObject;

public class VoidParser extends DataParser<Void> {
    @Override
    protected Void parseData(JSONObject jsonData) throws JSONException {
        return null;
    }
}
