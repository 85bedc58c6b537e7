/*
 * Checks which screen PassportUtil.login starts for result, given the flags and whether the
 * passport app is installed. Without the app, PASSPORT_DEFAULT opens the built-in LoginActivity;
 * with the app installed, it opens the app's TARGET_ACTIVITY with type login. TUDC_COMPAT opens
 * the host's CUSTOM_LOGIN_ACTIVITY either way. REQUEST_INFO reaches the started intent as the
 * KEY_REQUEST_INFO extra, and the Fragment overload starts a screen only once the fragment is
 * attached.
 */
package com.transsion.passort;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.view.account.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PassportUtil.login picks the built-in screen, the passport app or the host's screen. */
public class LoginRoutingTest extends PassportTestBase {

    /**
     * A fresh, set-up plain Activity to launch from, so each test reads only the intents it
     * started itself.
     */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void withoutPassportAppOpensBuiltInLoginScreen() {
        Activity host = host();
        PassportUtil.login(host, 7, PassportUtil.PASSPORT_DEFAULT | PassportUtil.REQUEST_INFO);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // REQUEST_INFO is OR-ed into the flags and reaches the screen as a boolean extra.
        assertTrue(intent.getBooleanExtra(PassportUtil.KEY_REQUEST_INFO, false));
        // Builds the screen from that same intent. The login button starts disabled, and
        // title_view must show a drawable.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertNotNull(login.findViewById(R.id.login_view));
        assertFalse(login.findViewById(R.id.login_view).isEnabled());
        assertNotNull(((ImageView) login.findViewById(R.id.title_view)).getDrawable());
    }

    @Test
    public void withPassportAppOpensItsDispatchScreen() {
        installPassportApp();
        Activity host = host();
        PassportUtil.login(host, 7, PassportUtil.PASSPORT_DEFAULT);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PassportUtil.PASSPORT_PACKAGE, intent.getComponent().getPackageName());
        assertEquals(PassportUtil.TARGET_ACTIVITY, intent.getComponent().getClassName());
        assertEquals("login", intent.getStringExtra("type"));
        // The default of true makes this assert fail when the extra is missing, so the extra must
        // be present and set to false.
        assertFalse(intent.getBooleanExtra(PassportUtil.KEY_REQUEST_INFO, true));
    }

    @Test
    public void tudcFlagOpensHostCustomScreenEvenWithPassportApp() {
        installPassportApp();
        Activity host = host();
        PassportUtil.login(host, 3, PassportUtil.TUDC_COMPAT | PassportUtil.REQUEST_INFO);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // The component lies in the host's own package, not in the passport app's, even though
        // that app is installed.
        assertEquals(host.getPackageName(), intent.getComponent().getPackageName());
        assertEquals(PassportUtil.CUSTOM_LOGIN_ACTIVITY, intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(PassportUtil.KEY_REQUEST_INFO, false));
    }

    @Test
    public void fragmentOverloadOpensLoginScreenOnlyWhenAttached() {
        Fragment detached = new Fragment();
        // This fragment was never added, so it has no activity, and the call must return without
        // throwing.
        PassportUtil.login(detached, 4, PassportUtil.PASSPORT_DEFAULT);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        PassportUtil.login(fragment, 4, PassportUtil.PASSPORT_DEFAULT);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // For PASSPORT_DEFAULT the fragment path also sets KEY_DEFAULT to true on the intent.
        assertTrue(intent.getBooleanExtra(PassportUtil.KEY_DEFAULT, false));
    }
}
