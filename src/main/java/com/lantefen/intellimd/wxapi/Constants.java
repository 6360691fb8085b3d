/*
 * Holds the WeChat app credentials and the login state and scope values. AppRegister registers
 * AppId.
 */
package com.lantefen.intellimd.wxapi;

public class Constants {
    public  static final  String AppId = "YOUR_WECHAT_APP_ID";
    public  static final  String AppSecret = "YOUR_WECHAT_APP_SECRET";

    public static final String State = "wechat_demo_test";
    public static final String Scope = "snsapi_userinfo";
}
