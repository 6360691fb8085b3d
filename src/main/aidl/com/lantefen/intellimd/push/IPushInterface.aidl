package com.lantefen.intellimd.push;

interface IPushInterface {
    void initParam(int uid, String subkey, String province, String city, String deviceArea, int regionCode);
    void startPushJNI();
    void endPushJNI();
}
