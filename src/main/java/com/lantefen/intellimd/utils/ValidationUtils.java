/*
 * Static input checks: a phone number by length and first character only, and a password by
 * minimum length and an allowed character set.
 */
package com.lantefen.intellimd.utils;

import android.text.TextUtils;

/**
 * The validation Utils.
 *
 * @Description: 验证工具类
 */
public class ValidationUtils {
    public static final String PASSWORD_CHARSETS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_#@$!&";

    /**
     * 手机号验证
     *
     * @param mobiles 手机号
     * @return 输入的手机号是否正确
     */

    public static boolean isMobileNumber(String mobiles) {
        // Digits are not checked: any 11-character string starting with "1" passes, e.g.
        // "1abcdefghij".
        if (TextUtils.isEmpty(mobiles) || mobiles.length() != 11 || !mobiles.startsWith("1")) return false;
        return true;
    }

    /**
     * 密码验证
     *
     * @param password 密码
     * @return return
     */
    public static boolean isValidPassword(String password) {
        // Needs at least 6 characters with no upper limit, and every character must appear in
        // PASSWORD_CHARSETS, so "abc 123" fails on the space.
        if (TextUtils.isEmpty(password))
            return false;
        int len = password.length();
        if (len < 6) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            char c = password.charAt(i);
            if (PASSWORD_CHARSETS.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }
}
