/*
 * Robolectric tests of the account center that PassportUtil.passportAccountCenter opens. Each test
 * logs a user in through the server field or stores a session by hand, then opens
 * AccountInfoActivity from a plain host activity. It answers the TwoDialog prompts by clicking one
 * button and checking that the dialog has closed. The tests cover the profile fields, sign-out
 * after confirmation, an expired token, the entries that lead to a store page, and the hand-off to
 * the passport app when that app is installed.
 */
package com.transsion.passort;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.view.account.AccountInfoActivity;
import com.transsion.passort.lib.widget.TwoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account center and its TwoDialog prompts. */
public class AccountCenterTest extends PassportTestBase {

    /**
     * Starts the account center from a bare Activity with request code 5 and takes the
     * AccountInfoActivity that was started. It calls settle() before returning, so the assertions
     * see the screen after its loading step.
     */
    private AccountInfoActivity openAccountCenter() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PassportUtil.passportAccountCenter(host, 5);
        AccountInfoActivity account = next(host, AccountInfoActivity.class);
        settle();
        return account;
    }

    /**
     * Registers Olu under cc 234 and logs in through loginAction. The nickname and phone checked
     * in the account center come from this user.
     */
    private void logIn() throws Exception {
        server.addUser("234", "8060000001", "abc123", "Olu");
        loginAction("8060000001", "abc123", false);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks one button of the most recent dialog and asserts that the dialog was showing before
     * the click and closed after it. It returns the dialog so callers can read its message.
     */
    private TwoDialog answer(int button) throws Exception {
        TwoDialog dialog = (TwoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        settle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /**
     * Registers an activity for a VIEW intent on the uri so that startActivity can find a target.
     * Robolectric matches the whole intent, so the package is set only for the store app, whose
     * intent the screen addresses to that package.
     */
    private void storeResolves(String uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (pkg.equals("com.android.vending")) {
            intent.setPackage(pkg);
        }
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void showsProfileAndSignsOutAfterConfirm() throws Exception {
        logIn();
        AccountInfoActivity account = openAccountCenter();
        assertEquals("Olu", text(account, R.id.nickname));
        assertEquals("8060000001", text(account, R.id.accountId));
        // The dialog field must be closed once the profile has loaded.
        assertFalse(account.dialog.isShowing());

        account.findViewById(R.id.signOut).performClick();
        // Cancel on the sign-out prompt shows log_out_note, keeps the session and leaves the
        // screen open.
        assertEquals(app.getString(R.string.log_out_note), ((TextView) answer(R.id.cancel).findViewById(R.id.message)).getText().toString());
        assertFalse(PassportUtil.isNotLogin());
        assertFalse(account.isFinishing());

        // Confirming with ok clears the session and finishes the activity.
        account.findViewById(R.id.signOut).performClick();
        answer(R.id.ok);
        assertTrue(PassportUtil.isNotLogin());
        assertTrue(account.isFinishing());
    }

    @Test
    public void expiredTokenLeavesFieldsAndClosesWaitDialog() throws Exception {
        // The code and token were not produced by a login, so the profile request fails. The
        // fields stay empty and the dialog still closes.
        PassportSdk.getInstance().save("IC9", "expired");
        AccountInfoActivity account = openAccountCenter();
        assertEquals("", text(account, R.id.nickname));
        assertFalse(account.dialog.isShowing());
    }

    @Test
    public void otherEntriesAskToDownloadAndOpenTheStore() throws Exception {
        logIn();
        AccountInfoActivity account = openAccountCenter();
        // Each of these six entries shows the go_to_download prompt, and cancel must start
        // nothing.
        int[] entries = {R.id.setL, R.id.feedbackL, R.id.walletL, R.id.kycL, R.id.safeL, R.id.editInfoL};
        for (int entry : entries) {
            account.findViewById(entry).performClick();
            TwoDialog dialog = answer(R.id.cancel);
            assertEquals(app.getString(R.string.go_to_download), dialog.messageText);
        }
        assertNull(shadowOf(account).getNextStartedActivity());

        // With no activity registered for either link, ok still starts nothing.
        account.findViewById(R.id.setL).performClick();
        answer(R.id.ok);
        assertNull(shadowOf(account).getNextStartedActivity());

        String web = "https://play.google.com/store/apps/details?id=com.transsion.passport";
        // Once something handles the web link, ok on another entry starts that page.
        storeResolves(web, "com.browser");
        account.findViewById(R.id.walletL).performClick();
        answer(R.id.ok);
        assertEquals(web, shadowOf(account).getNextStartedActivity().getDataString());

        storeResolves("market://details?id=com.transsion.passport", "com.android.vending");
        account.findViewById(R.id.kycL).performClick();
        answer(R.id.ok);
        Intent market = shadowOf(account).getNextStartedActivity();
        assertEquals("market", market.getData().getScheme());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void withPassportAppBothOverloadsOpenItsAccountCenter() {
        // Makes the passport package resolvable, so both overloads hand off to that app and do not
        // open the local screen.
        installPassportApp();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PassportUtil.passportAccountCenter(host, 5);
        // The intent is started for result, names TARGET_ACTIVITY and carries type accountCenter.
        Intent fromActivity = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PassportUtil.TARGET_ACTIVITY, fromActivity.getComponent().getClassName());
        assertEquals("accountCenter", fromActivity.getStringExtra("type"));

        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // The Fragment overload starts through its host, so the host records the intent, which
        // also carries KEY_REQUEST_INFO set to true.
        PassportUtil.passportAccountCenter(fragment, 6);
        Intent fromFragment = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("accountCenter", fromFragment.getStringExtra("type"));
        assertTrue(fromFragment.getBooleanExtra(PassportUtil.KEY_REQUEST_INFO, false));
    }
}
