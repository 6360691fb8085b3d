/*
 * Contract for turning a raw reply body into a DataResult; malformed JSON surfaces as
 * JSONException.
 */
package com.lantefen.intellimd.spi.net;

import org.json.JSONException;

public interface IDataParser<T> {
    public DataResult<T> parse(String jsonText) throws JSONException;
}
