/*
 * Account page. onCreate loads the profile through LoginViewModel under a wait dialog, and fills
 * in nickname and phone only when the response code equals NetworkConstants.SUCCESS. Sign-out asks
 * for confirmation in a TwoDialog, then calls PassportUtil.loginOut and closes the page. Each of
 * the six feature rows instead offers, through another TwoDialog, to open the store page for
 * PASSPORT_PACKAGE. rateNow tries the Play Store app first and a web link second.
 */
package com.transsion.passort.lib.view.account;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.mode.ProfileResponse;
import com.transsion.passort.lib.view.BaseActivity;
import com.transsion.passort.lib.viewmodel.LoginViewModel;
import com.transsion.passort.lib.widget.TwoDialog;
import com.transsion.passort.net.NetworkConstants;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package name that pins the market intent to the Play Store app.
     */
    public final String GOOGLE_PLAY = "com.android.vending";

    public static final String PASSPORT_PACKAGE = "com.transsion.passport";

    /**
     * Only OK leads to the store; cancel just closes the dialog.
     */
    private void download() {
        TwoDialog dialog = new TwoDialog(this);
        dialog.setMsg(getString(R.string.go_to_download));

        dialog.setOperationListener(new TwoDialog.OnOperationListener() {
            public void onOk() {
                rateNow(AccountInfoActivity.this);
            }

            public void onCancel() {

            }
        });
        dialog.show();
    }


    private void signOut() {
        TwoDialog dialog = new TwoDialog(this);
        dialog.setMsg(getString(R.string.log_out_note));

        // Logout and finish happen only on OK; cancel leaves both the session and the page as they
        // are.
        dialog.setOperationListener(new TwoDialog.OnOperationListener() {
            public void onOk() {
                PassportUtil.loginOut();
                finish();
            }

            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void requestUserInfo() {
        showWaitDialog();
        // The observer is attached before getProfileInfo is called, so the result has a listener
        // when it arrives.
        LoginViewModel viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        viewModel.getProfileResponse().observe(this, new Observer<ProfileResponse>() {
            @Override
            public void onChanged(@Nullable ProfileResponse response) {
                // The dialog is hidden for every response, so a non-success code stops the spinner
                // but leaves the fields unchanged.
                hideWaitDialog();
                if (response.code == NetworkConstants.SUCCESS) {
                    showUserInfo(response);
                }
            }
        });
        viewModel.getProfileInfo();
    }

    /**
     * The phone number goes into the account id field. Both fields are disabled so they show
     * values but cannot be edited.
     */
    public void showUserInfo(ProfileResponse response) {
        TextView nickname = findViewById(R.id.nickname);
        nickname.setText(response.data.nickname);
        nickname.setEnabled(false);
        TextView account_id = findViewById(R.id.accountId);
        account_id.setText(response.data.phone);
        account_id.setEnabled(false);
        ImageView portrait = findViewById(R.id.portrait);
    }


    /**
     * Uses the same contact image for the placeholder, the null-source fallback and the error
     * case.
     */
    private RequestOptions portraitOptions() {
        return new RequestOptions()
                .placeholder(R.mipmap.contact_normal)
                .fallback(R.mipmap.contact_normal)
                .error(R.mipmap.contact_normal);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        requestUserInfo();
        findViewById(R.id.signOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        // All six rows share this activity as their listener, and onClick sends each of them to
        // download. Any id missing from the layout makes findViewById return null, and the loop
        // then throws.
        View[] views = new View[]{findViewById(R.id.setL), findViewById(R.id.feedbackL),
                findViewById(R.id.walletL), findViewById(R.id.kycL), findViewById(R.id.safeL),
                findViewById(R.id.editInfoL)};
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.safeL || id == R.id.editInfoL || id == R.id.kycL || id == R.id.walletL
                || id == R.id.feedbackL || id == R.id.setL) {
            download();
        }
    }

    /**
     * First tries the market scheme restricted to the Play Store package. If nothing resolves it,
     * falls back to the https store page with no package set. If neither resolves, nothing
     * happens.
     */
    public void rateNow(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + PASSPORT_PACKAGE));
            intent.setPackage(GOOGLE_PLAY);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PASSPORT_PACKAGE));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException ignored) {
            //no app can open the store link
        }
    }
}
