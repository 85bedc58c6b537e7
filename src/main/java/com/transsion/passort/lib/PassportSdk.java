package com.transsion.passort.lib;

import android.content.Context;

import com.transsion.passort.lib.mode.LoginResponse;
import com.transsion.passort.lib.mode.ProfileResponse;
import com.transsion.passort.lib.prefs.UserPrefs;
import com.transsion.passort.net.BaseCallback;
import com.transsion.passort.net.NetWorkProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point that the host app initialises once: it keeps the application context and the
 * configuration (server address, passport app id, logo and agreement page).
 */
public class PassportSdk {

    public static volatile PassportSdk sInstance;

    public Context context;

    public ConfigInfo configInfo;

    public static PassportSdk getInstance() {
        if (sInstance == null) {
            synchronized (PassportSdk.class) {
                if (sInstance == null) {
                    sInstance = new PassportSdk();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, ConfigInfo configInfo) {
        this.context = context.getApplicationContext();
        this.configInfo = configInfo;
    }

    public Context getContext() {
        return context;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public int getLogoResId() {
        return configInfo.logoResId;
    }

    public String getAgreementUrl() {
        return configInfo.agreementUrl;
    }

    /**
     * Logged in while an internal code is stored.
     */
    public boolean isLogin() {
        return !UserPrefs.get(context).getInternalCode().isEmpty();
    }

    public void save(String code, String token) {
        UserPrefs prefs = UserPrefs.get(context);
        prefs.setInternalCode(code);
        prefs.setToken(token);
        prefs.save();
    }

    /**
     * Always asks the server; an error arrives as a response holding only its code and message.
     */
    public void getProfile(final Callback<ProfileResponse> callback) {
        String pkgName = context.getPackageName();
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", Integer.parseInt(configInfo.passportAppId));
        params.put("package_name", pkgName);
        params.put("package_sign", EncryptUtil.getSHA1Fingerprint(context, pkgName));
        new NetWorkProxy().requestPost("sdk/profile/find", params,
                new BaseCallback<ProfileResponse>(ProfileResponse.class) {
                    @Override
                    public void onSuccess(ProfileResponse response) {
                        callback.onNext(response);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        ProfileResponse response = new ProfileResponse();
                        response.code = code;
                        response.msg = msg;
                        callback.onNext(response);
                    }
                });
    }

    public void loginAction(String cc, String phone, String pwd, String code, String type,
                            Callback<LoginResponse> callback) {
        PassportUtil.loginAction(cc, phone, pwd, code, type, callback);
    }

    public interface Callback<T> {
        void onNext(T t);
    }

    /**
     * baseUrl ends with '/', since request paths are appended to it; passportAppId is a decimal
     * number; logoResId 0 keeps the default logo.
     */
    public static class ConfigInfo {
        public String baseUrl;
        public String passportAppId;
        public int logoResId;
        public String agreementUrl;
    }
}
