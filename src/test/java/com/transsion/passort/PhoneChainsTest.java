/*
 * Drives registration, password reset and phone change screen by screen against PassportServer.
 * Text goes into views, clicks go through PassportTestBase.click, and next builds each activity
 * from the intent that the previous one started. The image captcha digits and SMS codes are read
 * back from the server's maps, so a test never decodes the image. At the end of a chain,
 * returnResult hands results back from the last screen to the first. The login screen can then use
 * the new or changed account.
 */
package com.transsion.passort;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.view.account.LoginActivity;
import com.transsion.passort.lib.view.account.RegisterActivity;
import com.transsion.passort.lib.view.account.SetPasswordActivity;
import com.transsion.passort.lib.view.account.SmsCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, password reset and phone change through their screens. */
public class PhoneChainsTest extends PassportTestBase {

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Enters the number on RegisterActivity and goes on to the SMS screen. */
    private SmsCodeActivity checkNumber(RegisterActivity register, String phone) throws Exception {
        // The click sends the has-phone check and settles. next then builds the SMS screen from
        // the intent that answer led to.
        type(register, R.id.cc_view, "234");
        type(register, R.id.phone_view, phone);
        click(register, R.id.next_view);
        return next(register, SmsCodeActivity.class);
    }

    /** Passes the image captcha, sends the SMS and types the code that it carried. */
    private void passCaptchas(SmsCodeActivity sms, String phone) throws Exception {
        // The SMS screen asks for an image captcha as it opens. Settling first ensures that
        // sms.identity and the server's digits for it exist before they are read.
        settle();
        type(sms, R.id.captcha_view, server.captchaText(sms.identity));
        // The click sends phone-send with the identity and the digits. The server stores the new
        // code under "234 " plus the phone, and smsCode reads it back there.
        click(sms, R.id.get_sms_code);
        type(sms, R.id.code_view, server.smsCode("234", phone));
        // A matching code yields a voucher from phone-verify. What starts next depends on the
        // screen's type.
        click(sms, R.id.next_view);
    }

    /**
     * findViewById returns the first view with that id, which is the first password field. The
     * confirmation field has the same id, so it has to be reached through nPasswordView.
     */
    private void setPassword(SetPasswordActivity set, String password) throws Exception {
        type(set, R.id.password_view, password);
        ((TextView) set.nPasswordView.findViewById(R.id.password_view)).setText(password);
        click(set, R.id.register_view);
    }

