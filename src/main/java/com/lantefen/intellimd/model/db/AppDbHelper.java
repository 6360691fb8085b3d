/*
 * Persists the visit key, login credentials and user profile in one key-value table of the data.db
 * database, storing every field as a string under a fixed key. Each group has a save method, a
 * read method that rebuilds a fresh value object, and a clean method. The save and clean methods
 * wrap their writes in one TableKeyValue transaction so that a group is committed together.
 * Numbers are written with String.valueOf and parsed back through NumericUtils with 0 as the
 * default, and booleans are written as "1" or "0".
 */
package com.lantefen.intellimd.model.db;

import android.content.Context;

import com.lantefen.intellimd.model.vo.Gender;
import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.spi.db.DBHelperBase;
import com.lantefen.intellimd.spi.db.TableKeyValue;
import com.branoro.foundation.utils.NumericUtils;

public class AppDbHelper extends DBHelperBase {

    private static final String DATABASE_NAME = "data.db";

    /**
     * These key strings are what is stored on disk; renaming one means values saved under the old
     * key are no longer read.
     */
    private static final String KEY_VISIT_KEY = "visit-key";
    private static final String KEY_UID = "uid";
    private static final String KEY_SUKEY = "sukey";
    private static final String KEY_EXPIRED_TIME = "expired-time";

    private static final String KEY_PROFILE_PHONE = "profile-phone";
    private static final String KEY_PROFILE_HEAD = "profile-head";
    private static final String KEY_PROFILE_NICKNAME = "profile-nickname";
    private static final String KEY_PROFILE_GENDER = "profile-gender";
    private static final String KEY_PROFILE_BIRTHDAY = "profile-birthday";
    private static final String KEY_PROFILE_EMAIL = "profile-email";
    private static final String KEY_PROFILE_EXIST_PASSWORD = "profile-exist-password";
    private static final String KEY_PROFILE_HAS_BOUND_WX = "profile-has-bound-wx";
    private static final String KEY_PROFILE_HAS_BOUND_QQ = "profile-has-bound-qq";
    private static final String KEY_PROFILE_SCORE = "profile-score";

    private static final String KEY_MENU_UPDATE_TIME = "menu-update-time";
    private static final String KEY_MENU_UPDATE_VERSION = "menu-update-version";

    /**
     * The only table of this database; it is created and registered in the constructor, and every
     * method below relies on it.
     */
    private TableKeyValue tableKeyValue;

    public AppDbHelper(Context context, int version) {
        super(context, version, DATABASE_NAME);
        tableKeyValue = new TableKeyValue();
        addTable(tableKeyValue);
    }

    /**
     * Exposes the table so callers can store other keys in the same database outside the typed
     * helpers below.
     */
    public TableKeyValue getTableKeyValue() {
        return tableKeyValue;
    }

    public void saveVisitKey(String key) {
        tableKeyValue.writeValue(KEY_VISIT_KEY, key);
    }

    public String readVisitKey() {
        return tableKeyValue.readValue(KEY_VISIT_KEY);
    }

    /**
     * commitChanged is reached only after all three writes succeed, and endTransaction runs in
     * finally so the transaction is closed even if a write throws.
     */
    public void saveLoginData(LoginDataVO data) {
        tableKeyValue.beginTransaction();
        try {
            tableKeyValue.writeValue(KEY_UID, data.uid);
            tableKeyValue.writeValue(KEY_SUKEY, data.sukey);
            // expiredTime is stored as decimal text, for example 3600 becomes "3600".
            tableKeyValue.writeValue(KEY_EXPIRED_TIME, String.valueOf(data.expiredTime));
            tableKeyValue.commitChanged();
        } finally {
            tableKeyValue.endTransaction();
        }
    }

    public LoginDataVO readLoginData() {
        LoginDataVO data = new LoginDataVO();
        data.uid = tableKeyValue.readValue(KEY_UID);
        data.sukey = tableKeyValue.readValue(KEY_SUKEY);
        // Parsed back from the text written by saveLoginData with 0 as the default, so "3600"
        // yields 3600.
        data.expiredTime = NumericUtils.parseLong(tableKeyValue.readValue(KEY_EXPIRED_TIME), 0);
        return data;
    }

    /**
     * Removes only the three login keys; the visit key and the profile keys stay unless
     * cleanUserProfile is also called.
     */
    public void cleanLoginData() {
        tableKeyValue.beginTransaction();
        try {
            tableKeyValue.deleteValue(KEY_UID);
            tableKeyValue.deleteValue(KEY_SUKEY);
            tableKeyValue.deleteValue(KEY_EXPIRED_TIME);
            tableKeyValue.commitChanged();
        } finally {
            tableKeyValue.endTransaction();
        }
    }

