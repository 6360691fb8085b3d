/*
 * Runs the model's account requests against the cloud the tests talk to, and checks the order of
 * steps and the error codes they give. Each request is written as a Consumer of an IHandler and
 * passed to ask. done needs the request to succeed, refused needs an error code and returns it,
 * and login returns the uid from the bundle it gets back. Each test that needs a user first signs
 * up or logs in by SMS with the shared phone. The last test checks the two password hashes of
 * RequestUtils against an MD5 computed here with the JDK.
 */
package com.lantefen.intellimd.model;

import android.os.Looper;

import com.branoro.wxsdk.auth.WeToken;
import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.model.request.ErrorCode;
import com.lantefen.intellimd.model.request.RequestUtils;
import com.lantefen.intellimd.model.vo.LoginProfileBundle;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.spi.net.IHandler;
import com.tencent.connect.auth.QQToken;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Set;
import java.util.function.Consumer;

import standin.cloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Model's account calls that no screen makes, and the rules and error paths the account jobs rest on. */
public class AccountRulesTest extends AppTestBase {
    /**
     * All tests use this phone and password. The rebind test also moves the account to a second
     * number.
     */
    private static final String PHONE = "13800000003", PW = "secret3";

    @Test
    public void callsThatNoScreenMakes() {
        // An account made by SMS login has no password until it is initialised.
        done(h -> model().requestVerifyCode(PHONE, null, h));
        // The code comes from Cloud.smsCode for the same phone the verify-code request above was
        // made for, so the login matches that request.
        login(h -> model().requestLogin(PHONE, Cloud.smsCode(PHONE), h));
        // The account has no password yet, so init must come before the check that follows.
        done(h -> model().requestInitPassword(PHONE, "first1", h));
        done(h -> model().requestCheckPassword(PHONE, "first1", h));
        done(h -> model().requestModifyPassword(PHONE, "second2", "first1", h));
        // After the modify, the old password "first1" fails the check. So requestModifyPassword
        // takes the new password before the old one, and the change took effect.
        assertEquals(ErrorCode.ERROR_CHECK_PASSWORD_FAILED, refused(h -> model().requestCheckPassword(PHONE, "first1", h)));
        // Logging in with "second2" shows the new password was stored and not only checked.
        login(h -> model().requestLoginWithPassword(PHONE, "second2", h));

        UserProfile profile = require(ask(model()::requestUserProfile));
        profile.nickname = "小明";
        done(h -> model().requestModifyUserProfile(profile, h));
        // The profile is read back through the uid request, not the profile request. This shows
        // the nickname was stored by the server and that both requests return the same user.
        UserProfile byUid = require(ask(model()::requestGetUserInfoUid));
        // Joining the two fields checks both in one assertion, for example "13800000003 小明".
        assertEquals(PHONE + " 小明", byUid.phone + " " + byUid.nickname);

        // These open ids differ from the ones the TLS test binds.
        WeToken wx = weToken("wx-open-3");
        QQToken qq = qqToken("qq-open-3");
        done(h -> model().requestBindWX(wx, h));
        done(h -> model().requestBindQQ(qq, h));
        assertTrue(model().getUserProfile().hasBoundWX && model().getUserProfile().hasBoundQQ);
        String uid = model().getLoginData().uid;
        // A WeChat login with the bound token must reach the phone account's uid and not a new
        // account. The QQ login below checks the same for QQ.
        assertEquals(uid, login(h -> model().requestLoginWithWX(wx, h)));
        assertEquals(uid, login(h -> model().requestLoginWithQQ(qq, h)));
        UserProfile fetched = require(ask(model()::requestUserProfile));
        assertTrue("the server's profile tells the bindings", fetched.hasBoundWX && fetched.hasBoundQQ);
    }

