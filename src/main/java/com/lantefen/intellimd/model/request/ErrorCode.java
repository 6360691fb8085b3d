package com.lantefen.intellimd.model.request;

/**
 * Server error codes compared with DataResult.errCode. UNLOGIN and UNLOGIN2 are two different
 * values that both mean the user is not logged in, so a check for that state needs to accept
 * either one.
 */
public class ErrorCode {
    // 1.常用错误码
    // Invalid argument - 该参数错误
    public static final int ERROR_ARGUMENT = 539299841;
    // Incorrect ID（Incorrect cookie, uid and sAppToken.pwrd） - 当前非登录状态
    public static final int UNLOGIN = 1010;
    // Incorrect ID（Incorrect cookie, uid and sAppToken.pwrd） - 当前非登录状态
    public static final int UNLOGIN2 = 539299862;
    // Incorrect cookie, uid and sAppToken.pwrd. - cookie错误
    public static final int ERROR_INCORRECT_ID = 539299876;
    // Already exist.mobile - 当前手机已经注册过
    public static final int ERROR_ALREADY_EXIST = 539299907;
    // Check Password validation Failed - 修改密码时,校验当前密码错误
    public static final int ERROR_CHECK_PASSWORD_FAILED = 539299908;
    // Password dose not exist - 修改密码时，没有原密码

    public static final int ERROR_NO_PASSWORD = 539299910;

    // 2.登录注册相关的错误码
    // ImageVerify Code Incorrect - 图像校验码错误
    public static final int ERROR_INCORRECT_IMAGE_VERIFY = 539365411;
    // Need ImageVerify Code - 该手机号登录图像验证码校验开关打开
    public static final int ERROR_NEED_IMAGE_VERIFY = 539365412;

}
