/*
 * Holds a login session's uid and key with an expiry in epoch milliseconds. isValid needs both
 * strings non-empty and the current time strictly before expiredTime.
 */
package com.lantefen.intellimd.model.vo;

import android.text.TextUtils;

import java.io.Serializable;

public class LoginDataVO implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public String uid;
    public String sukey;
    public long expiredTime;  // System.currentTimeMillis

    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(sukey) && System.currentTimeMillis() < expiredTime;
    }
}