    @Test
    public void registrationChainEndsInLoginWithTheNewAccount() throws Exception {
        LoginActivity login = openLogin(PassportUtil.PASSPORT_DEFAULT);
        click(login, R.id.sign_up);
        RegisterActivity register = next(login, RegisterActivity.class);
        // Opened from the sign-up link, the register screen takes the "register" type.
        assertEquals("register", register.type);
        SmsCodeActivity sms = checkNumber(register, "8050000001");
        passCaptchas(sms, "8050000001");
        SetPasswordActivity set = next(sms, SetPasswordActivity.class);
        // In register mode, the button on the password screen reads sign_up. In reset mode it
        // reads reset_password, as checked further down.
        assertEquals(app.getString(R.string.sign_up), text(set, R.id.register_view));
        setPassword(set, "pass1234");
        assertEquals(app.getString(R.string.register_success), lastToast());

        // Results go back in the reverse order of starting: the password screen to the SMS screen,
        // that to the register screen, and that to login.
        returnResult(set, sms);
        returnResult(sms, register);
        returnResult(register, login);
        // The login screen is filled with the number that came back with the result, so only the
        // password needs typing.
        assertEquals("234", text(login, R.id.cc_view));
        assertEquals("8050000001", text(login, R.id.phone_view));
        type(login, R.id.password_view, "pass1234");
        click(login, R.id.login_view);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void smsScreenRefusesWrongCaptchaAndCountsDownAfterSending() throws Exception {
        // The extra keys are given as literal strings here.
        Intent intent = new Intent(app, SmsCodeActivity.class).putExtra("key_cc", "234")
                .putExtra("key_phone", "8050000002").putExtra("key_type", "register");
        SmsCodeActivity sms = Robolectric.buildActivity(SmsCodeActivity.class, intent).setup().get();
        settle();
        TextView send = sms.findViewById(R.id.get_sms_code);
        // The send button stays disabled while the captcha field is empty.
        assertFalse(send.isEnabled());
        String firstIdentity = sms.identity;
        // Server digits run from 1000 to 9999. Picking whichever of "0000" and "1111" the captcha
        // is not makes the attempt certainly wrong.
        type(sms, R.id.captcha_view, "0000".equals(server.captchaText(firstIdentity)) ? "1111" : "0000");
        assertTrue(send.isEnabled());
        click(sms, R.id.get_sms_code);
        assertEquals("wrong captcha", lastToast());
        // The server drops an identity on any try, right or wrong, so the screen has to load a
        // fresh captcha.
        assertNotEquals(firstIdentity, sms.identity);
        assertTrue(send.isEnabled());

        type(sms, R.id.captcha_view, server.captchaText(sms.identity));
        click(sms, R.id.get_sms_code);
        assertFalse(send.isEnabled());
        // Right after sending, the hint shows 59. It then shows 60 minus count.
        assertEquals(app.getString(R.string.sms_wait_hint, 59), send.getText().toString());
        // idleFor moves the looper's clock on 30 seconds, running each countdown tick that falls
        // due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(sms.count >= 30);
        // For count 30 the hint shows 30.
        assertEquals(app.getString(R.string.sms_wait_hint, 60 - sms.count), send.getText().toString());
        assertFalse(send.isEnabled());
        // After 61 seconds in all, the 60-second countdown has run out, so the button shows its
        // normal text and is enabled again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(app.getString(R.string.get_sms_code), send.getText().toString());
        assertTrue(send.isEnabled());

        // Server SMS codes run from 100000 to 999999, so this always types a wrong code.
        type(sms, R.id.code_view, "000000".equals(server.smsCode("234", "8050000002")) ? "111111" : "000000");
        click(sms, R.id.next_view);
        assertEquals("wrong SMS code", lastToast());
        // A rejected code starts no password screen.
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void setPasswordRefusesBadRuleAndDifferentConfirmation() throws Exception {
        Intent intent = new Intent(app, SetPasswordActivity.class).putExtra("key_type", "register");
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        // "123456" in both fields breaks the password rule. "abc1234" then passes the rule but
        // differs from the confirmation, which still holds "123456".
        setPassword(set, "123456");
        assertEquals(app.getString(R.string.password_rule), lastToast());
        type(set, R.id.password_view, "abc1234");
        click(set, R.id.register_view);
        assertEquals(app.getString(R.string.inconsistent_password), lastToast());
        assertFalse(set.isFinishing());
    }

    @Test
    public void registeredNumberEndsRegistrationWithLoginHint() throws Exception {
        server.addUser("234", "8050000003", "abc123", "Jo");
        RegisterActivity register = openRegister("register");
        type(register, R.id.phone_view, "8050000003");
        // Typing the phone before the cc still sends both.
        type(register, R.id.cc_view, "234");
        click(register, R.id.next_view);
        assertEquals(app.getString(R.string.go_login_hint), lastToast());
        // For a number the server already knows, has-phone answers exists 1, so the screen points
        // the user to login and closes.
        assertTrue(register.isFinishing());
    }

    @Test
    public void passwordResetChainReplacesTheOldPassword() throws Exception {
        server.addUser("234", "8050000004", "old1234", "Kim");
        LoginActivity login = openLogin(PassportUtil.PASSPORT_DEFAULT);
        click(login, R.id.forget_view);
        RegisterActivity register = next(login, RegisterActivity.class);
        assertEquals(app.getString(R.string.reset_password), text(register, R.id.first_title));
        assertEquals(app.getString(R.string.confirm_phone_num), text(register, R.id.agreement_view1));
        assertEquals(View.INVISIBLE, register.findViewById(R.id.agreement_view2).getVisibility());
        SmsCodeActivity sms = checkNumber(register, "8050000004");
        passCaptchas(sms, "8050000004");
        SetPasswordActivity set = next(sms, SetPasswordActivity.class);
        assertEquals(app.getString(R.string.reset_password), text(set, R.id.register_view));
        setPassword(set, "new1234");
        assertEquals(app.getString(R.string.reset_pwd_success), lastToast());
        // The server decrypts the new password with the key that its hash named, and stores it
        // over the old one.
        assertEquals("new1234", server.user("234", "8050000004").password);

        returnResult(set, sms);
        returnResult(sms, register);
        returnResult(register, login);
        type(login, R.id.password_view, "old1234");
        click(login, R.id.login_view);
        // The old password now gets the server's own message. That try raises wrongTries to 1,
        // still below the 2 that makes login demand an image captcha, so the next try needs none.
        assertEquals("wrong password", lastToast());
        type(login, R.id.password_view, "new1234");
        click(login, R.id.login_view);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void passwordResetRefusesUnregisteredNumber() throws Exception {
        // The number is not among the server's users, so has-phone answers exists 2. The screen
        // then shows not_register and closes.
        RegisterActivity register = openRegister("reset_pwd");
        type(register, R.id.phone_view, "8050000005");
        click(register, R.id.next_view);
        assertEquals(app.getString(R.string.not_register), lastToast());
        assertTrue(register.isFinishing());
    }

    private RegisterActivity openChangePhone() throws Exception {
        server.addUser("234", "8050000006", "abc123", "Lu");
        // bind/with-phone answers 10005 without a token, so the change has to start from a
        // logged-in session.
        loginAction("8050000006", "abc123", false);
        assertFalse(PassportUtil.isNotLogin());
        RegisterActivity register = openRegister("change_phone");
        assertEquals(app.getString(R.string.change_phone_title), text(register, R.id.first_title));
        return register;
    }

    @Test
    public void phoneChangeMovesAccountAndClearsSession() throws Exception {
        RegisterActivity register = openChangePhone();
        SmsCodeActivity sms = checkNumber(register, "8050000007");
        // In change-phone mode, a correct SMS code ends the chain on the SMS screen, with no
        // password step.
        passCaptchas(sms, "8050000007");
        assertEquals(app.getString(R.string.change_phone_success), lastToast());
        assertTrue(sms.isFinishing());
        assertEquals("8050000007", shadowOf(sms).getResultIntent().getStringExtra("key_phone"));
        // The server moves the same User object to the new number, so the nickname and openid go
        // with it and the old key is gone.
        assertEquals("Lu", server.user("234", "8050000007").nickname);
        assertNull(server.user("234", "8050000006"));
        // A successful change also ends the library's session.
        assertTrue(PassportUtil.isNotLogin());
    }

    @Test
    public void phoneChangeRefusesRegisteredNumber() throws Exception {
        server.addUser("234", "8050000008", "abc123", "Mo");
        RegisterActivity register = openChangePhone();
        type(register, R.id.cc_view, "234");
        type(register, R.id.phone_view, "8050000008");
        click(register, R.id.next_view);
        // A number that already has an account is refused on the first screen, before any captcha.
        assertEquals(app.getString(R.string.number_exist), lastToast());
        assertTrue(register.isFinishing());
    }
}
