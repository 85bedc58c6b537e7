/*
 * Callbacks through which LoginPresenter hands a screen the has-phone answer and a decoded captcha
 * image.
 */
package com.transsion.passort.lib.mvpbase;

import android.graphics.Bitmap;

import com.transsion.passort.lib.mode.KeyResponse;
import com.transsion.passort.lib.view.BaseActivity;

public interface LoginView {
    void onNext(KeyResponse response);

    void showCaptcha(String identity, Bitmap bitmap);

    BaseActivity getBaseActivity();
}
