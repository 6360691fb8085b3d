package com.lantefen.intellimd.wxapi;

import com.branoro.wxsdk.WeChatEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * <p>功能描述：用于处理微信回调的Activity</p>
 */
public class WXEntryActivity extends WeChatEntryActivity implements IWXAPIEventHandler {

}
