/*
 * Lets the user choose a new password after the phone number has been verified, then either
 * registers the account or resets its password, depending on the "key_type" extra. A button click
 * checks the two fields and asks the view model to check the account. The observed key response
 * decides whether the account's existence fits the chosen mode. If it does, action() encrypts the
 * password with the returned key and posts it together with the voucher from the intent. On
 * success the activity hands phone and cc back as RESULT_OK, logs out and finishes.
 */
package com.transsion.passort.lib.view.account;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.transsion.passort.lib.EncryptUtil;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.mode.BaseMode;
import com.transsion.passort.lib.mode.KeyResponse;
import com.transsion.passort.lib.view.BaseActivity;
import com.transsion.passort.lib.viewmodel.LoginViewModel;
import com.transsion.passort.lib.widget.PasswordView;
import com.transsion.passort.net.NetWorkProxy;
import com.transsion.passort.net.NetworkConstants;
import com.transsion.passort.net.ReqCallBack;

import java.util.HashMap;

/**
 * The wait dialog shown on click stays up until the key response or the final request settles it.
 */
public class SetPasswordActivity extends BaseActivity {
    public PasswordView passwordView;
    public PasswordView nPasswordView;
    public NetWorkProxy proxy;
    public String phone;
    public String cc;
    /**
     * Proof of the earlier SMS verification, passed in by the caller and sent unchanged with the
     * password.
     */
    public String voucher;
    /**
     * "register" picks the sign-up label and endpoint, and "reset_pwd" picks the existence check;
     * each is compared on its own.
     */
    public String type;
    public TextView actionView;

    public LoginViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        handleBackAction(findViewById(R.id.back_view));

        cc = getIntent().getStringExtra("key_cc");
        phone = getIntent().getStringExtra("key_phone");
        voucher = getIntent().getStringExtra("key_voucher");
        type = getIntent().getStringExtra("key_type");

        passwordView = findViewById(R.id.password_layout);
        nPasswordView = findViewById(R.id.confirm_password_layout);
        actionView = findViewById(R.id.register_view);
        // Only "register" gets the sign-up label, so any other value, including a missing extra,
        // shows the reset text.
        actionView.setText(getString("register".equals(type) ? R.string.sign_up : R.string.reset_password));
        proxy = new NetWorkProxy(this);

        // Both watchers set the same button, so whichever field changed last decides through
        // action(isChecked) whether it is enabled.
        CustomTextWatcher watcher1 = new CustomTextWatcher() {
            @Override
            public void action(boolean isChecked) {
                actionView.setEnabled(isChecked);
            }
        };
        CustomTextWatcher watcher2 = new CustomTextWatcher() {
            @Override
            public void action(boolean isChecked) {
                actionView.setEnabled(isChecked);
            }
        };
        watcher1.setAnother(watcher2);
        watcher2.setAnother(watcher1); //设置关联的另外一个watcher
        passwordView.addTextWatcher(watcher1);
        nPasswordView.addTextWatcher(watcher2); //将另外一个watcher设置给另外一个textWatcher

        //取密钥响应事件
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // Receives the result of checkAccount() started in the click handler below, with the wait
        // dialog still showing.
        viewModel.getKeyResponse().observe(this, new Observer<KeyResponse>() {
            @Override
            public void onChanged(@Nullable KeyResponse keyResponse) {
                if (keyResponse.code == NetworkConstants.SUCCESS) {
                    // A successful code with no data just closes the dialog, with no message.
                    if (keyResponse.data == null) {
                        hideWaitDialog();
                        return;
                    }
                    CharSequence pwd1 = passwordView.getText();
                    // A reset needs an existing account (1) and a registration needs an absent one
                    // (2); a mismatch shows a hint and falls through to hideWaitDialog.
                    if (keyResponse.data.exists == 1) {
                        //帐号存在
                        if ("reset_pwd".equals(type)) {
                            // Returns before hideWaitDialog because action() shows the dialog
                            // again and hides it in its own callback.
                            action(pwd1, keyResponse.data.key, keyResponse.data.hash);
                            return;
                        } else {
                            toast(getString(R.string.go_login_hint));
                        }
                    } else if (keyResponse.data.exists == 2) {
                        //帐号不存在
                        if (!"reset_pwd".equals(type)) {
                            action(pwd1, keyResponse.data.key, keyResponse.data.hash);
                            return;
                        } else {
                            toast(getString(R.string.not_register));
                        }
                    }
                } else {
                    toast(keyResponse.msg);
                }
                // Also reached when exists is neither 1 nor 2, which closes the dialog silently.
                hideWaitDialog();
            }
        });

        //注册及重置密码
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence pwd1 = passwordView.getText();
                CharSequence pwd2 = nPasswordView.getText();
                // An empty first field ignores the click without a message.
                if (PassportUtil.isNullOrEmpty(pwd1)) {
                    return;
                }
                // Only the first field is matched against the pattern; the second only has to be
                // equal to it.
                if (!pwd1.toString().matches(PassportUtil.RG_PWD)) {
                    toast(getString(R.string.password_rule));
                } else if (!pwd1.toString().equals(pwd2.toString())) {
                    toast(getString(R.string.inconsistent_password));
                } else {
                    showWaitDialog();
                    viewModel.checkAccount(cc, phone);
                }
            }
        });
    }

    /**
     * Encrypts the password with the key from the account check and sends the hash from the same
     * response, so it must follow a successful key response.
     */
    private void action(CharSequence pwd1, String key, String hash) {
        String ePwd1 = EncryptUtil.encryptPwd(pwd1.toString(), key);
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("cc", cc);
        maps.put("phone", phone);
        maps.put("hash", hash);
        maps.put("password", ePwd1);
        maps.put("voucher", voucher);
        showWaitDialog();
        new NetWorkProxy(this).requestPost("register".equals(type) ?
                "sdk/register/with-phone" : "sdk/password/reset-phone", maps, BaseMode.class, new ReqCallBack() {
            @Override
            public void onSuccess(String statusCode, Object obj, String method, String tag) {
                BaseMode mode = (BaseMode) obj;
                if (mode.code == NetworkConstants.SUCCESS) {
                    toast(getString("register".equals(type) ? R.string.register_success : R.string.reset_pwd_success));
                    Intent intent = new Intent();
                    intent.putExtra("key_phone", phone);
                    intent.putExtra("key_cc", cc);
                    // SmsCodeActivity opened this screen for DELIVER_RESULT and passes this intent
                    // on to its own caller.
                    setResult(RESULT_OK, intent);
                    PassportUtil.loginOut();
                    finish();
                } else {
                    toast(mode.msg);
                }
                hideWaitDialog();
            }

            @Override
            public void onFailed(String errorCode, Object errorMessage, String method, String tag) {
                // On transport failure the dialog is closed first, then the error text is shown.
                hideWaitDialog();
                toast(errorMessage.toString());
            }
        });
    }
}
