/*
 * Serializable user account profile: contact details, avatar URL, gender, birthday,
 * account-binding flags and a score.
 */
package com.lantefen.intellimd.model.vo;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public String phone;
    public String nickname;
    public String headImageUrl;
    public Gender gender;
    public long birthday;
    public String email;
    public boolean existPassword;
    public boolean hasBoundWX;
    public boolean hasBoundQQ;

    public int score;

    @Override
    public UserProfile clone() {
        UserProfile newUserProfile = new UserProfile();
        newUserProfile.phone = phone;
        newUserProfile.nickname = nickname;
        newUserProfile.headImageUrl = headImageUrl;
        newUserProfile.gender = gender;
        newUserProfile.birthday = birthday;
        newUserProfile.email = email;
        newUserProfile.existPassword = existPassword;
        newUserProfile.hasBoundWX = hasBoundWX;
        newUserProfile.hasBoundQQ = hasBoundQQ;
        newUserProfile.score = score;
        return newUserProfile;
    }
}
