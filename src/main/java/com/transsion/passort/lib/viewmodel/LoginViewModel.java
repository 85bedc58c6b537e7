/*
 * Runs the passport login network calls and publishes each result through LiveData for the screen
 * to observe. Every request builds a form map and posts it through a new NetWorkProxy. In the
 * callback it sets the matching LiveData with either the server response or a locally built
 * response that carries the error code and message. Only the captcha request is guarded against
 * overlap, by the loading flag. loginAction instead hands the work to PassportUtil or PassportSdk
 * and posts the result.
 */
package com.transsion.passort.lib.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.transsion.passort.lib.EncryptUtil;
import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.ShareConfig;
import com.transsion.passort.lib.mode.ImageResponse;
import com.transsion.passort.lib.mode.KeyResponse;
import com.transsion.passort.lib.mode.LoginResponse;
import com.transsion.passort.lib.mode.ProfileResponse;
import com.transsion.passort.net.BaseCallback;
import com.transsion.passort.net.NetWorkProxy;
import com.transsion.passort.net.NetworkConstants;

import java.util.HashMap;
import java.util.Map;

public class LoginViewModel extends ViewModel {
	public MutableLiveData<LoginResponse> loginResponse = new MutableLiveData<>();
	public MutableLiveData<ProfileResponse> profileResponse = new MutableLiveData<>();
	public MutableLiveData<KeyResponse> keyResponse = new MutableLiveData<>();
	public MutableLiveData<ImageResponse> captchaResponse = new MutableLiveData<>();
	/**
	 * Set while a captcha request is in flight and cleared in both callbacks, so repeated
	 * getCaptcha calls are dropped until then.
	 */
	public boolean loading;

	public LoginViewModel() {
		loading = false;
	}

	public LiveData<ImageResponse> getCaptchaResponse() {
		return captchaResponse;
	}

	public LiveData<LoginResponse> getLoginResponse() {
		return loginResponse;
	}

	public LiveData<ProfileResponse> getProfileResponse() {
		return profileResponse;
	}

	public LiveData<KeyResponse> getKeyResponse() {
		return keyResponse;
	}

	public void getCaptcha() {
		if (loading)
			return;
		loading = true;
		NetWorkProxy networkClient = new NetWorkProxy();
		networkClient.requestPost("sdk/captcha/image-send", null, new BaseCallback<ImageResponse>(ImageResponse.class) {
			@Override
			public void onError(int code, String error) {
				super.onError(code, error);
				loading = false;
			}

			@Override
			public void onSuccess(ImageResponse response) {
				loading = false;
				// Non-success codes set no value, so observers only ever see a decoded captcha.
				if (response.code == NetworkConstants.SUCCESS) {
					// The captcha arrives as Base64 text; it is decoded to bytes, then to a Bitmap
					// stored on the response.
					byte[] decode = Base64.decode(response.data.captcha, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
					response.data.bitmap = bitmap;
					captchaResponse.setValue(response);
				}
			}
		});
	}

	public void checkAccount(String countryCode, String phone) {
		Map<String, Object> map = new HashMap<>();

		map.put("cc", countryCode);
		map.put("phone", phone);
		NetWorkProxy networkClient = new NetWorkProxy();
		networkClient.requestPost("sdk/register/has-phone", map, new BaseCallback<KeyResponse>(KeyResponse.class) {
			@Override
			public void onError(int code, String error) {
				super.onError(code, error);
				KeyResponse keyResponse = new KeyResponse();
				// Errors are reported with code -1 rather than the callback's code, with the error
				// text as msg.
				keyResponse.code = -1;
				keyResponse.msg = error;
				LoginViewModel.this.keyResponse.setValue(keyResponse);
			}

			@Override
			public void onSuccess(KeyResponse response) {
				LoginViewModel.this.keyResponse.setValue(response);
			}
		});

	}

	public void login(String countryCode, String phone, String pwd, String voucherId, String salt, String hash, String voucher) {
		Map<String, Object> map = new HashMap<>();
		map.put("cc", countryCode);
		map.put("phone", phone);
		map.put("hash", hash);
		// Only the salted, encrypted password is sent; the raw pwd never goes into the map.
		map.put("password", EncryptUtil.encryptPwd(pwd, salt));
		if (voucher != null) {
			// The voucher field joins both values with a colon: voucher abc and id 7 give abc:7.
			// With a null voucher the field is left out and voucherId is ignored.
			map.put("voucher", voucher + ":" + voucherId);
		}
		NetWorkProxy networkClient = new NetWorkProxy();
		networkClient.requestPost("sdk/login/with-phone", map, new BaseCallback<LoginResponse>(LoginResponse.class) {
			@Override
			public void onError(int code, String error) {
				super.onError(code, error);
				LoginResponse loginResponse = new LoginResponse();
				loginResponse.code = code;
				loginResponse.msg = error;
				LoginViewModel.this.loginResponse.setValue(loginResponse);
			}

			@Override
			public void onSuccess(LoginResponse response) {
				LoginViewModel.this.loginResponse.setValue(response);
			}
		});
	}

	public void getProfileInfo() {
		Context context = PassportSdk.getInstance().getContext();
		String packageName = context.getPackageName();
		NetWorkProxy networkClient = new NetWorkProxy();
		Map<String, Object> map = new HashMap<>();
		// parseInt throws NumberFormatException if the configured app id is not a plain integer,
		// before any request is sent.
		map.put("app_id", Integer.parseInt(PassportUtil.getPassportAppId()));
		map.put("package_name", packageName);
		map.put("package_sign", EncryptUtil.getSHA1Fingerprint(context, packageName));
		networkClient.requestPost("sdk/profile/find", map, new BaseCallback<ProfileResponse>(ProfileResponse.class) {

			@Override
			public void onSuccess(ProfileResponse response) {
				profileResponse.setValue(response);
			}

			@Override
			public void onError(int code, String error) {
				super.onError(code, error);
				ProfileResponse profileResponse = new ProfileResponse();
				profileResponse.code = code;
				profileResponse.msg = error;
				LoginViewModel.this.profileResponse.setValue(profileResponse);
			}
		});
	}

	public void loginAction(String cc, String phone, String pwd, String voucherId, String voucher, boolean requestInfo) {

		PassportSdk.Callback<LoginResponse> callback = new PassportSdk.Callback<LoginResponse>() {
			@Override
			public void onNext(LoginResponse response) {
				// postValue queues the value to the main thread, so onNext may be called from any
				// thread.
				loginResponse.postValue(response);
			}
		};

		// The PassportUtil path is taken when checkAppInstalled() returns false or the running
		// package equals ShareConfig.PKG_NAME. Only that path receives requestInfo.
		if (!PassportUtil.checkAppInstalled() || ShareConfig.PKG_NAME.equals(PassportUtil.getPackageName())) {
			PassportUtil.loginAction(cc, phone, pwd, voucherId, voucher, requestInfo, callback);
		} else {
			PassportSdk.getInstance().loginAction(cc, phone, pwd, voucherId, voucher, callback);
		}

	}
}
