/*
 * Holds the QQ application identifiers; APP_ID seeds each Tencent instance.
 */
package com.lantefen.intellimd.social.qq;

public class Constants {
    //应用的ID
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    //应用的缉密钥
    public static final String APP_KEY = "YOUR_QQ_APP_KEY";
}