    /** Passwords and the tokens of WeChat and QQ reach the cloud only through TLS. */
    @Test
    public void passwordsAndTokensTravelOnlyOverTls() {
        signUp(PHONE, PW);
        done(h -> model().requestCheckPassword(PHONE, PW, h));
        done(h -> model().requestModifyPassword(PHONE, "second2", PW, h));
        done(h -> model().requestInitPassword(PHONE, PW, h));
        // The second number must get a verify-code request before the rebind, which takes its code
        // from Cloud.smsCode for that number.
        done(h -> model().requestVerifyCode("13900000003", null, h));
        done(h -> model().requestRebindPhone("13900000003", Cloud.smsCode("13900000003"), PW, h));
        WeToken wx = weToken("wx-open-4");
        QQToken qq = qqToken("qq-open-4");
        done(h -> model().requestBindWX(wx, h));
        done(h -> model().requestBindQQ(qq, h));
        // The same token object is reused, so only the open id differs from the one bound above.
        qq.setOpenId("qq-open-5"); // a new account by QQ
        login(h -> model().requestLoginWithQQ(qq, h));
        // The set is read after every request above has finished. retainAll keeps only the four
        // sensitive names, so other names sent in the clear do not fail the test.
        Set<String> inClear = Cloud.sentInClear();
        inClear.retainAll(Set.of("passwd", "oldpasswd", "accesstoken", "openid"));
        assertEquals(Set.of(), inClear);
    }

    @Test
    public void loginExpiresAfter179Days() {
        signUp(PHONE, PW);
        // idleFor moves the Robolectric clock. The user is still logged in at 178 days and logged
        // out at 180, so expiry falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(178));
        assertTrue(model().isLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        assertFalse(model().isLoggedIn());
    }

    @Test
    public void wrongOldPasswordAndNoUserAreRefused() {
        signUp(PHONE, PW);
        // "wrong4" is not PW, so the change is refused with the same code a failed password check
        // gives.
        assertEquals(ErrorCode.ERROR_CHECK_PASSWORD_FAILED, refused(h -> model().requestModifyPassword(PHONE, "other4", "wrong4", h)));
        // Logging in and then out means the later call, which has the right PW, can only be
        // refused for being logged out.
        login(h -> model().requestLoginWithPassword(PHONE, PW, h));
        model().logout();
        assertEquals(ErrorCode.UNLOGIN, refused(h -> model().requestModifyPassword(PHONE, "other4", PW, h)));
    }

    /** The server keeps md5(md5(password)) and checks md5(that + nonce + phone). */
    @Test
    public void passwordHashes() throws Exception {
        // With PW "secret3", the one-argument form gives the stored value. The three-argument form
        // hashes that value followed by the nonce and the phone.
        String stored = RequestUtils.encodePassword(PW);
        assertEquals(md5(md5(PW)), stored);
        assertEquals(md5(stored + "nonce" + PHONE), RequestUtils.encodePassword(PW, PHONE, "nonce"));
    }

    /**
     * Used for steps that must succeed. require's Void result is dropped.
     */
    private static void done(Consumer<IHandler<Void>> request) {
        require(ask(request));
    }

    /**
     * The assertion fails with "not refused" when the request succeeds, so the returned code is
     * never null.
     */
    private static int refused(Consumer<IHandler<Void>> request) {
        Answer<Void> answer = ask(request);
        assertNotNull("not refused", answer.errorCode);
        return answer.errorCode;
    }

    /** Logs in; returns the user's uid. */
    private static String login(Consumer<IHandler<LoginProfileBundle>> request) {
        // The uid comes from loginData in the LoginProfileBundle, so callers can compare which
        // account two logins reach.
        return require(ask(request)).loginData.uid;
    }

    /** A token as WeChat gives it. */
    private static WeToken weToken(String openId) {
        // The access token is the same for every WeChat token, so only the open id tells them
        // apart.
        WeToken token = new WeToken();
        token.openId = openId;
        token.accessToken = "wx-token";
        return token;
    }

    /** A token as QQ gives it. */
    private static QQToken qqToken(String openId) {
        QQToken token = new QQToken();
        token.setOpenId(openId);
        token.setAccessToken("qq-token", "7776000");
        return token;
    }

    private static String md5(String text) throws Exception {
        // Hashes the UTF-8 bytes. HexFormat.of() gives lower-case hex, which is the form compared
        // against encodePassword.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
