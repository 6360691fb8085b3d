/*
 * Acts as the app's data layer. It opens two local database helpers and hands the stored login
 * data and visit key to DataRequest when constructed. Its methods start network requests and
 * report results through IHandler callbacks. Many wrap the caller's handler in
 * CommonRequestHandler, whose failure path asks for a new visit key on an argument error, and some
 * save results to the databases before the caller is told of success. Password login, phone
 * rebinding and password checks first fetch a nonce id and send the real request from that
 * callback.
 */
package com.lantefen.intellimd.model;

import android.content.Context;
import android.text.TextUtils;

import com.lantefen.intellimd.model.db.AppDbHelper;
import com.lantefen.intellimd.model.db.MessageDbHelper;
import com.lantefen.intellimd.model.request.AppRequestInitializer;
import com.lantefen.intellimd.model.request.BindQQRequest;
import com.lantefen.intellimd.model.request.BindWXRequest;
import com.lantefen.intellimd.model.request.CheckPasswordRequest;
import com.lantefen.intellimd.model.request.CheckUpdateRequest;
import com.lantefen.intellimd.model.request.CreateMemberRequest;
import com.lantefen.intellimd.model.request.DeviceBindRequest;
import com.lantefen.intellimd.model.request.DeviceGetStateRequest;
import com.lantefen.intellimd.model.request.DeviceListRequest;
import com.lantefen.intellimd.model.request.DeviceUnBindRequest;
import com.lantefen.intellimd.model.request.ErrorCode;
import com.lantefen.intellimd.model.request.GetMideaKeyRequest;
import com.lantefen.intellimd.model.request.GetNonceIdRequest;
import com.lantefen.intellimd.model.request.GetUserInfoUidRequest;
import com.lantefen.intellimd.model.request.GetVerifyCodeRequest;
import com.lantefen.intellimd.model.request.InitPasswordRequest;
import com.lantefen.intellimd.model.request.LoginRequest;
import com.lantefen.intellimd.model.request.LoginWithPasswordRequest;
import com.lantefen.intellimd.model.request.ModifyPasswordRequest;
import com.lantefen.intellimd.model.request.ModifyUserProfileRequest;
import com.lantefen.intellimd.model.request.RebindPhoneRequest;
import com.lantefen.intellimd.model.request.RegisterWithPasswordRequest;
import com.lantefen.intellimd.model.request.RegisterWithQQRequest;
import com.lantefen.intellimd.model.request.RegisterWithWXRequest;
import com.lantefen.intellimd.model.request.ResetPasswordRequest;
import com.lantefen.intellimd.model.request.UserMsgRequest;
import com.lantefen.intellimd.model.request.UserProfileRequest;
import com.lantefen.intellimd.model.request.VerifyPlatformRequest;
import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.model.vo.LoginProfileBundle;
import com.lantefen.intellimd.model.vo.NewPackageInfosVO;
import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.model.vo.UserMsgVO;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.spi.net.DataRequest;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.spi.net.WrapHandler;
import com.lantefen.intellimd.utils.AppUtils;
import com.lantefen.intellimd.utils.MDLog;
import com.branoro.wxsdk.auth.WeToken;
import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.List;

public class Model {

    /**
     * Kept so logout can reset the web cookie for this context.
     */
    protected Context context;
    protected AppDbHelper dbHelper;
    protected MessageDbHelper messageDbHelper;
    /**
     * Result of the last successful requestCheckAppUpdate, held only in memory;
     * getNewPackageInfosVO returns null until a check has succeeded.
     */
    protected NewPackageInfosVO newPackageInfosVO;

    /**
     * Both helpers are opened before readVisitKey and getLoginData run, because both reads go
     * through dbHelper. DataRequest is then set up with the login data and visit key saved by an
     * earlier session.
     */
    public Model(Context context) {
        this.context = context;

        dbHelper = new AppDbHelper(context, 1);
        dbHelper.open();

        messageDbHelper = new MessageDbHelper(context, 1);
        messageDbHelper.open();

        String visitKey = dbHelper.readVisitKey();
        DataRequest.initContext(context, new AppRequestInitializer(context, getLoginData(), visitKey));
    }

    /**
     * Closes the message database first and then the app database; the database-backed methods of
     * this object depend on both being open.
     */
    public void release() {
        messageDbHelper.close();
        dbHelper.close();
    }

