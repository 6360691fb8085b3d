/*
 * Static helpers shared by the request classes. They hash passwords with repeated MD5, format a
 * millisecond time as a day string, and test account data for a password flag or for bound app
 * ids.
 */
package com.lantefen.intellimd.model.request;

import android.text.TextUtils;

import com.lantefen.intellimd.utils.MD5Utils;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestUtils {

	public static final String PLATFORM = "android";
	public static final int ResponseTypeJson = 1;
	public static final int AppSceneId = 2;

	/**
	 * MD5 runs twice, and each hex digest is lowercased, so the second hash always reads lowercase
	 * text. If MD5 is unavailable, the trace is printed and null is returned. ResetPasswordRequest
	 * sends this result.
	 */
	public static String encodePassword(String originPassword){
        String md5Password = null;
        try {
            md5Password = MD5Utils.MD5(originPassword).toLowerCase();
            md5Password = MD5Utils.MD5(md5Password).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Password;
    }
	/**
	 * Takes the same double hash, then hashes it again joined with nonceId and phone in that
	 * order. For example, hash "h", nonce "n" and phone "p" give MD5("hnp"). If MD5 is
	 * unavailable, it returns null.
	 */
	public static String encodePassword(String originPassword,String phone,String nonceId){
		String strMd5 = null;
		try {
			strMd5 = MD5Utils.MD5(originPassword).toLowerCase();
			strMd5 = MD5Utils.MD5(strMd5).toLowerCase();
			strMd5 = MD5Utils.MD5(strMd5+nonceId+phone).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return strMd5;
	}
	/**
	 * @return yyyy-MM-dd
	 */
	public static String convertTimeToDate(long time) {
		// A new formatter is built on each call because SimpleDateFormat must not be shared
		// between threads. It uses the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(time));
	}
	
	/**
	 * Only bit value 2 is tested and other bits are ignored, so property 6 gives true and property
	 * 5 gives false.
	 */
	public static boolean existPassword(long property){
        boolean result=false;
        //2表示已经设置过密码
        if((property&2)==2){
        	result=true;
        }
        return result;
    }
	/**
	 * 判断是否绑定了微信
	 */
	public static boolean hasBoundWX(String list) {
		// This is a plain substring test for the app id anywhere in list; a null or empty list
		// gives false.
		return TextUtils.isEmpty(list) ? false : list.contains(com.lantefen.intellimd.wxapi.Constants.AppId);
	}
	/**
	 * 判断是否绑定了QQ
	 */
	public static boolean hasBoundQQ(String list) {
		return TextUtils.isEmpty(list) ? false : list.contains(com.lantefen.intellimd.social.qq.Constants.APP_ID);
	}
}
