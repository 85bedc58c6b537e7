/*
 * Collects a phone number with its country code and asks the presenter whether that number already
 * has an account. The same screen serves registration, password reset and phone change, chosen by
 * the "key_type" extra, which sets the titles and how the check result is handled. The country
 * code comes back from a country picker via activity result. Depending on the result, the screen
 * either shows a toast and closes or opens the SMS code screen, whose OK result is passed straight
 * back to this screen's caller.
 */
package com.transsion.passort.lib.view.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.mode.KeyResponse;
import com.transsion.passort.lib.mvpbase.LoginPresenter;
import com.transsion.passort.lib.mvpbase.LoginView;
import com.transsion.passort.lib.view.BaseActivity;
import com.transsion.passort.lib.view.comm.CustomClickListener;
import com.transsion.passort.net.NetworkConstants;

public class RegisterActivity extends BaseActivity implements LoginView {

    /**
     * Request code for the SMS code screen; its OK result is forwarded to the caller.
     */
    public static final int DELIVER_RESULT = 99;
    /**
     * Request code for the country picker, whose result fills the country code view.
     */
    public static final int SELECT_COUNTRY = 100;
    public static final int CHANGE_PHONE_CODE = 88;
    /**
     * Flow selector read from "key_type"; compared against "reset_pwd", "change_phone" and
     * "register", and forwarded unchanged to the SMS code screen.
     */
    public String type;

    public TextView ccView;
    public EditText phoneView;
    public View nextView;
    public LoginPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        handleBackAction(findViewById(R.id.back_view));

        Intent intent = getIntent();
        type = intent.getStringExtra("key_type");

        ccView = findViewById(R.id.cc_view);
        phoneView = findViewById(R.id.phone_view);
        nextView = findViewById(R.id.next_view);

        ClickListener listener = new ClickListener();
        // The next button's enabled state follows whatever the watcher reports after each edit of
        // the phone field.
        phoneView.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void action(boolean isEnable) {
                nextView.setEnabled(isEnable);
            }
        });

        TextView first = findViewById(R.id.agreement_view1);
        TextView second = findViewById(R.id.agreement_view2);
        second.setOnClickListener(listener);
        TextView firstTitle = findViewById(R.id.first_title);
        // Only reset and change-phone flows retitle the screen and hide the second agreement view;
        // any other type, including null, keeps the layout's default texts.
        if ("reset_pwd".equals(type)) {
            second.setVisibility(View.INVISIBLE);
            firstTitle.setText(getString(R.string.reset_password));
            first.setText(getString(R.string.confirm_phone_num));

        } else if ("change_phone".equals(type)) {
            second.setVisibility(View.INVISIBLE);
            firstTitle.setText(getString(R.string.change_phone_title));
            first.setText(R.string.enter_new_phone_num);
        }

        findViewById(R.id.cc_view).setOnClickListener(listener);
        presenter = new LoginPresenter();
        presenter.attachView(this);
        nextView.setOnClickListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing, so the screen stays open with its current country
        // code.
        if (resultCode == RESULT_OK) {
            if (SELECT_COUNTRY == requestCode) {
                if (data != null) {
                    String cc = data.getStringExtra("key_cc");
                    ccView.setText(cc);
                }
            }
            // Passing the SMS screen's data back and finishing closes the whole flow in one step
            // once verification succeeds.
            if (DELIVER_RESULT == requestCode) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onNext(KeyResponse response) {
        // The wait dialog opened before the check is closed first, so every outcome below leaves
        // no dialog showing.
        hideWaitDialog();
        // Country code and phone are read from the fields now, when the response arrives, not
        // captured when the request was sent.
        String cc = ccView.getText().toString();
        String phone = phoneView.getText().toString();

        if (response.code == NetworkConstants.SUCCESS) {
            KeyResponse.Value content = response.data;
            if (content == null) {
                return;
            }

            // A value of 1 is handled as registered and 2 as not registered; any other value does
            // nothing. For example, exists=1 with type "reset_pwd" goes to the SMS screen, while
            // exists=2 with "reset_pwd" shows a not-registered toast and goes back.
            int registered = response.data.exists;
            if (registered == 1) {
                if ("change_phone".equals(type)) {
                    toast(getString(R.string.number_exist));
                    finish();
                } else if ("register".equals(type)) {
                    //已注册的号码，直接跳转到登录
                    toast(getString(R.string.go_login_hint));
                    finish();
                } else {
                    //已注册的号码，进入验证码
                    openActivityForResult(SmsCodeActivity.class, DELIVER_RESULT,
                            new Pair<>("key_cc", cc),
                            new Pair<>("key_phone", phone),
                            new Pair<>("key_type", type));
                }
            } else if (registered == 2) {
                if ("reset_pwd".equals(type)) {
                    toast(getString(R.string.not_register));
                    onBackPressed();
                } else {
                    //未注册的号码，进入验证码
                    openActivityForResult(SmsCodeActivity.class, DELIVER_RESULT,
                            new Pair<>("key_cc", cc),
                            new Pair<>("key_phone", phone),
                            new Pair<>("key_type", type));
                }
            }
        } else {
            // On failure the server's message is shown and the screen stays open so the user can
            // retry.
            toast(response.msg);
        }
    }

    @Override
    public void showCaptcha(String captchaKey, Bitmap captchaBitmap) {

    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void onDestroy() {
        // Detaching stops the presenter from calling back into an activity that is being
        // destroyed.
        if (presenter != null) {
            presenter.detachView();
        }
        new Handler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public class ClickListener extends CustomClickListener {
        @Override
        public void onSingleClick(View view) {
            int id = view.getId();
            if (id == R.id.cc_view) {
                Intent intent = new Intent(RegisterActivity.this, SelectCountryActivity.class);
                startActivityForResult(intent, SELECT_COUNTRY);
            } else if (id == R.id.agreement_view1 || id == R.id.agreement_view2) {
                openActivity(WebViewActivity.class, new Pair<>("key_url", PassportSdk.getInstance().getAgreementUrl()));
            } else if (id == R.id.next_view) {
                CharSequence cc = ccView.getText();
                CharSequence phone = phoneView.getText();
                // An empty phone returns before the wait dialog, so no request is sent; the
                // country code is not checked and may be empty.
                if (PassportUtil.isNullOrEmpty(phone)) {
                    return;
                }

                // The dialog stays up until the presenter calls back into onNext.
                showWaitDialog();
                //手机号是否已注册的接口
                presenter.checkAccount(cc.toString(), phone.toString());
            }
        }
    }
}
