/*
 * Checks widget behaviour as the account screens show it: the clear and show-hide controls of
 * PasswordView, the wait dialog around a request, the status and navigation bar colours, and the
 * fast-click filter of CustomClickListener. Most tests build a screen with Robolectric and read
 * its views directly. The click-listener test uses a bare View, and moves mLastClickTime back by
 * hand instead of waiting.
 */
package com.transsion.passort;

import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.transsion.passort.lib.R;
import com.transsion.passort.lib.StatusBarUtil;
import com.transsion.passort.lib.view.account.LoginActivity;
import com.transsion.passort.lib.view.account.RegisterActivity;
import com.transsion.passort.lib.view.comm.CustomClickListener;
import com.transsion.passort.lib.widget.PasswordView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widgets as the screens use them. */
public class WidgetsTest extends PassportTestBase {

    @Test
    public void passwordViewClearsAndTogglesVisibility() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen's field is a PasswordView, and its own passwordView is the EditText inside
        // it.
        PasswordView field = login.passwordView;
        View delete = field.findViewById(R.id.delete_view);
        ImageView eye = field.findViewById(R.id.action_view);
        EditText input = field.passwordView;
        assertEquals(View.INVISIBLE, delete.getVisibility());
        input.setText("abc123");
        // The clear icon shows only while there is text.
        assertEquals(View.VISIBLE, delete.getVisibility());

        eye.performClick();
        assertFalse(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click on the eye toggles masking. Showing the text uses ic_show, and masking it
        // uses ic_hide.
        assertEquals(R.drawable.ic_show, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_hide, shadowOf(eye.getDrawable()).getCreatedFromResId());

        delete.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        // The underline stays visible by default after clearing.
        assertEquals(View.VISIBLE, field.findViewById(R.id.line_view).getVisibility());
        // Shown while empty, the password stays shown once typed.
        eye.performClick();
        input.setText("abc123");
        assertFalse(input.getTransformationMethod() instanceof PasswordTransformationMethod);

        AttributeSet noLine = Robolectric.buildAttributeSet().addAttribute(R.attr.show_line, "false").build();
        // show_line set to false hides the underline from construction.
        assertEquals(View.INVISIBLE, new PasswordView(login, noLine).findViewById(R.id.line_view).getVisibility());
    }

    @Test
    public void waitDialogSpinsDuringRequestAndHidesOnAnswer() throws Exception {
        RegisterActivity register = openRegister("register");
        type(register, R.id.phone_view, "8070000001");
        // A direct performClick, unlike the click helper, does not settle. This lets the dialog be
        // checked while the request is still in flight.
        register.findViewById(R.id.next_view).performClick();
        assertTrue(register.dialog.isShowing());
        // The spinner image is animated while the dialog shows.
        assertNotNull(register.dialog.circleImg.getAnimation());
        settle();
        // Once the answer has been handled, the dialog is hidden.
        assertFalse(register.dialog.isShowing());
    }

    @Test
    public void statusBarTakesScreenColourAndIconShade() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int pageBg = app.getResources().getColor(R.color.page_bg);
        // The login screen sets both bars to page_bg.
        assertEquals(pageBg, login.getWindow().getStatusBarColor());
        assertEquals(pageBg, login.getWindow().getNavigationBarColor());
        int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // With page_bg, both light-icon flags are set on the decor view.
        assertEquals(light, login.getWindow().getDecorView().getSystemUiVisibility() & light);

        StatusBarUtil.setStatusBarColor(login, R.color.passport_blue, R.color.passport_blue);
        assertEquals(app.getResources().getColor(R.color.passport_blue), login.getWindow().getStatusBarColor());
        // With passport_blue, both light-icon flags are cleared.
        assertEquals(0, login.getWindow().getDecorView().getSystemUiVisibility() & light);
    }

    @Test
    public void customClickListenerReportsSecondQuickClickAsFast() {
        // Index 0 counts clicks passed as single, and index 1 counts clicks reported as fast.
        final int[] counts = new int[2];
        CustomClickListener listener = new CustomClickListener() {
            @Override
            public void onSingleClick(View v) {
                counts[0]++;
            }

            @Override
            public void onFastClick(View v) {
                counts[1]++;
            }
        };
        View view = new View(app);
        listener.onClick(view);
        // The second click comes at once, so it goes to onFastClick instead.
        listener.onClick(view);
        assertEquals(1, counts[0]);
        assertEquals(1, counts[1]);
        // Moving the last click time 1001 ms into the past makes the next click count as a single
        // click again.
        listener.mLastClickTime -= 1001;
        listener.onClick(view);
        assertEquals(2, counts[0]);
    }
}
