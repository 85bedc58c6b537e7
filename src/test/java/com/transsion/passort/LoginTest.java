/*
 * Drives LoginActivity through the typed fields and the login button, then reads the outcome from
 * the result intent, the last toast and the stored prefs. The tests cover the returned code, token
 * and open id, the effect of REQUEST_INFO, when the button is enabled, an unregistered number, the
 * captcha required after a second wrong password, and a frozen account.
 */
package com.transsion.passort;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.view.View;

import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.prefs.UserPrefs;
import com.transsion.passort.lib.view.account.LoginActivity;
import com.transsion.passort.lib.viewmodel.LoginViewModel;
import com.transsion.passort.stub.PassportServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone + password login in LoginActivity against the stand-in server. */
public class LoginTest extends PassportTestBase {

    /**
     * Every account in this class is registered under cc 234, so fill always types that code.
     */
    private void fill(LoginActivity login, String phone, String password) {
        type(login, R.id.cc_view, "234");
        type(login, R.id.phone_view, phone);
        type(login, R.id.password_view, password);
    }

    /** The host app's part: init (in the base class), login, then read the result. */
    @Test
    public void hostAppSignsInAndReadsResult() throws Exception {
        PassportServer.User user = server.addUser("234", "8030000001", "abc123", "Ada");
        LoginActivity login = openLogin(PassportUtil.PASSPORT_DEFAULT | PassportUtil.REQUEST_INFO);
        fill(login, "8030000001", "abc123");
        click(login, R.id.login_view);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        // The code must be the server's code for this user, and the token must equal the saved one
        // and be non-empty, which shows the session was both stored and returned.
        assertEquals(user.code, result.getStringExtra(PassportUtil.INTERNAL_CODE));
        assertEquals(UserPrefs.get(app).getToken(), result.getStringExtra(PassportUtil.KEY_TOKEN));
        assertFalse(result.getStringExtra(PassportUtil.KEY_TOKEN).isEmpty());
        // With REQUEST_INFO set, the open id is fetched and added to the result.
        assertEquals(user.openid, result.getLongExtra(PassportUtil.KEY_OPENID, 0));
        assertEquals(app.getString(R.string.login_success), lastToast());
    }

    @Test
    public void withoutRequestInfoNoOpenIdIsFetched() throws Exception {
        server.addUser("234", "8030000002", "abc123", "Bo");
        LoginActivity login = openLogin(PassportUtil.PASSPORT_DEFAULT);
        fill(login, "8030000002", "abc123");
        click(login, R.id.login_view);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The default of -1 tells a written 0 apart from a missing extra. The open id is 0 both in
        // the result and in PassportUtil.
        assertEquals(0, shadowOf(login).getResultIntent().getLongExtra(PassportUtil.KEY_OPENID, -1));
        assertEquals(0, PassportUtil.getOpenId());
    }

    @Test
    public void loginButtonEnabledOnlyWithPhoneAndPassword() {
        LoginActivity login = openLogin(PassportUtil.PASSPORT_DEFAULT);
        View button = login.findViewById(R.id.login_view);
        // A phone alone leaves the button disabled, both fields enable it, and clearing the phone
        // disables it again.
        type(login, R.id.phone_view, "8030000003");
        assertFalse(button.isEnabled());
        type(login, R.id.password_view, "abc123");
        assertTrue(button.isEnabled());
        type(login, R.id.phone_view, "");
        assertFalse(button.isEnabled());
    }

    @Test
    public void unregisteredNumberIsAnswered() throws Exception {
        LoginActivity login = openLogin(PassportUtil.PASSPORT_DEFAULT);
        fill(login, "8030000004", "abc123");
        click(login, R.id.login_view);
        assertFalse(login.isFinishing());
        // A number the server does not know shows not_register and leaves no session stored.
        assertEquals(app.getString(R.string.not_register), lastToast());
        assertTrue(PassportUtil.isNotLogin());
        // An empty answer leaves the screen open.
        ViewModelProviders.of(login).get(LoginViewModel.class).loginResponse.setValue(null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void secondWrongPasswordAsksForCaptchaThenTheRightDigitsLogIn() throws Exception {
        server.addUser("234", "8030000005", "abc123", "Cy");
        LoginActivity login = openLogin(PassportUtil.PASSPORT_DEFAULT);
        fill(login, "8030000005", "wrong1");
        click(login, R.id.login_view);
        // The first wrong password shows the server's message and no captcha yet.
        assertEquals("wrong password", lastToast());
        assertEquals(View.GONE, login.findViewById(R.id.captcha_layout).getVisibility());

        // The same wrong password a second time makes the screen show the captcha, with an
        // identity and a loaded image.
        click(login, R.id.login_view);
        assertEquals(View.VISIBLE, login.findViewById(R.id.captcha_layout).getVisibility());
        assertNotNull(login.identity);
        assertNotNull(login.captchaImage.getDrawable());

        type(login, R.id.password_view, "abc123");
        click(login, R.id.login_view);
        // With the right password but an empty captcha field, the screen shows enter_captcha and
        // stays open.
        assertEquals(app.getString(R.string.enter_captcha), lastToast());
        assertFalse(login.isFinishing());

        // captchaText returns the digits for this identity, so this login goes through.
        type(login, R.id.captcha_view, server.captchaText(login.identity));
        click(login, R.id.login_view);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void frozenAccountIsAnswered() throws Exception {
        // Setting wrongTries to 5 makes the server treat the account as frozen, so even the right
        // password shows try_again_later and the screen stays open.
        server.addUser("234", "8030000006", "abc123", "Di").wrongTries = 5;
        LoginActivity login = openLogin(PassportUtil.PASSPORT_DEFAULT);
        fill(login, "8030000006", "abc123");
        click(login, R.id.login_view);
        assertEquals(app.getString(R.string.try_again_later), lastToast());
        assertFalse(login.isFinishing());
    }
}
