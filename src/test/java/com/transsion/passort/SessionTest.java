/*
 * Exercises the library's session state against PassportServer: login through
 * PassportUtil.loginAction, the profile cache and its refresh, logout, and the forced-logout
 * dialog. Each test registers a user on the server, logs in, and then compares PassportUtil's
 * answers with what the server holds. The tests show that changes to the server's user are
 * invisible to a cached profile unless the passport app is installed, because then the callback
 * asks the server each time.
 */
package com.transsion.passort;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.mode.LoginResponse;
import com.transsion.passort.lib.mode.ProfileResponse;
import com.transsion.passort.lib.view.account.AccountInfoActivity;
import com.transsion.passort.stub.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session calls, programmatic login and the forced-logout dialog. */
public class SessionTest extends PassportTestBase {

    @Test
    public void loginWithInfoThenSessionCallsAgreeWithServerUntilLogout() throws Exception {
        // openid is 7000 plus the number of users added before it, and the test compares against
        // the User object itself.
        PassportServer.User user = server.addUser("234", "8040000001", "abc123", "Eve");
        assertTrue(PassportUtil.isNotLogin());
        // With requestInfo true, a successful login also fetches the profile and keeps it.
        LoginResponse response = loginAction("8040000001", "abc123", true);

        assertTrue(response.isSuccess());
        assertEquals(user.openid, response.data.openId);
        assertTrue(PassportUtil.isPassportLogin());
        assertFalse(PassportUtil.isNotLogin());
        assertTrue(PassportSdk.getInstance().isLogin());
        assertEquals(user.openid, PassportUtil.getOpenId());
        assertEquals("Eve", PassportUtil.getProfile().data.nickname);
        user.nickname = "Changed";
        // The callback answers from the profile cached at login, so the nickname changed on the
        // server does not show.
        assertEquals("Eve", profileByCallback().data.nickname);

        PassportUtil.loginOut();
        assertTrue(PassportUtil.isNotLogin());
        assertFalse(PassportUtil.isPassportLogin());
        assertFalse(PassportSdk.getInstance().isLogin());
        assertNull(PassportUtil.getProfile());
    }

    @Test
    public void profileCallbackFetchesFromServerWhenNothingIsCachedAndKeepsIt() throws Exception {
        server.addUser("234", "8040000002", "abc123", "Fay");
        assertTrue(loginAction("8040000002", "abc123", false).isSuccess());
        // Logging in without requestInfo caches no profile.
        assertNull(PassportUtil.getProfile());
        assertEquals("8040000002", profileByCallback().data.phone);
        assertEquals("Fay", PassportUtil.getProfile().data.nickname);
    }

    @Test
    public void withPassportAppProfileCallbackAlwaysAsksServer() throws Exception {
        installPassportApp();
        PassportServer.User user = server.addUser("234", "8040000005", "abc123", "Ike");
        loginAction("8040000005", "abc123", true);
        assertTrue(PassportUtil.isPassportLogin());
        user.nickname = "Renamed";
        // With the passport app installed, the callback asks the server and sees the rename at
        // once.
        assertEquals("Renamed", profileByCallback().data.nickname);
        // Stores a token the server never issued, so profile/find finds no caller and answers
        // 10005.
        PassportSdk.getInstance().save("", "expired");
        assertFalse(PassportUtil.isPassportLogin());
        assertEquals(10005, profileByCallback().code);
    }

    @Test
    public void loginActionErrorsComeBackAsResponses() throws Exception {
        server.addUser("234", "8040000003", "abc123", "Gil");
        LoginResponse wrong = loginAction("8040000003", "nope99", true);
        assertEquals(20002, wrong.code);
        // This is the first wrong try, so wrongTries is 1 and the server does not ask for a
        // captcha yet.
        assertEquals(0, wrong.data.captcha);
        LoginResponse unknown = loginAction("8040000099", "abc123", false);
        // The server's 22002 answer reaches the caller as the not_register string.
        assertEquals(app.getString(R.string.not_register), unknown.msg);
        assertTrue(PassportUtil.isNotLogin());
        // A failed login fetches no profile, even while another session's token is kept.
        server.addUser("234", "8040000013", "abc123", "Kit");
        assertTrue(loginAction("8040000013", "abc123", false).isSuccess());
        // The second wrong try for this account comes back as a failure, and openId 0 shows that
        // no profile was fetched into it.
        assertEquals(0, loginAction("8040000003", "nope99", true).data.openId);
    }

    @Test
    public void forcedLogoutDialogLogsOutAndOpensAccountCenter() throws Exception {
        server.addUser("234", "8040000004", "abc123", "Hal");
        loginAction("8040000004", "abc123", false);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Without the passport app, starting its screen fails as it does on a device.
        shadowOf(app).checkActivities(true);
        PassportUtil.showLoginDialog(host, "234", "8040000004");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        TextView message = dialog.findViewById(android.R.id.message);
        // The message is force_out_msg filled with the cc and the phone passed in.
        assertEquals(app.getString(R.string.force_out_msg, "234", "8040000004"), message.getText().toString());
        // The positive button logs out, closes the host and opens AccountInfoActivity. The
        // passport app's screen is not tried, or cannot start once unresolvable intents throw.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(PassportUtil.isNotLogin());
        assertTrue(host.isFinishing());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), intent.getComponent().getClassName());
    }
}