    /**
     * Logged in means a login record is stored and reports itself valid; LoginHandler sets its
     * expiry when it saves the record.
     */
    public boolean isLoggedIn() {
        LoginDataVO loginDataVO = getLoginData();
        return loginDataVO != null && loginDataVO.isValid();
    }

    public List<PushObject> getMessageList() {
        return messageDbHelper.getMessageList();
    }

    public void cleanMessageList() {
        messageDbHelper.cleanMessageList();
    }

    public void writeMessageList(List<PushObject> pushObjectList) {
        messageDbHelper.writeMessageList(pushObjectList);
    }

    public boolean readIsNewMessage() {
        return messageDbHelper.readIsNewMessage();
    }

    public void writeUpdateTime(long time, int is_new) {
        messageDbHelper.writeUpdateTime(time, is_new);
    }

    public void readUpdateTime() {
        messageDbHelper.readUpdateTime();
    }

    public LoginDataVO getLoginData() {
        return dbHelper.readLoginData();
    }

    public UserProfile getUserProfile() {
        return dbHelper.readUserProfile();
    }

    public NewPackageInfosVO getNewPackageInfosVO() {
        return newPackageInfosVO;
    }

    /**
     * With checkLocal true, a request is sent only when DataRequest holds no visit key; with
     * false, one is always sent. On a server failure it calls itself with true, so it retries only
     * if no key exists. On a network error it retries with the same flag, so with false it keeps
     * asking until the network answers.
     */
    public void checkVisitKey(final boolean checkLocal) {
        if (!checkLocal || !DataRequest.existVisitKey()) {
            requestVisitKey(new IHandler<String>() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    checkVisitKey(true);
                }

                @Override
                public void onNetError() {
                    checkVisitKey(checkLocal);
                }
            });
        }
    }

    public void requestVisitKey(IHandler<String> handler) {
        // On success the key is set in DataRequest for later requests and also saved to the
        // database, so the constructor can restore it next time.
        CommonRequestHandler<String> requestHandler = new CommonRequestHandler<String>(handler) {
            @Override
            public void onSuccess(String data) {
                DataRequest.setVisitKey(data);
                dbHelper.saveVisitKey(data);
                dispatchSuccess(data);
            }
        };
        GetMideaKeyRequest getMideaKey = new GetMideaKeyRequest(requestHandler);
        getMideaKey.execute();
    }

    // 检查系统更新
    public void requestCheckAppUpdate(IHandler<NewPackageInfosVO> handler) {
        // Wrapped in a plain WrapHandler, so an argument error here does not trigger the visit key
        // refresh that CommonRequestHandler performs.
        IHandler<NewPackageInfosVO> commonHandler = new WrapHandler<NewPackageInfosVO, NewPackageInfosVO>(handler) {
            @Override
            public void onSuccess(NewPackageInfosVO data) {
                newPackageInfosVO = data;
                dispatchSuccess(data);
            }
        };

        CheckUpdateRequest request = new CheckUpdateRequest(commonHandler);
        request.execute();
    }

    public void requestNonceId(IHandler<String> handler) {
        // The nonce id is handed to the caller's handler; the password login, rebind and
        // check-password flows below use it as their success input.
        GetNonceIdRequest request = new GetNonceIdRequest(new CommonRequestHandler<>(handler));
        request.execute();
    }

    public void requestVerifyCode(String phoneNumber, String svcode, IHandler<Void> handler) {
        GetVerifyCodeRequest request = new GetVerifyCodeRequest(phoneNumber, svcode, new CommonRequestHandler<>(handler));
        request.execute();
    }

    // 重置密码
    public void requestResetPassword(String phoneNumber, String password, String vcode, IHandler<Void> handler) {
        ResetPasswordRequest request = new ResetPasswordRequest(phoneNumber, password, "", vcode, new CommonRequestHandler<Void>(handler));
        request.execute();
    }

    // 手机登陆
    public void requestLogin(String phoneNumber, String vcode, IHandler<LoginProfileBundle> handler) {
        // LoginHandler stores the login data and clears the cached profile before the caller's
        // handler sees the result.
        LoginRequest request = new LoginRequest(phoneNumber, vcode, new LoginHandler(handler));
        request.execute();
    }

    // 手机注册
    public void requestRegisterWithPassword(String phoneNumber, String password, String vcode, IHandler<Void> handler) {
        RegisterWithPasswordRequest request =
                new RegisterWithPasswordRequest(phoneNumber, password, "", vcode, new CommonRequestHandler<>(handler));
        request.execute();
    }

    // 使用手机和密码登陆
    public void requestLoginWithPassword(final String phoneNumber, final String password,
                                         final IHandler<LoginProfileBundle> handler) {
        // Two steps: the nonce request runs first, and only its success sends the login request. A
        // nonce failure goes to the caller through this WrapHandler, so the login request is never
        // sent.
        IHandler<String> commonHandler = new WrapHandler<String, LoginProfileBundle>(handler) {
            @Override
            public void onSuccess(String nonceId) {
                LoginWithPasswordRequest request =
                        new LoginWithPasswordRequest(phoneNumber, password, nonceId, new LoginHandler(handler));
                request.execute();
            }
        };

        requestNonceId(commonHandler);
    }

    // 使用微信登陆
    public void requestLoginWithWX(WeToken token, IHandler<LoginProfileBundle> handler) {
        // Despite the register request type, this is a login: LoginHandler saves the returned
        // login data just as the phone login paths do.
        RegisterWithWXRequest request = new RegisterWithWXRequest(com.lantefen.intellimd.wxapi.Constants.AppId, token.openId, token.accessToken, new LoginHandler(handler));
        request.execute();
    }

    // 使用QQ登陆
    public void requestLoginWithQQ(QQToken token, IHandler<LoginProfileBundle> handler) {
        RegisterWithQQRequest request = new RegisterWithQQRequest(com.lantefen.intellimd.social.qq.Constants.APP_ID, token.getOpenId(), token.getAccessToken(), new LoginHandler(handler));
        request.execute();
    }

    public void requestCreateMember(String phoneNumber, String vcode, IHandler<Void> handler) {
        CreateMemberRequest request = new CreateMemberRequest(phoneNumber, vcode, new CommonRequestHandler<>(handler));
        request.execute();
    }


    public void requestRebindPhone(final String phoneNumber, final String vcode, final String password, IHandler<Void> handler) {
        // Same nonce-first order as password login; the rebind itself reports through
        // CommonRequestHandler, so an argument error refreshes the visit key.
        IHandler<String> commonHandler = new WrapHandler<String, Void>(handler) {
            @Override
            public void onSuccess(String nonceId) {
                RebindPhoneRequest request = new RebindPhoneRequest(phoneNumber, vcode, password, nonceId, new CommonRequestHandler<>(handler));
                request.execute();
            }
        };

        requestNonceId(commonHandler);
    }

    public void requestInitPassword(String phoneNumber, String password, IHandler<Void> handler) {
        InitPasswordRequest request = new InitPasswordRequest(phoneNumber, password, "", new CommonRequestHandler<Void>(handler));
        request.execute();
    }

    public void requestCheckPassword(final String phoneNumber, final String password, IHandler<Void> handler) {
        IHandler<String> commonHandler = new WrapHandler<String, Void>(handler) {
            @Override
            public void onSuccess(String nonceId) {
                // The caller's handler is passed directly, so a failure of the password check
                // itself does not start a visit key refresh, unlike failures on the nonce step.
                CheckPasswordRequest request = new CheckPasswordRequest(phoneNumber, password, nonceId, handler);
                request.execute();
            }
        };

        requestNonceId(commonHandler);
    }

    public void requestModifyPassword(String phoneNumber, String newPassword, String oldPassword, IHandler<Void> handler) {
        ModifyPasswordRequest request = new ModifyPasswordRequest(phoneNumber, newPassword, oldPassword, "", new CommonRequestHandler<Void>(handler));
        request.execute();
    }

    /**
     * Clears the stored login data, cached profile and saved messages, drops DataRequest's login
     * data so later requests carry none, and resets the web cookie with empty values.
     */
    public void logout() {
        dbHelper.cleanLoginData();
        dbHelper.cleanUserProfile();
        if (messageDbHelper != null) {
            messageDbHelper.cleanMessageList();
        }
        DataRequest.setLoginData(null);

        AppUtils.setWebCookie(context, "", "");
    }

    public void requestGetUserInfoUid(IHandler<UserProfile> iHandler)
    {
        // The caller's handler is passed straight through; the returned profile is not cached,
        // unlike in requestUserProfile.
        GetUserInfoUidRequest request = new GetUserInfoUidRequest(iHandler);
        request.execute();
    }

    public void requestUserProfile(IHandler<UserProfile> handler) {
        // The fetched profile is saved locally first, so getUserProfile returns it by the time the
        // caller's onSuccess runs.
        IHandler<UserProfile> innerHandler = new CommonRequestHandler<UserProfile>(handler) {
            @Override
            public void onSuccess(UserProfile data) {
                dbHelper.saveUserProfile(data);
                dispatchSuccess(data);
            }
        };
        UserProfileRequest request = new UserProfileRequest(innerHandler);
        request.execute();
    }

    public void requestModifyUserProfile(final UserProfile profile, IHandler<Void> handler) {
        // Saves the profile object that was sent, not a server copy, and only after the server
        // accepts it; a failure leaves the cached profile unchanged.
        IHandler<Void> innerHandler = new CommonRequestHandler<Void>(handler) {
            @Override
            public void onSuccess(Void data) {
                dbHelper.saveUserProfile(profile);
                dispatchSuccess(data);
            }
        };
        ModifyUserProfileRequest request = new ModifyUserProfileRequest(profile, innerHandler);
        request.execute();
    }

    public void requestBindWX(WeToken token, IHandler<Void> handler) {
        IHandler<Void> innerHandler = new CommonRequestHandler<Void>(handler) {
            @Override
            public void onSuccess(Void data) {
                // The server returns no profile, so the cached one is read, its WeChat flag set,
                // and written back to keep the local copy in step.
                UserProfile profile = getUserProfile();
                profile.hasBoundWX = true;
                dbHelper.saveUserProfile(profile);
                dispatchSuccess(data);
            }
        };
        BindWXRequest request = new BindWXRequest(com.lantefen.intellimd.wxapi.Constants.AppId, token.openId, token.accessToken, innerHandler);
        request.execute();
    }

    public void requestBindQQ(QQToken token, IHandler<Void> handler) {
        CommonRequestHandler<Void> commonRequestHandler = new CommonRequestHandler<Void>(handler) {
            @Override
            public void onSuccess(Void data) {
                // Same pattern as requestBindWX, setting the QQ flag on the cached profile.
                UserProfile profile = getUserProfile();
                profile.hasBoundQQ = true;
                dbHelper.saveUserProfile(profile);
                dispatchSuccess(data);
            }
        };
        BindQQRequest request = new BindQQRequest(com.lantefen.intellimd.social.qq.Constants.APP_ID, token.getOpenId(), token.getAccessToken(), commonRequestHandler);
        request.execute();
    }

    public void requestDeviceList(String uid, String sukey, IHandler<ArrayList<DeviceInformation>> handler) {
        // Device requests pass the caller's handler directly and cache nothing locally.
        DeviceListRequest request = new DeviceListRequest(uid, sukey, handler);
        request.execute();
    }

    public void requestBindDevice(String uid, String sukey, String strDev3rdId, IHandler<DeviceInformation> handler) {
        DeviceBindRequest request = new DeviceBindRequest(uid, sukey, strDev3rdId, handler);
        request.execute();
    }


    public void requestBindDeviceByVerifyPlatform(final String uid, final String sukey, final String strDev3rdId, final IHandler<DeviceInformation> handler) {
        // First checks the serial against the platform, then binds only if it appears in the
        // returned list.
        WrapHandler<String[], DeviceInformation> verifyPlatFormHandler = new WrapHandler<String[], DeviceInformation>(handler) {
            @Override
            public void onSuccess(String[] snlist) {
                int length = snlist == null ? 0 : snlist.length;
                MDLog.i("onSuccess length is " + length);
                // A null or empty list reports success with null, and the loop below then does
                // nothing.
                if (length <= 0) {
                    dispatchSuccess(null);
                }
                // On the first match, the bind request is started with the caller's handler, which
                // later reports the bound device. When no entry matches strDev3rdId, null is
                // dispatched.
                for (int i =0; i< length; i++) {
                    String sn = snlist[i];
                    if(TextUtils.equals(sn, strDev3rdId)){
                        Model.this.requestBindDevice(uid, sukey, strDev3rdId, handler);
                        break;
                    }else{
                        // The no-match result is sent only after the last entry. Example: for list
                        // {"A", "B"} and id "C", i=0 fails and is not last, i=1 fails and is last,
                        // so null is dispatched once.
                        if(i == (length -1)) {
                            dispatchSuccess(null);
                        }
                    }
                }
            }
        };
        requestVerifyPlatform (strDev3rdId, verifyPlatFormHandler);
    }

    public void requestUnbindDevice(String uid, String sukey, String strDev3rdId, IHandler<DeviceInformation> handler) {
        DeviceUnBindRequest request = new DeviceUnBindRequest(uid, sukey, strDev3rdId, handler);
        request.execute();
    }



    public void requestGetState(String uid, String sukey, String strDev3rdId, IHandler<DeviceInformation> handler) {
        DeviceGetStateRequest request = new DeviceGetStateRequest(uid, sukey, strDev3rdId, handler);
        request.execute();
    }

    public void requestVerifyPlatform(String sn, IHandler<String[]> handler) {
        // A single serial is sent as a one-element list; the overloads below add a platform value
        // or take a full list.
        String [] snlist = {sn};
        VerifyPlatformRequest request = new VerifyPlatformRequest(snlist, handler);
        request .execute();
    }
    public void requestVerifyPlatform(String sn,int platform, IHandler<String[]> handler) {
        String [] snlist = {sn};
        VerifyPlatformRequest request = new VerifyPlatformRequest(snlist, platform, handler);
        request .execute();
    }
    public void requestVerifyPlatform(String[] sn,int platform, IHandler<String[]> handler) {
        VerifyPlatformRequest request = new VerifyPlatformRequest(sn, platform, handler);
        request .execute();
    }

    public void requestUserMsg(String uid, int pagenum, int pagesize, IHandler<UserMsgVO> handler) {
        // The page number and size are passed through unchanged; paging rules are left to
        // UserMsgRequest.
        UserMsgRequest request = new UserMsgRequest(uid, pagenum, pagesize, handler);
        request .execute();
    }

    /**
     * Handles every login path's success by turning the response into a saved, active session.
     */
    private class LoginHandler extends CommonRequestHandler<LoginProfileBundle> {

        public LoginHandler(IHandler<LoginProfileBundle> innerHandler) {
            super(innerHandler);
        }

        @Override
        public void onSuccess(LoginProfileBundle data) {
            LoginDataVO loginDataVO = data.loginData;
            // The expiry is now plus 179 days: 179*24*60*60 = 15,465,600 fits in an int, and
            // multiplying by the long 1000l gives 15,465,600,000 ms without int overflow.
            loginDataVO.expiredTime = System.currentTimeMillis() + 179 * 24 * 60 * 60 * 1000l; // 179天

            DataRequest.getCookie("uid");
            DataRequest.getCookie("sukey");
            // Setting the login data on DataRequest makes later requests in this session use it
            // without re-reading the database.
            DataRequest.setLoginData(loginDataVO);

            dbHelper.saveLoginData(loginDataVO);
            // The cached profile is cleared so it cannot carry over from a previous account;
            // requestUserProfile fills it again.
            dbHelper.cleanUserProfile();

            dispatchSuccess(data);
        }
    }

    /**
     * Adds visit key recovery to WrapHandler's failure path for any handler built on it.
     */
    private abstract class AbstractCommonRequestHandler<T1, T2> extends WrapHandler<T1, T2> {

        public AbstractCommonRequestHandler(IHandler<T2> innerHandler) {
            super(innerHandler);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // On an argument error the visit key is requested again without checking the local
            // copy, and the failure is still passed on to the caller after that.
            if(errorCode == ErrorCode.ERROR_ARGUMENT) {
                checkVisitKey(false);
            }
            super.onFailure(errorCode, errorMsg);
        }
    }

    /**
     * The default wrapper for results forwarded unchanged; subclasses override onSuccess to save
     * data before calling dispatchSuccess.
     */
    private class CommonRequestHandler<T> extends AbstractCommonRequestHandler<T, T> {

        public CommonRequestHandler(IHandler<T> innerHandler) {
            super(innerHandler);
        }

        @Override
        public void onSuccess(T t) {
            dispatchSuccess(t);
        }
    }
}
