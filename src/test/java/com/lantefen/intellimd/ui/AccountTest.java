/*
 * Drives the login, register, find-password, bind-phone, change-phone and logout screens through
 * their views under Robolectric, against Cloud, and checks which screen starts next and whether
 * the model holds a session. Screens are started through the app's own static entries, either from
 * the application or from a bare host activity standing in for Home or Settings, and are then
 * taken from openNext. The helpers share one flow: type fills an EditText by id, click taps, sms
 * waits until Cloud has a code for the phone and returns it, and assertStarted waits for the next
 * started intent and takes it off Robolectric's queue. Several tests first sign up and log out so
 * the login screen meets an existing account. Others raise the phone's verify-code request count
 * directly through the model so that the screen's own request brings up the image-code dialog.
 */
package com.lantefen.intellimd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.LoginProfileBundle;
import com.lantefen.intellimd.ui.activity.BindNewPhoneActivity;
import com.lantefen.intellimd.ui.activity.HomeActivity;
import com.lantefen.intellimd.ui.activity.LoginActivity;
import com.lantefen.intellimd.ui.activity.SettingsActivity;
import com.tencent.connect.auth.QQToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens as the app opens them: login four ways, register, find password, bind and change phone, logout. */
public class AccountTest extends AppTestBase {
    /**
     * PHONE is the account most tests sign up and log in with, PHONE2 is only the new number in
     * changePhone, and PW is the password used by signUp, the login and register forms, and the
     * old-password field when changing phone.
     */
    private static final String PHONE = "13800000002", PHONE2 = "13900000002", PW = "secret2";

    /**
     * Starts LoginActivity through its static entry with the application context and the flag
     * true, then takes the screen from openNext; the cast throws if anything other than the login
     * screen comes out.
     */
    private static LoginActivity loginScreen() throws Exception {
        LoginActivity.startActivity(RuntimeEnvironment.getApplication(), true);
        return (LoginActivity) openNext();
    }

    /**
     * setText replaces the whole content, so typing twice into one field keeps only the second
     * text, which the rules test relies on between tries.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The screen's request reaches Cloud asynchronously, so this waits until Cloud has a code for
     * the phone before reading it again to return it; tests that need a wrong code append a digit
     * to it.
     */
    private static String sms(String phone) {
        waitFor("the SMS code", () -> Cloud.smsCode(phone) != null);
        return Cloud.smsCode(phone);
    }

