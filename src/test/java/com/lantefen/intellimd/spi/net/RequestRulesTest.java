/*
 * Tests the request layer under the model: the reply envelope read through UserProfileRequest's
 * parser, URL joining, the nonce and filter helpers, fixed password hashes, login cookies on
 * requests that name the user only through them, and an unreachable server. The last test points
 * the http.proxyPort system property at a port with nothing listening, then restores the saved
 * value in finally.
 */
package com.lantefen.intellimd.spi.net;

import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.model.request.RequestUtils;
import com.lantefen.intellimd.model.request.UserProfileRequest;
import com.lantefen.intellimd.model.vo.NewPackageInfosVO;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.utils.AppUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.Arrays;

import com.loopj.android.http.RequestParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules every request rests on: the reply envelope, URLs, password hashing, cookies, an unreachable server. */
public class RequestRulesTest extends AppTestBase {

    @Test
    public void replyEnvelope() throws Exception {
        // Cast to reach getParser. The null handler is never used, because only the parser runs
        // here.
        IDataParser<UserProfile> parser = ((DataRequest<UserProfile>) new UserProfileRequest(null)).getParser();
        // The errcode string "0" reads as 0, strMobile becomes phone and nTotalScore becomes
        // score.
        DataResult<UserProfile> result = parser.parse(
                "{\"errcode\":\"0\",\"data\":{\"oUserInfo\":{\"strMobile\":\"13800000031\"},\"nTotalScore\":7}}");
        assertEquals(0, result.errCode);
        assertEquals("13800000031", result.data.phone);
        assertEquals(7, result.data.score);
        // errCode / errMsg when the lower-case keys are missing or empty
        result = parser.parse("{\"errcode\":\"\",\"errCode\":1010,\"errMsg\":\"当前非登录状态\"}");
        assertEquals(1010, result.errCode);
        assertEquals("当前非登录状态", result.errMsg);
        assertNull(result.data);
        // data that is an array and not an object gives null data.
        assertNull(parser.parse("{\"errcode\":0,\"data\":[1]}").data);
        // A reply that is not JSON makes parse throw JSONException.
        assertThrows(JSONException.class, () -> parser.parse("<html></html>"));

        // A reply that is not JSON reaches the caller as a network error.
        Answer<UserProfile> page = ask(h -> new DataRequest<UserProfile>(DataRequest.Method.GET, h) {
            protected String buildHttpUrl() { return "http://yun.appliance.example/control/MD0001A1.html"; }
            protected RequestParams buildParams() { return null; }
            // The envelope parser from above, which throws on the HTML page this URL returns.
            protected IDataParser<UserProfile> getParser() { return parser; }
        }.execute());
        assertTrue(page.netError);
    }

    @Test
    public void urlJoiningAndPasswordHashing() {
        // Joins with exactly one slash whether the base ends with one or the path starts with one.
        // Values are percent-encoded as UTF-8, so "中" becomes "%E4%B8%AD".
        assertEquals("http://h.example/a", DataHelper.buildUrl("http://h.example/", "/a", null));
        assertEquals("http://h.example/a?x=1&y=%E4%B8%AD", DataHelper.buildUrl("http://h.example", "a",
                Arrays.asList(new BasicNameValuePair("x", "1"), new BasicNameValuePair("y", "中"))));
        // An existing aroid_nonce value is replaced where it stands (n1 becomes n2), and the other
        // parameters and the fragment are kept.
        assertEquals("http://h.example/p?a=1&aroid_nonce=n2#top", AppUtils.addNonceToUrl("http://h.example/p?a=1&aroid_nonce=n1#top", "n2"));
        // appview=1 is dropped only on the first host; the second host keeps it, and null gives an
        // empty string.
        assertEquals("http://m.branoro.com/p?id=5", AppUtils.filterMideaAppUrl("http://m.branoro.com/p?appview=1&id=5"));
        assertEquals("http://h.example/p?appview=1", AppUtils.filterMideaAppUrl("http://h.example/p?appview=1"));
        assertEquals("", AppUtils.filterMideaAppUrl(null));
        // md5(md5(pw)), and md5 of that + nonce + phone, in lower-case hex
        assertEquals("14285bca89f1ad3426e0b3ffcfd88b2a", RequestUtils.encodePassword("123456"));
        assertEquals("359ea2779e60f059b1493fbfd8248c92", RequestUtils.encodePassword("123456", "13800000000", "n0nce"));
    }

    /** Issue 9 item 1: requests that name their user only by the uid/sukey cookies, on https and http hosts. */
    @Test
    public void loginCookiesReachEveryRequestHost() {
        signUp("13800000041", "secret1");
        // Both requests must return the signed-up phone, and they reach the user only through the
        // login cookies.
        assertEquals("13800000041", require(AppTestBase.<UserProfile>ask(h -> model().requestUserProfile(h))).phone);
        assertEquals("13800000041", require(AppTestBase.<UserProfile>ask(h -> model().requestGetUserInfoUid(h))).phone);
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        int closedPort;
        // Port 0 takes a free port. Closing the socket at the end of the try leaves that port with
        // nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Saved so finally can restore it, and later tests reach the cloud again.
        String cloudPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            assertTrue(AppTestBase.<NewPackageInfosVO>ask(h -> model().requestCheckAppUpdate(h)).netError);
        } finally {
            System.setProperty("http.proxyPort", cloudPort);
        }
    }
}
