/*
 * Pairs a login session with its user profile so that both serialize together as one object.
 */
package com.lantefen.intellimd.model.vo;

import java.io.Serializable;

public class LoginProfileBundle implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public LoginDataVO loginData;
    public UserProfile userProfile;
}