    /** A screen of the app's that opens the next one, as Home or Settings would. */
    private static Activity host() {
        // Built and run through setup only to act as the caller of startActivity or
        // startActivityForResult; no test reads its own result.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The image-code dialog that the screen shows when the server asks for it. */
    private static Dialog imageDialog() {
        // Both conditions must hold, so a dialog left over from an earlier step that is no longer
        // showing does not end the wait.
        waitFor("the image code", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        // Only the latest toast's text is read, so tests either reset the toast record before each
        // try or wait until this text equals the expected one.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String label(Activity screen) {
        // The verify-code button's text carries the countdown, so its label is how the countdown
        // test reads the seconds left.
        return ((TextView) screen.findViewById(R.id.buttonVerifyCode)).getText().toString();
    }

    /** The next screen the app starts is of this type. */
    private static void assertStarted(Class<? extends Activity> type) {
        // peek leaves the intent queued, so the get that follows takes exactly the intent that was
        // waited for; only its component class name is compared.
        waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    /** Fills the phone, the SMS code it gets and the other fields (id, text pairs), taps OK; returns the result code. */
    private static int bindNewPhone(Activity screen, String phone, Object... fields) {
        type(screen, R.id.viewPhoneNumber, phone);
        click(screen, R.id.buttonVerifyCode);
        type(screen, R.id.viewVCode, sms(phone));
        // fields must alternate an Integer view id and a String text, e.g. viewPassword, "newer3",
        // viewCommitPassword, "newer3" fills both password boxes; a lone id without text would
        // index past the array.
        for (int i = 0; i < fields.length; i += 2) {
            type(screen, (Integer) fields[i], (String) fields[i + 1]);
        }
        click(screen, R.id.buttonOk);
        // The result code is only final once the screen finishes, so it is read after waiting for
        // isFinishing.
        waitFor("the screen to close", screen::isFinishing);
        return shadowOf(screen).getResultCode();
    }

    @Test
    public void loginByPassword() throws Exception {
        signUp(PHONE, PW);
        // signUp leaves the user logged in, so logout comes first or the login screen would have
        // nothing to prove.
        model().logout();
        LoginActivity login = loginScreen();
        // loginBySmsCode fills the SMS code field without this tap; the change-mode button
        // switches the screen to the password field used here.
        click(login, R.id.buttonChangeMode);
        type(login, R.id.viewPhoneNumber, PHONE);
        type(login, R.id.viewPassword, PW);
        click(login, R.id.buttonLogin);
        assertStarted(HomeActivity.class);
        // Home starting is not enough: the login screen must have finished and the model must
        // report a session.
        assertTrue(login.isFinishing() && model().isLoggedIn());
    }

    @Test
    public void loginBySmsCode() throws Exception {
        // No signUp here, so the test expects an SMS-code login to succeed for a phone with no
        // account yet.
        LoginActivity login = loginScreen();
        type(login, R.id.viewPhoneNumber, PHONE);
        click(login, R.id.buttonVerifyCode);
        type(login, R.id.viewVCode, sms(PHONE));
        click(login, R.id.buttonLogin);
        assertStarted(HomeActivity.class);
        assertTrue(model().isLoggedIn());
    }

    @Test
    public void loginByWeChat() throws Exception {
        LoginActivity login = loginScreen();
        // Home is expected only after the WXEntryActivity that this tap starts has been opened
        // through openNext.
        click(login, R.id.buttonWeChat);
        assertTrue(openNext() instanceof com.lantefen.intellimd.wxapi.WXEntryActivity); // WeChat's answer
        assertStarted(HomeActivity.class);
        assertTrue(model().isLoggedIn());
    }

    @Test
    public void loginByQQ() throws Exception {
        LoginActivity login = loginScreen();
        // Unlike WeChat, the QQ tap needs no second screen; Home is expected straight from the
        // login screen.
        click(login, R.id.buttonQQ);
        assertStarted(HomeActivity.class);
        assertTrue(model().isLoggedIn());
    }

    @Test
    public void registerWithImageCodeThenLogsIn() throws Exception {
        for (int i = 0; i < 3; i++) { // earlier requests: the fourth needs the image code
            // These go through the model, not the screen, and each must succeed, so only the
            // phone's request count changes before the register screen asks.
            require(AppTestBase.<Void>ask(h -> model().requestVerifyCode(PHONE, null, h)));
        }
        LoginActivity login = loginScreen();
        click(login, R.id.buttonRegister);
        Activity register = openNext();
        type(register, R.id.viewPhoneNumber, PHONE);
        click(register, R.id.buttonVerifyCode);
        Dialog image = imageDialog();
        ((EditText) image.findViewById(R.id.viewImageVCode)).setText(Cloud.imageCode(PHONE));
        image.findViewById(R.id.buttonNext).performClick();
        waitFor("the image code accepted", () -> !image.isShowing());
        type(register, R.id.viewVCode, sms(PHONE));
        type(register, R.id.viewPassword, PW);
        type(register, R.id.viewCommitPassword, PW);
        click(register, R.id.buttonRegister);
        waitFor("registered", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not deliver a finished screen's result to its caller, so the register
        // screen's code and intent are handed to the login screen by hand; only then is Home
        // expected.
        shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertStarted(HomeActivity.class);
        assertTrue(model().isLoggedIn());
    }

    @Test
    public void findPasswordFromLoginScreen() throws Exception {
        signUp(PHONE, PW);
        model().logout();
        LoginActivity login = loginScreen();
        click(login, R.id.buttonForgetPassword);
        Activity find = openNext();
        // bindNewPhone serves this screen too: besides phone and SMS code it fills the new
        // password twice, and the returned result code must be RESULT_OK.
        assertEquals(Activity.RESULT_OK, bindNewPhone(find, PHONE, R.id.viewPassword, "newer3", R.id.viewCommitPassword, "newer3"));
        // The new password is proved by a login with it through the model, which must succeed.
        require(AppTestBase.<LoginProfileBundle>ask(h -> model().requestLoginWithPassword(PHONE, "newer3", h)));
    }

    @Test
    public void bindPhone() throws Exception {
        QQToken qq = new QQToken(); // an account of QQ has no phone yet
        qq.setOpenId("qq-open-2");
        // The QQ login goes through the model with a hand-built token, so no QQ screen is
        // involved.
        qq.setAccessToken("qq-token", "7776000");
        require(AppTestBase.<LoginProfileBundle>ask(h -> model().requestLoginWithQQ(qq, h)));
        // Request code 1 and the bind-phone type open the bind flow; only the opened screen's
        // result code is checked, never the host's.
        BindNewPhoneActivity.startActivityForResult(host(), 1, BindNewPhoneActivity.INTENT_TYPE_BIND_PHONE);
        assertEquals(Activity.RESULT_OK, bindNewPhone(openNext(), PHONE));
        // The profile is fetched again from the server, so the phone must have reached the account
        // and not only the screen.
        assertEquals(PHONE, require(ask(model()::requestUserProfile)).phone);
    }

    @Test
    public void changePhone() throws Exception {
        signUp(PHONE, PW);
        BindNewPhoneActivity.startActivityForResult(host(), 1, BindNewPhoneActivity.INTENT_TYPE_MODIFY_PHONE);
        // Changing phone needs one more field than binding, the old password, and the profile must
        // then carry PHONE2.
        assertEquals(Activity.RESULT_OK, bindNewPhone(openNext(), PHONE2, R.id.viewOldPassword, PW));
        assertEquals(PHONE2, require(ask(model()::requestUserProfile)).phone);
    }

    @Test
    public void aRefusedPasswordResetShowsTheServersMessage() throws Exception {
        signUp(PHONE, PW);
        BindNewPhoneActivity.startActivityForResult(host(), 1, BindNewPhoneActivity.INTENT_TYPE_FIND_PASSWORD);
        Activity find = openNext();
        type(find, R.id.viewPhoneNumber, PHONE);
        click(find, R.id.buttonVerifyCode);
        // Appending a digit makes the SMS code wrong, so the server refuses the reset and the test
        // waits for the server's own message text as a toast.
        type(find, R.id.viewVCode, sms(PHONE) + "0");
        type(find, R.id.viewPassword, "newer3");
        type(find, R.id.viewCommitPassword, "newer3");
        click(find, R.id.buttonOk);
        waitFor("the server's message shown", () -> "验证码错误".equals(toast()));
        // After the refusal the screen stays open, so the user can correct the code.
        assertFalse(find.isFinishing());
    }

    @Test
    public void logoutFromSettings() throws Exception {
        signUp(PHONE, PW);
        SettingsActivity.startActivity(host());
        Activity settings = openNext();
        click(settings, R.id.buttonLogout);
        // The logout tap shows a confirm dialog; its positive button is pressed directly, and idle
        // runs the queued main-thread work before the login screen is expected.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        idle();
        assertStarted(LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertFalse(model().isLoggedIn());
    }

    /** Issue 9 item 2: one tick a second, one end, and a restart at the same pace. */
    @Test
    public void verifyCodeCountdown() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.viewPhoneNumber, PHONE);
        click(login, R.id.buttonVerifyCode);
        // The code itself is unused; waiting for it ensures the request was answered before the
        // label is read.
        sms(PHONE);
        // The label starts at 60 and drops by one per second of the main looper's fake clock, so
        // after one second it reads 59.
        assertEquals(login.getString(R.string.formatGetVerifyCode, 60), label(login));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(login.getString(R.string.formatGetVerifyCode, 59), label(login));
        // Sixty more seconds run the count past zero, so the plain label returns and the button is
        // enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(login.getString(R.string.getVerifyCode), label(login));
        assertTrue(login.findViewById(R.id.buttonVerifyCode).isEnabled());
        // A next scheduled time of zero means nothing is queued on the main looper, so the ended
        // countdown leaves no tick repeating.
        assertEquals("nothing runs after the end", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // The restart is checked half a second off the whole-second marks: the tap comes 500 ms
        // later, the label reads 60 at 500 ms after it and 59 at 1000 ms, so the new count keeps
        // its pace from the tap and not from the old timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(login, R.id.buttonVerifyCode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(login.getString(R.string.formatGetVerifyCode, 60), label(login));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(login.getString(R.string.formatGetVerifyCode, 59), label(login));
    }

    /** ValidationUtils as the login screen applies it before any request. */
    @Test
    public void phoneAndPasswordRules() throws Exception {
        // This password mixes letters, a digit and symbols and must pass both signUp and the login
        // form.
        String valid = "Ab-_#@$!&9";
        signUp(PHONE, valid);
        model().logout();
        LoginActivity login = loginScreen();
        click(login, R.id.buttonChangeMode);
        // Each row is phone, password and the string resource of the expected toast: a ten-digit
        // phone, an eleven-digit phone starting with 2, a five-character password and a password
        // with a space are each refused.
        Object[][] refused = {{"1380000000", valid, R.string.pleaseInputCorrectPhone}, {"23800000000", valid, R.string.pleaseInputCorrectPhone},
                {PHONE, "abc12", R.string.passwordInputTip}, {PHONE, "abc 12x", R.string.passwordInputTip}};
        for (Object[] c : refused) {
            // Resetting the toast record makes each check see only this try's toast; the assertion
            // message names the failing row's phone and password.
            ShadowToast.reset();
            type(login, R.id.viewPhoneNumber, (String) c[0]);
            type(login, R.id.viewPassword, (String) c[1]);
            click(login, R.id.buttonLogin);
            assertEquals(c[0] + " " + c[1], login.getString((Integer) c[2]), toast());
        }
        // After the refusals the same screen still logs in with valid input, so a refusal leaves
        // it usable.
        type(login, R.id.viewPhoneNumber, PHONE);
        type(login, R.id.viewPassword, valid);
        click(login, R.id.buttonLogin);
        assertStarted(HomeActivity.class);
    }

    /** A wrong image code and a wrong SMS code on the login screen, a known phone on the register screen. */
    @Test
    public void wrongCodesAndKnownPhoneAreRefused() throws Exception {
        signUp(PHONE, PW);
        model().logout();
        // signUp already made one request, so two more here are enough to bring the dialog up.
        for (int i = 0; i < 2; i++) { // with signUp's, three requests: the next needs the image code
            require(AppTestBase.<Void>ask(h -> model().requestVerifyCode(PHONE, null, h)));
        }
        LoginActivity login = loginScreen();
        type(login, R.id.viewPhoneNumber, PHONE);
        click(login, R.id.buttonVerifyCode);
        Dialog image = imageDialog();
        EditText imageCode = image.findViewById(R.id.viewImageVCode);
        // Prefixing x makes the image code wrong; the same EditText in the still-open dialog then
        // gets the right code.
        imageCode.setText("x" + Cloud.imageCode(PHONE));
        image.findViewById(R.id.buttonNext).performClick();
        String wrongImage = login.getString(R.string.errorIncorrectImageVerifyCode);
        waitFor("the wrong image code told", () -> wrongImage.equals(toast()));
        imageCode.setText(Cloud.imageCode(PHONE));
        image.findViewById(R.id.buttonNext).performClick();
        waitFor("the image code accepted", () -> !image.isShowing());
        type(login, R.id.viewVCode, sms(PHONE) + "0");
        click(login, R.id.buttonLogin);
        waitFor("the server's message shown", () -> "验证码错误".equals(toast()));
        // After the wrong SMS code no screen may have started and no session may exist.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(model().isLoggedIn());

        // The same login screen then opens registration; the test expects the known-phone message
        // for PHONE, and the screen must stay open.
        click(login, R.id.buttonRegister);
        Activity register = openNext();
        type(register, R.id.viewPhoneNumber, PHONE);
        type(register, R.id.viewVCode, "123456");
        type(register, R.id.viewPassword, PW);
        type(register, R.id.viewCommitPassword, PW);
        click(register, R.id.buttonRegister);
        String known = register.getString(R.string.registerFailedAlreadyExist);
        waitFor("the known phone told", () -> known.equals(toast()));
        assertFalse(register.isFinishing());
    }
}
