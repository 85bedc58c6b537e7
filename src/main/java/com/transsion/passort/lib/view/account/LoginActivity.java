/*
 * Phone and password login screen that finishes with RESULT_OK and the server's code, token and
 * openid as extras. initView wires the fields and clicks; onCreate then reads key_request_info and
 * observes the captcha and login responses from LoginViewModel. Login is enabled only while phone
 * and password both hold text, through paired CustomTextWatchers. A failed login can turn on the
 * captcha: the server flag reveals the captcha row and fetches an image, whose identity is sent
 * with the next attempt and makes an empty captcha block login. Country code and phone can come
 * back from the country picker and the register or reset screens through onActivityResult.
 */
package com.transsion.passort.lib.view.account;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.mode.ImageResponse;
import com.transsion.passort.lib.mode.LoginResponse;
import com.transsion.passort.lib.view.BaseActivity;
import com.transsion.passort.lib.view.comm.CustomClickListener;
import com.transsion.passort.lib.viewmodel.LoginViewModel;
import com.transsion.passort.lib.widget.PasswordView;

public class LoginActivity extends BaseActivity {

    /**
     * Assigned in onCreate after initView; the listeners set up in initView read it only when
     * clicked.
     */
    public LoginViewModel viewModel;

    public EditText phoneView;

    public View loginView;

    public TextView ccView;

    public EditText captchaView;

    public View captchaLayout;

    public ImageView captchaImage;

    /**
     * Captcha session id from the latest image. Null means no captcha check; once set, the captcha
     * field must not be empty.
     */
    public String identity;

    /**
     * Taken from the key_request_info extra and passed unchanged to every login call.
     */
    public boolean requestInfo;

    public PasswordView passwordView;

    /**
     * Request code for the country picker.
     */
    public static final int REQUEST_CODE = 0x0064;

