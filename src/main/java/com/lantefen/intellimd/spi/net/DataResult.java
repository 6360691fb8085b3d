/*
 * Plain holder the parsers fill with code, message and payload; data stays null when the reply has
 * no usable data.
 */
package com.lantefen.intellimd.spi.net;

public class DataResult<T> {
    public int errCode;
    public String errMsg;
    public T data;
}
