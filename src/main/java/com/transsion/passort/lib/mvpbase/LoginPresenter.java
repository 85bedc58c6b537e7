/*
 * Sends the has-phone check and the captcha image request through NetWorkProxy and hands each
 * answer to the attached LoginView. A screen calls attachView before it makes requests and
 * detachView when it goes away. Every callback checks view for null when the answer arrives, so an
 * answer that comes after detach is dropped. checkAccount reports both success and error as a
 * KeyResponse, while loadCaptchaImage passes on only images with a success code.
 */
package com.transsion.passort.lib.mvpbase;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.transsion.passort.lib.mode.ImageResponse;
import com.transsion.passort.lib.mode.KeyResponse;
import com.transsion.passort.net.BaseCallback;
import com.transsion.passort.net.NetWorkProxy;
import com.transsion.passort.net.NetworkConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Account check and image captcha for the screens; nothing reaches the view after detachView.
 */
public class LoginPresenter {
    /**
     * Null until attachView and again after detachView; the callbacks read it when each answer
     * arrives, not when the request was made.
     */
    public LoginView view;

    public void attachView(LoginView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void checkAccount(String cc, String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("cc", cc);
        params.put("phone", phone);
        new NetWorkProxy().requestPost("sdk/register/has-phone", params, new BaseCallback<KeyResponse>(KeyResponse.class) {
            @Override
            public void onSuccess(KeyResponse response) {
                if (view != null) {
                    view.onNext(response);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Reported as a response so that the screen closes its wait dialog.
                KeyResponse response = new KeyResponse();
                // -1 replaces the server's code, so it can never equal the success code, and msg
                // keeps the error text.
                response.code = -1;
                response.msg = msg;
                if (view != null) {
                    view.onNext(response);
                }
            }
        });
    }

    /**
     * The caller passes in the proxy. A non-success code shows nothing and leaves the earlier
     * captcha in place.
     */
    public void loadCaptchaImage(NetWorkProxy proxy) {
        proxy.requestPost("sdk/captcha/image-send", null, new BaseCallback<ImageResponse>(ImageResponse.class) {
            @Override
            public void onSuccess(ImageResponse response) {
                if (view != null && response.code == NetworkConstants.SUCCESS) {
                    // BitmapFactory.decodeByteArray returns null for bytes that are not an image,
                    // and that null is passed on to showCaptcha.
                    byte[] image = Base64.decode(response.data.captcha, Base64.DEFAULT);
                    view.showCaptcha(response.data.identity, BitmapFactory.decodeByteArray(image, 0, image.length));
                }
            }
        });
    }
}