    /**
     * A single instance handles login, sign up, forgot password and country code clicks,
     * dispatching on view id.
     */
    public class ClickListener extends CustomClickListener {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.forget_view) {
                // This request code returns key_cc and key_phone, which fill the form in
                // onActivityResult.
                openActivityForResult(RegisterActivity.class, RegisterActivity.DELIVER_RESULT,
                        new Pair<>("key_type", "reset_pwd"));
            } else if (id == R.id.sign_up) {
                // Uses the same screen and request code as reset, so both flows land in the
                // DELIVER_RESULT branch of onActivityResult.
                openActivityForResult(RegisterActivity.class, RegisterActivity.DELIVER_RESULT,
                        new Pair<>("key_type", "register"));
            } else if (id == R.id.cc_view) {
                Intent intent = new Intent(LoginActivity.this, SelectCountryActivity.class);
                // This request code returns key_cc only.
                startActivityForResult(intent, REQUEST_CODE);
            } else if (id == R.id.login_view) {
                CharSequence captcha = captchaView.getText();
                // The captcha is checked only after a captcha image has set identity; without one,
                // the possibly empty captcha text is still sent.
                if (identity != null) {
                    if (PassportUtil.isNullOrEmpty(captcha)) {
                        toast(getString(R.string.enter_captcha));
                        return;
                    }
                }
                // The dialog stays up until the login observer receives a response.
                showWaitDialog();
                String cc = ccView.getText().toString();
                String phone = phoneView.getText().toString();
                String pwd = passwordView.getText().toString();
                // All values are read at click time; the password comes from the PasswordView's
                // getText.
                viewModel.loginAction(cc, phone, pwd, captcha.toString(), identity,
                        requestInfo);
            }
        }
    }

    private void initView() {
        ccView = findViewById(R.id.cc_view);
        loginView = findViewById(R.id.login_view);
        phoneView = findViewById(R.id.phone_view);
        captchaLayout = findViewById(R.id.captcha_layout);
        captchaImage = findViewById(R.id.captcha_image);
        // Tapping the image asks for a new captcha, and the captcha observer then replaces
        // identity and the bitmap.
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.getCaptcha();
            }
        });
        captchaView = findViewById(R.id.captcha_view);
        passwordView = findViewById(R.id.password_layout);
        // Same pairing as BaseActivity.checkInput, except the password side is attached through
        // PasswordView.addTextWatcher.
        CustomTextWatcher phoneWatcher = new CustomTextWatcher() {
            @Override
            public void action(boolean active) {
                loginView.setEnabled(active);
            }
        };
        CustomTextWatcher pwdWatcher = new CustomTextWatcher() {
            @Override
            public void action(boolean active) {
                loginView.setEnabled(active);
            }
        };
        phoneWatcher.setAnother(pwdWatcher);
        pwdWatcher.setAnother(phoneWatcher);
        phoneView.addTextChangedListener(phoneWatcher);
        passwordView.addTextWatcher(pwdWatcher);
        ClickListener clickListener = new ClickListener();
        // key_default is false when the extra is absent.
        showLogo(getIntent().getBooleanExtra("key_default",false));
        loginView.setOnClickListener(clickListener);
        setViewsClickListener(clickListener, R.id.sign_up, R.id.forget_view, R.id.cc_view);
    }

    private void showLogo(boolean showDefault) {
        ImageView titleView = findViewById(R.id.title_view);
        ImageView title_text = findViewById(R.id.title_text);
        int resId;
        // An SDK logo id above zero takes priority over everything else and hides the text title.
        if ((resId = PassportSdk.getInstance().getLogoResId()) > 0) {
            titleView.setImageResource(resId);
            title_text.setVisibility(View.INVISIBLE);
        } else if (!showDefault) {
            title_text.setVisibility(View.INVISIBLE);
            if (PassportUtil.isInfinix()) {
                titleView.setImageResource(R.drawable.ic_infinix);
            } else if (PassportUtil.isItel()) {
                titleView.setImageResource(R.mipmap.itel_logo);
            } else if (PassportUtil.isTecno()) {
                titleView.setImageResource(R.drawable.ic_tecno);
            } else {
                title_text.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId());
        initView();
        requestInfo = getIntent().getBooleanExtra("key_request_info", false);
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // A response with null data leaves the previous identity and image in place.
        viewModel.getCaptchaResponse().observe(this, new Observer<ImageResponse>() {
            @Override
            public void onChanged(@Nullable ImageResponse response) {
                if (response.data != null) {
                    identity = response.data.identity;
                    captchaImage.setImageBitmap(response.data.bitmap);
                }
            }
        });
        viewModel.getLoginResponse().observe(this, new Observer<LoginResponse>() {
            @Override
            public void onChanged(@Nullable LoginResponse response) {
                hideWaitDialog();
                // A success without data keeps the screen open and shows the message only if there
                // is one.
                if (response != null && response.isSuccess()) {
                    if (response.data != null) {
                        Intent result = new Intent();
                        result.putExtra("internal_code", response.data.code);
                        result.putExtra("key_token", response.data.token);
                        result.putExtra("key_openid", response.data.openId);
                        // The result is set before finish, so the caller receives these extras.
                        setResult(RESULT_OK, result);
                        finish();
                        toast(getString(R.string.login_success));
                    } else if (!PassportUtil.isNullOrEmpty(response.msg)) {
                        toast(response.msg);
                    }
                } else if (response != null && response.data != null) {
                    // A frozen account returns here without touching the captcha state.
                    if (response.data.frozen == 1) {
                        toast(getString(R.string.try_again_later));
                        hideWaitDialog();
                        return;
                    }
                    // When a captcha is required, the row is shown and a new image is fetched,
                    // which sets identity. Otherwise identity is cleared, so the next attempt
                    // skips the captcha check. For example, a failure with captcha 1 followed by
                    // one with captcha 0 leaves the row visible but allows an empty captcha again.
                    if (response.data.captcha == 1) {
                        captchaLayout.setVisibility(View.VISIBLE);
                        viewModel.getCaptcha();
                    } else {
                        identity = null;
                    }
                    toast(response.msg);
                } else if (response != null) {
                    toast(response.msg);
                }
            }
        });
    }

    /**
     * Subclasses can override this with another layout, which must still contain every id that
     * initView and showLogo look up.
     */
    public int getResId() {
        return R.layout.activity_login;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the form unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE && data != null) {
                String cc = data.getStringExtra("key_cc");
                ccView.setText(cc);
            }
            // Both extras are applied even when absent; setText(null) then empties the field.
            if (requestCode == RegisterActivity.DELIVER_RESULT && data != null) {
                String cc = data.getStringExtra("key_cc");
                String phone = data.getStringExtra("key_phone");
                ccView.setText(cc);
                phoneView.setText(phone);
            }
        }
    }
}