    public void saveUserProfile(UserProfile profile) {
        tableKeyValue.beginTransaction();
        try {
            tableKeyValue.writeValue(KEY_PROFILE_PHONE, profile.phone);
            tableKeyValue.writeValue(KEY_PROFILE_HEAD, profile.headImageUrl);
            tableKeyValue.writeValue(KEY_PROFILE_NICKNAME, profile.nickname);
            // Gender is stored as its numeric value and mapped back by Gender.convertFrom in
            // readUserProfile; profile.gender must not be null, or this throws before
            // commitChanged and the group is not committed.
            tableKeyValue.writeValue(KEY_PROFILE_GENDER, String.valueOf(profile.gender.value));
            tableKeyValue.writeValue(KEY_PROFILE_BIRTHDAY, String.valueOf(profile.birthday));
            tableKeyValue.writeValue(KEY_PROFILE_EMAIL, profile.email);
            // Booleans are encoded as "1" or "0" so readUserProfile can decode them with a plain
            // string comparison.
            tableKeyValue.writeValue(KEY_PROFILE_EXIST_PASSWORD, profile.existPassword ? "1" : "0");
            tableKeyValue.writeValue(KEY_PROFILE_HAS_BOUND_WX, profile.hasBoundWX ? "1" : "0");
            tableKeyValue.writeValue(KEY_PROFILE_HAS_BOUND_QQ, profile.hasBoundQQ ? "1" : "0");
            tableKeyValue.writeValue(KEY_PROFILE_SCORE, String.valueOf(profile.score));
            tableKeyValue.commitChanged();
        } finally {
            tableKeyValue.endTransaction();
        }
    }

    public UserProfile readUserProfile() {
        UserProfile data = new UserProfile();
        data.phone = tableKeyValue.readValue(KEY_PROFILE_PHONE);
        data.headImageUrl = tableKeyValue.readValue(KEY_PROFILE_HEAD);
        data.nickname = tableKeyValue.readValue(KEY_PROFILE_NICKNAME);
        // Gender is read as an int with 0 as the default and then mapped by Gender.convertFrom.
        int gender = NumericUtils.parseInt(tableKeyValue.readValue(KEY_PROFILE_GENDER), 0);
        data.gender = Gender.convertFrom(gender);
        data.birthday = NumericUtils.parseLong(tableKeyValue.readValue(KEY_PROFILE_BIRTHDAY), 0);
        data.email = tableKeyValue.readValue(KEY_PROFILE_EMAIL);
        // Only the exact text "1" gives true; "0", any other text and a null from readValue all
        // give false, because "1".equals(null) is false.
        data.existPassword = "1".equals(tableKeyValue.readValue(KEY_PROFILE_EXIST_PASSWORD));
        data.hasBoundWX = "1".equals(tableKeyValue.readValue(KEY_PROFILE_HAS_BOUND_WX));
        data.hasBoundQQ = "1".equals(tableKeyValue.readValue(KEY_PROFILE_HAS_BOUND_QQ));
        data.score = NumericUtils.parseInt(tableKeyValue.readValue(KEY_PROFILE_SCORE), 0);
        return data;
    }

    /**
     * Deletes all ten profile keys in one transaction, the same keys saveUserProfile writes; login
     * data and the visit key are kept.
     */
    public void cleanUserProfile() {
        tableKeyValue.beginTransaction();
        try {
            tableKeyValue.deleteValue(KEY_PROFILE_PHONE);
            tableKeyValue.deleteValue(KEY_PROFILE_HEAD);
            tableKeyValue.deleteValue(KEY_PROFILE_NICKNAME);
            tableKeyValue.deleteValue(KEY_PROFILE_GENDER);
            tableKeyValue.deleteValue(KEY_PROFILE_BIRTHDAY);
            tableKeyValue.deleteValue(KEY_PROFILE_EMAIL);
            tableKeyValue.deleteValue(KEY_PROFILE_EXIST_PASSWORD);
            tableKeyValue.deleteValue(KEY_PROFILE_HAS_BOUND_WX);
            tableKeyValue.deleteValue(KEY_PROFILE_HAS_BOUND_QQ);
            tableKeyValue.deleteValue(KEY_PROFILE_SCORE);
            tableKeyValue.commitChanged();
        } finally {
            tableKeyValue.endTransaction();
        }
    }

}
