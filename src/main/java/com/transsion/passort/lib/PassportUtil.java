/*
 * Static helpers for the passport login SDK. They choose and launch a login or account-center
 * screen, run the two-request phone login against the passport service, and read or clear the
 * session kept in UserPrefs. Each launcher checks whether the passport app is installed. If it is,
 * the launcher starts that app's dispatch activity with a "type" extra; if not, it falls back to
 * an in-library activity. The phone login first asks whether the number is registered, which
 * yields a key and hash, and then posts the encrypted password. A successful login saves code and
 * token through PassportSdk and, when requested, fetches the profile before the callback fires,
 * caching it in UserPrefs as JSON for the no-argument getProfile.
 */
package com.transsion.passort.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.transsion.passort.lib.mode.KeyResponse;
import com.transsion.passort.lib.mode.LoginResponse;
import com.transsion.passort.lib.mode.ProfileResponse;
import com.transsion.passort.lib.prefs.UserPrefs;
import com.transsion.passort.lib.view.account.AccountInfoActivity;
import com.transsion.passort.lib.view.account.LoginActivity;
import com.transsion.passort.net.BaseCallback;
import com.transsion.passort.net.NetWorkProxy;
import com.transsion.passort.net.NetworkConstants;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PassportUtil {
    public static final String INTERNAL_CODE = "internal_code";
    public static final String SIGN_OUT = "signOut";
    public static final String MODIFY_ACCOUNT = "modifyAccount";
    public static final String ACCOUNT_CODE = "accountCode";
    public static final String MODIFICATIONS = "modifications";
    public static final String ACCOUNT_INFO = "account_info";
    public static final String KEY_SMS_CODE = "key_sms_code";
    public static final String KEY_VOUCHER = "key_voucher";
    public static final String KEY_CC = "key_cc";
    public static final String KEY_CC_NAME = "key_cc_name";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_SHOW_CC = "key_show_cc";
    public static final String KEY_AGREEMENT_URL = "key_agreement_url";
    public static final String KEY_APP_ID = "com.transsion.appId";
    public static final String KEY_APP_KEY = "com.transsion.appKey";
    public static final String KEY_APP_SECRET = "com.transsion.appSecret";
    public static final String GOOGLE_SERVER_CLIENT_ID = "com.google.server.clientId";
    public static final String FACEBOOK_APP_ID = "com.facebook.sdk.ApplicationId";
    public static final String KEY_URL = "key_url";
    public static final String KEY_DEFAULT = "key_default";
    public static final String KEY_LOGO_RES_ID = "key_logo_res_id";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_PACKAGE_NAME = "key_package_name";
    public static final String RESET_PWD = "reset_pwd";
    public static final String KEY_TOKEN = "key_token";
    public static final String KEY_OPENID = "key_openid";
    public static final String KEY_REQUEST_INFO = "key_request_info";
    public static final String REGISTER = "register";
    public static final String CHANGE_PHONE = "change_phone";

    public static final String LOGIN_ACTON = "com.transsion.passport.login";
    public static final String THIRD_LOGIN = "third_login";

    public static String EMAIL_REGEX = "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$";
    /**
     * Six to fifteen letters or digits, and the lookaheads reject all-digit or all-letter values:
     * "abc123" passes, while "123456" and "abcdef" fail.
     */
    public static final String RG_PWD = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,15}$";

    public static final String PASSPORT_PACKAGE = "com.transsion.passport";
    public static final String TARGET_ACTIVITY = "com.transsion.generalledger.view.DispatchActivity";
    public static final String TUDC_LOGIN_ACTION = "com.transsion.passport.tudc.login";
    public static final String CUSTOM_LOGIN_ACTIVITY = "com.transsion.passport.tudc.CustomLoginActivity";

    /**
     * Main-thread handler created lazily by runOnMain and reused on every later call.
     */
    public static Handler INSTANCE;

    /**
     * Bit flags for the flags argument of login: bits 0 and 4 pick the launch path through
     * PASSPORT_MASK (value 17), and bit 8 asks for profile info.
     */
    public static final int TUDC_COMPAT = 1;
    public static final int PASSPORT_DEFAULT = 1 << 4;
    public static final int REQUEST_INFO = 1 << 8;

    public static final int PASSPORT_MASK = TUDC_COMPAT | PASSPORT_DEFAULT;

    /**
     * Returns true only when PackageManager knows the package and its application is enabled; a
     * null or empty name, or NameNotFoundException, gives false.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages uninstalled with their data kept, and
            // for those the enabled flag decides the result.
            applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (applicationInfo == null) {
                return false;
            }
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // ignored.
        }
        return false;
    }

    public static boolean checkAppInstalled() {
        // Shortcut using the SDK's stored context and the passport app package.
        return checkAppInstalled(PassportSdk.getInstance().getContext(), ShareConfig.PKG_NAME);
    }

    /**
     * Starts the passport dispatch activity for a result, sending requestInfo as KEY_REQUEST_INFO
     * alongside the "type" extra from createIntent.
     */
    public static void goToTarget(Activity activity, int requestCode, String type, boolean requestInfo) {
        Intent target = createIntent(type);
        target.putExtra(KEY_REQUEST_INFO, requestInfo);
        activity.startActivityForResult(target, requestCode);
    }

    public static Intent createIntent(String type) {
        // Explicit component inside the passport app, so the intent resolves only when that
        // package provides the activity; callers pass types such as "login" or "accountCenter".
        ComponentName componentName = new ComponentName(PASSPORT_PACKAGE, TARGET_ACTIVITY);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        final Intent target = new Intent();
        target.putExtras(bundle);
        target.setComponent(componentName);
        return target;
    }

    public static void goToTarget(android.support.v4.app.Fragment fragment, int requestCode, String type,
                                  boolean requestInfo) {
        Intent target = createIntent(type);
        target.putExtra(KEY_REQUEST_INFO, requestInfo);
        fragment.startActivityForResult(target, requestCode);
    }

    public static void login(android.support.v4.app.Fragment fragment, int requestCode, int flags) {
        // Any flags value of 256 or more counts as a profile request, so REQUEST_INFO |
        // TUDC_COMPAT = 257 gives true, while PASSPORT_DEFAULT alone (16) gives false.
        final boolean requestInfo = flags >= REQUEST_INFO;
        final Context context = fragment.getContext();
        // Without a context nothing is launched and no result will arrive.
        if (context == null) return;
        // Masking with 17 keeps bits 0 and 4, and only bit 0 on its own selects
        // CustomLoginActivity. For example 257 & 17 = 1 takes this branch, while 17 & 17 = 17 and
        // 16 & 17 = 16 fall through to the installed-app check.
        if ((flags & PASSPORT_MASK) == TUDC_COMPAT) {
            Intent target = new Intent();
            // The activity is looked up in the host app's own package, so the host must declare
            // it.
            ComponentName componentName = new ComponentName(context.getPackageName(), CUSTOM_LOGIN_ACTIVITY);
            target.setComponent(componentName);
            target.putExtra(KEY_REQUEST_INFO, requestInfo);
            fragment.startActivityForResult(target, requestCode);
            return;
        }
        // With the passport app present, login goes through its dispatch screen; otherwise the
        // library's LoginActivity runs with KEY_DEFAULT set.
        if (checkAppInstalled(fragment.getContext(), ShareConfig.PKG_NAME)) {
            goToTarget(fragment, requestCode, "login", requestInfo);
        } else {
            Intent target = new Intent(fragment.getContext(), LoginActivity.class);
            target.putExtra(KEY_DEFAULT, true);
            target.putExtra(KEY_REQUEST_INFO, requestInfo);
            fragment.startActivityForResult(target, requestCode);
        }
    }

    /**
     * Same flag handling as the fragment overload, with the result returned to this activity.
     */
    public static void login(Activity activity, int requestCode, int flags) {
        final boolean requestInfo = flags >= REQUEST_INFO;
        if ((flags & PASSPORT_MASK) == TUDC_COMPAT) {
            Intent target = new Intent();
            ComponentName componentName = new ComponentName(activity.getPackageName(), CUSTOM_LOGIN_ACTIVITY);
            target.setComponent(componentName);
            target.putExtra(KEY_REQUEST_INFO, requestInfo);
            activity.startActivityForResult(target, requestCode);
            return;
        }
        if (checkAppInstalled(activity, ShareConfig.PKG_NAME)) {
            goToTarget(activity, requestCode, "login", requestInfo);
        } else {
            Intent target = new Intent(activity, LoginActivity.class);
            target.putExtra(KEY_REQUEST_INFO, requestInfo);
            target.putExtra(KEY_DEFAULT, true);
            activity.startActivityForResult(target, requestCode);
        }
    }

    public static String getPassportAppId() {
        // Read from the SDK config; both network getProfile paths parse it with Integer.parseInt,
        // so it must hold a decimal integer.
        return PassportSdk.getInstance().getConfigInfo().passportAppId;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() <= 0;
    }

    /**
     * True when the locally stored token is empty; unlike isPassportLogin, it never consults the
     * passport app.
     */
    public static boolean isNotLogin() {
        UserPrefs userPrefs = UserPrefs.get(PassportSdk.getInstance().getContext());
        return userPrefs.getToken().isEmpty();
    }

    public static boolean isPassportLogin() {
        Context context = PassportSdk.getInstance().getContext();
        // With the passport app installed, the SDK decides; otherwise a non-empty local token
        // means logged in.
        if (checkAppInstalled()) {
            return PassportSdk.getInstance().isLogin();
        } else {
            UserPrefs userPrefs = UserPrefs.get(context);
            return !userPrefs.getToken().isEmpty();
        }
    }

    /**
     * Clears internal code, token and cached profile in one save; the stored openid is not
     * touched, so getOpenId keeps returning it.
     */
    public static void loginOut() {
        UserPrefs userPrefs = UserPrefs.get(PassportSdk.getInstance().getContext());
        userPrefs.setInternalCode("");
        userPrefs.setToken("");
        userPrefs.setProfile("");
        userPrefs.save();
    }

    /**
     * Overload that never requests the profile after login.
     */
    public static void loginAction(String cc, String phone, String pwd, String code, String type,
                                   PassportSdk.Callback<LoginResponse> callback) {
        loginAction(cc, phone, pwd, code, type, false, callback);
    }

    /**
     * Posts cc and phone to sdk/register/has-phone. Network errors and non-success codes reach the
     * callback as a LoginResponse built by createResponse.
     */
    public static void loginAction(final String cc, final String phone, final String pwd, final String code,
                                   final String type, final boolean requestInfo,
                                   final PassportSdk.Callback<LoginResponse> callback) {
        final Context context = PassportSdk.getInstance().getContext();
        Map<String, Object> params = new HashMap<>();
        params.put("cc", cc);
        params.put("phone", phone);
        NetWorkProxy proxy = new NetWorkProxy();
        proxy.requestPost("sdk/register/has-phone", params, new BaseCallback<KeyResponse>(KeyResponse.class,
                false) {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onNext(createResponse(code, msg));
            }

            @Override
            public void onSuccess(KeyResponse response) {
                if (response.code == NetworkConstants.SUCCESS) {
                    // If exists is 1, the returned key and hash go to loginSecondStep. If it is 2,
                    // not_register is reported with the success code. Any other exists value
                    // produces no callback at all.
                    if (response.data.exists == 1) {
                        // login
                        loginSecondStep(cc, phone, pwd, code, response.data.key, response.data.hash, type,
                                requestInfo, callback);
                    } else if (response.data.exists == 2) {
                        // not register
                        callback.onNext(createResponse(response.code, context.getString(R.string.not_register)));
                    }
                } else {
                    callback.onNext(createResponse(response.code, response.msg));
                }
            }
        });
    }

    public static void loginSecondStep(String cc, String phone, String pwd, String code, String key,
                                       String hash, String type, final boolean requestInfo,
                                       final PassportSdk.Callback<LoginResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("cc", cc);
        params.put("phone", phone);
        params.put("hash", hash);
        // The password is encrypted with the key from has-phone, and the hash from that same reply
        // is sent back, so both must come from one first-step response.
        params.put("password", EncryptUtil.encryptPwd(pwd, key));
        if (type != null) {
            // The voucher is "type:code", so type "x" with code "1234" gives "x:1234"; with a null
            // type no voucher is sent and code is ignored.
            params.put("voucher", type + ":" + code);
        }
        NetWorkProxy proxy = new NetWorkProxy();
        proxy.requestPost("sdk/login/with-phone", params, new BaseCallback<LoginResponse>(LoginResponse.class, false) {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onNext(createResponse(code, msg));
            }

            @Override
            public void onSuccess(LoginResponse response) {
                if (response.isSuccess()) {
                    // Code and token are saved before any profile fetch, so the session exists
                    // even if that later request fails.
                    PassportSdk.getInstance().save(response.data.code, response.data.token);
                }
                // When profile info is requested for a successful login, the callback fires from
                // getProfile instead of here.
                if (requestInfo && response.isSuccess()) {
                    getProfile(response, callback);
                } else {
                    callback.onNext(response);
                }
            }
        });
    }

    /**
     * Builds an error-style LoginResponse that carries only code and msg; no data is set.
     */
    public static LoginResponse createResponse(int code, String msg) {
        LoginResponse response = new LoginResponse();
        response.code = code;
        response.msg = msg;
        return response;
    }

    /**
     * The dialog cannot be dismissed. Its only button clears the local session, finishes every
     * activity in this task's affinity, and opens the passport account center with request code 0,
     * or the built-in one when the passport app is absent.
     */
    public static void showLoginDialog(final AppCompatActivity activity, String cc, String phone) {
        // cc and phone fill the format arguments of force_out_msg.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.force_out_title)
                .setMessage(activity.getString(R.string.force_out_msg, cc, phone))
                .setPositiveButton(activity.getString(R.string.login_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginOut();
                        activity.finishAffinity();
                        passportAccountCenter(activity, 0);
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Host app's package, taken from the SDK context.
     */
    public static String getPackageName() {
        return PassportSdk.getInstance().getContext().getPackageName();
    }

    /**
     * With the passport app present, its account center opens for a result with requestInfo true.
     * Otherwise AccountInfoActivity starts through startActivity, so requestCode is unused and no
     * result comes back.
     */
    public static void passportAccountCenter(Activity activity, int requestCode) {
        if (checkAppInstalled(activity, ShareConfig.PKG_NAME)) {
            goToTarget(activity, requestCode, "accountCenter", true);
        } else {
            activity.startActivity(new Intent(activity, AccountInfoActivity.class));
        }
    }

    /**
     * Acts only when the fragment has a context and the passport app is installed; in any other
     * case it does nothing.
     */
    public static void passportAccountCenter(android.support.v4.app.Fragment fragment, int requestCode) {
        if (fragment.getContext() == null) return;
        if (checkAppInstalled(fragment.getContext(), ShareConfig.PKG_NAME)) {
            goToTarget(fragment, requestCode, "accountCenter", true);
        }
    }

    public static long getOpenId() {
        UserPrefs prefs = UserPrefs.get(PassportSdk.getInstance().getContext());
        return prefs.getOpenId();
    }

    /**
     * Adding 0.5 before truncation rounds positive input to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpV) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpV * scale + 0.5f);
    }

    /**
     * Same rounding, but using scaledDensity, which includes the user's font size setting.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Brand checks compare ro.product.brand exactly, case included; an unreadable property yields
     * "" and therefore false.
     */
    public static boolean isInfinix() {
        return getProperty("ro.product.brand").equals("Infinix");
    }

    public static boolean isItel() {
        return getProperty("ro.product.brand").equals("Itel");
    }

    public static boolean isTecno() {
        return getProperty("ro.product.brand").equals("TECNO");
    }

    /**
     * Reads a system property by reflection on SystemProperties.get(key, default), with "" as the
     * default. Any reflection failure is printed and "" is returned. The class object passed as
     * receiver is ignored, since the method is static.
     */
    public static String getProperty(String property) {

        String value = "";
        try {
            final Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            final Method get = systemPropertiesClass.getMethod("get", String.class, String.class);
            value = (String) get.invoke(systemPropertiesClass, property, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Runs after a successful login when profile info was requested. On success, the openid is
     * copied into the login response and UserPrefs if data is present, the whole profile is cached
     * as JSON, and the original response is delivered. On error, a fresh LoginResponse with the
     * error code is delivered instead, while the token saved earlier stays.
     */
    public static void getProfile(final LoginResponse response, final PassportSdk.Callback<LoginResponse> loginCallback) {
        final Context context = PassportSdk.getInstance().getContext();
        NetWorkProxy proxy = new NetWorkProxy();
        String pkgName = context.getPackageName();
        Map<String, Object> params = new HashMap<>();
        // parseInt throws NumberFormatException if the configured app id is not a decimal integer.
        params.put("app_id", Integer.parseInt(getPassportAppId()));
        params.put("package_name", pkgName);
        // The request also carries the host package name and its SHA-1 signing fingerprint.
        params.put("package_sign", EncryptUtil.getSHA1Fingerprint(context, pkgName));
        proxy.requestPost("sdk/profile/find", params, new BaseCallback<ProfileResponse>(ProfileResponse.class, false) {

            @Override
            public void onSuccess(ProfileResponse profileResponse) {
                UserPrefs userPrefs = UserPrefs.get(context);
                if (profileResponse.data != null) {
                    response.data.openId = profileResponse.data.openid;
                    userPrefs.setOpenId(profileResponse.data.openid);
                }
                userPrefs.setProfile(new Gson().toJson(profileResponse));
                userPrefs.save();
                loginCallback.onNext(response);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                LoginResponse loginResponse = new LoginResponse();
                loginResponse.code = code;
                loginResponse.msg = msg;
                loginCallback.onNext(loginResponse);
            }
        });
    }

    /**
     * Cached profile from UserPrefs; the network getProfile paths fill it and loginOut clears it.
     */
    public static ProfileResponse getProfile() {
        UserPrefs userPrefs = UserPrefs.get(PassportSdk.getInstance().getContext());
        return userPrefs.getProfile();
    }

    /**
     * With the passport app installed, the SDK answers. Otherwise a cached profile is returned at
     * once, and only a cache miss triggers sdk/profile/find, whose result is cached before
     * delivery. Errors come back as a ProfileResponse holding code and msg.
     */
    public static void getProfile(final PassportSdk.Callback<ProfileResponse> callback) {
        final Context context = PassportSdk.getInstance().getContext();
        if (checkAppInstalled(context, ShareConfig.PKG_NAME)) {
            PassportSdk.getInstance().getProfile(callback);
        } else {
            ProfileResponse response = getProfile();
            if (response != null) {
                callback.onNext(response);
                return;
            }
            NetWorkProxy proxy = new NetWorkProxy();
            String pkgName = context.getPackageName();
            Map<String, Object> params = new HashMap<>();
            params.put("app_id", Integer.parseInt(getPassportAppId()));
            params.put("package_name", pkgName);
            params.put("package_sign", EncryptUtil.getSHA1Fingerprint(context, pkgName));
            proxy.requestPost("sdk/profile/find", params, new BaseCallback<ProfileResponse>(ProfileResponse.class) {
                @Override
                public void onSuccess(ProfileResponse profileResponse) {
                    // A null response still reaches the callback but is not cached.
                    if (profileResponse != null) {
                        UserPrefs userPrefs = UserPrefs.get(context);
                        String profile = new Gson().toJson(profileResponse);
                        userPrefs.setProfile(profile);
                        userPrefs.save();
                    }
                    callback.onNext(profileResponse);
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    ProfileResponse profileResponse = new ProfileResponse();
                    profileResponse.code = code;
                    profileResponse.msg = msg;
                    callback.onNext(profileResponse);
                }
            });
        }
    }

    /**
     * Always posts, even from the main thread, so r runs on a later loop pass rather than inline.
     */
    public static void runOnMain(Runnable r) {
        if (INSTANCE == null) {
            INSTANCE = new Handler(Looper.getMainLooper());
        }
        INSTANCE.post(r);
    }
}
