/*
 * Runs a two-step phone check: an image captcha gates sending an SMS code, and the SMS code is
 * then checked. The presenter's captcha sets identity through showCaptcha; "identity:captcha" is
 * the voucher for phone-send, which returns identity2, which is then paired with the SMS code. For
 * "change_phone" the phone is bound directly and the activity finishes. For other types
 * phone-verify returns a voucher that is handed to SetPasswordActivity, and its RESULT_OK is
 * passed back to this activity's caller. A self-posting Runnable counts 60 seconds before another
 * code can be sent.
 */
package com.transsion.passort.lib.view.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.mode.KeyResponse;
import com.transsion.passort.lib.mode.SingleData;
import com.transsion.passort.lib.mvpbase.LoginPresenter;
import com.transsion.passort.lib.mvpbase.LoginView;
import com.transsion.passort.lib.view.BaseActivity;
import com.transsion.passort.net.BaseCallback;
import com.transsion.passort.net.NetWorkProxy;
import com.transsion.passort.net.NetworkConstants;
import com.transsion.passort.net.ReqCallBack;

import java.util.HashMap;

public class SmsCodeActivity extends BaseActivity implements LoginView {
    public EditText captchaView;
    public ImageView captchaImage;
    public TextView getCodeView;
    public LoginPresenter presenter;
    /**
     * Captcha id from the latest image; each reload replaces it.
     */
    public String identity;
    public NetWorkProxy proxy;
    public EditText codeView;
    public String phone;
    public String cc;
    public String type;
    /**
     * Seconds since the last send: 0 before any send or right after a click, 60 or more once the
     * countdown has ended.
     */
    public int count;
    public Runnable action;
    /**
     * Id returned by phone-send, needed to check or bind the SMS code; null until a send succeeds.
     */
    public String identity2;
    public View nextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code);
        handleBackAction(findViewById(R.id.back_view));
        type = getIntent().getStringExtra("key_type");
        proxy = new NetWorkProxy(this);
        captchaImage = findViewById(R.id.captcha_image);
        captchaView = findViewById(R.id.captcha_view);
        codeView = findViewById(R.id.code_view);
        getCodeView = findViewById(R.id.get_sms_code);
        nextView = findViewById(R.id.next_view);
        cc = getIntent().getStringExtra("key_cc");
        phone = getIntent().getStringExtra("key_phone");

        presenter = new LoginPresenter();
        presenter.attachView(this);
        // The image arrives later through showCaptcha, which also stores identity.
        loadCaptchaImage();

        checkInput(captchaView, codeView, nextView);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptchaImage();
            }
        });

        // Each run adds one to count: the first run shows 60-1=59, and the run that reaches 60
        // restores the label and enables the button instead of posting again.
        action = new Runnable() {
            @Override
            public void run() {
                count++;
                if (count >= 60) {
                    getCodeView.setText(getString(R.string.get_sms_code));
                    getCodeView.setEnabled(true);
                } else {
                    getCodeView.setText(getString(R.string.sms_wait_hint, (60 - count)));
                    // Reposts itself once a second; onDestroy removes it.
                    getCodeView.postDelayed(action, 1000);
                }
            }
        };
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence code = codeView.getText();
                // An empty SMS code ignores the click without a message.
                if (PassportUtil.isNullOrEmpty(code)) {
                    return;
                }
                showWaitDialog();
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("cc", cc);
                maps.put("phone", phone);
                // Any type other than "change_phone", including a missing extra, takes the
                // verify-and-set-password path.
                if (!"change_phone".equals(type)) {
                    maps.put("identity", identity2);
                    maps.put("captcha", code.toString());
                    proxy.requestPost("sdk/captcha/phone-verify", maps, SingleData.class, new ReqCallBack() {
                        @Override
                        public void onSuccess(String statusCode, Object obj, String method, String tag) {
                            SingleData data = (SingleData) obj;
                            if (data.code == NetworkConstants.SUCCESS) {
                                // The server's voucher is what SetPasswordActivity sends to prove
                                // this verification.
                                String voucher = data.data.value;
                                // Fields are cleared so a return to this screen starts empty.
                                codeView.setText("");
                                captchaView.setText("");
                                openActivityForResult(SetPasswordActivity.class, RegisterActivity.DELIVER_RESULT,
                                        new Pair<>("key_cc", cc),
                                        new Pair<>("key_type", type),
                                        new Pair<>("key_phone", phone),
                                        new Pair<>("key_voucher", voucher)
                                );
                            } else {
                                toast(data.msg);
                            }
                            // A new captcha loads after both outcomes, which replaces identity
                            // before any further send.
                            loadCaptchaImage();
                            hideWaitDialog();
                        }

                        @Override
                        public void onFailed(String errorCode, Object errorMessage, String method, String tag) {
                            // A transport failure only closes the dialog; no message is shown.
                            hideWaitDialog();
                        }
                    });
                } else {
                    // Joins identity2 and the code with a colon, e.g. "abc" and "123456" give
                    // "abc:123456".
                    maps.put("voucher", identity2 + ":" + code);
                    proxy.requestPost("sdk/bind/with-phone", maps, new BaseCallback<SingleData>(SingleData.class) {
                        @Override
                        public void onSuccess(SingleData data) {
                            if (data.code == NetworkConstants.SUCCESS) {
                                toast(getString(R.string.change_phone_success));
                                Intent intent = new Intent();
                                intent.putExtra("key_phone", phone);
                                intent.putExtra("key_cc", cc);
                                // Logs out before returning the new phone and cc to the caller.
                                PassportUtil.loginOut();
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                toast(data.msg);
                            }
                            hideWaitDialog();
                        }

                        @Override
                        public void onError(int status, String err) {
                            // Error handling is left entirely to BaseCallback.
                            super.onError(status, err);
                        }
                    });
                }
            }
        });
        // Toggles the send button only when no countdown is running (count 0 or at least 60), so
        // typing cannot enable it mid-countdown.
        CustomTextWatcher watcher = new CustomTextWatcher() {
            @Override
            public void action(boolean isChecked) {
                if (count == 0 || count >= 60) {
                    getCodeView.setEnabled(isChecked);
                }
            }
        };
        captchaView.addTextChangedListener(watcher);
        //点击发送验证码按钮
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable captcha = captchaView.getText();
                if (PassportUtil.isNullOrEmpty(captcha))
                    return;
                // Disabled before the request so a second tap cannot send again; count returns to
                // 0 so the countdown starts again at 60.
                getCodeView.setEnabled(false);
                count = 0;
                showWaitDialog();
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("cc", cc);
                maps.put("phone", phone);
                // Same "id:text" voucher format as the bind request, here using the image captcha.
                maps.put("voucher", identity + ":" + captcha);
                maps.put("type", 1);
                proxy.requestPost("sdk/captcha/phone-send", maps, SingleData.class, new ReqCallBack() {
                    @Override
                    public void onSuccess(String statusCode, Object obj, String method, String tag) {
                        SingleData data = (SingleData) obj;
                        if (data.code == NetworkConstants.SUCCESS) {
                            // Stored for the later verify or bind step, then the countdown starts
                            // on the UI thread.
                            identity2 = data.data.value;
                            getCodeView.post(action);
                        } else {
                            // On an error code a fresh captcha is loaded and the button is enabled
                            // again so the user can retry.
                            loadCaptchaImage();
                            getCodeView.setEnabled(true);
                            toast(data.msg);
                        }
                        hideWaitDialog();
                    }

                    @Override
                    public void onFailed(String errorCode, Object errorMessage, String method, String tag) {
                        // A transport failure only re-enables the button; no message is shown.
                        getCodeView.setEnabled(true);
                        hideWaitDialog();
                    }
                });
            }
        });
    }

    public void loadCaptchaImage() {
        presenter.loadCaptchaImage(proxy);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        // Removes the pending countdown so it does not run after the views are gone.
        getCodeView.removeCallbacks(action);
        super.onDestroy();
    }

    @Override
    public void showCaptcha(String identity, Bitmap bitmap) {
        this.identity = identity;
        captchaImage.setImageBitmap(bitmap);
    }

    @Override
    public void onNext(KeyResponse keyResponse) {
        //忽略
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes SetPasswordActivity's phone and cc result on to this activity's caller and
        // closes, so the whole flow returns in one step.
        if (resultCode == RESULT_OK && requestCode == RegisterActivity.DELIVER_RESULT) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
