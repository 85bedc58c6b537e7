package com.transsion.passort;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;


import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.mode.LoginResponse;
import com.transsion.passort.lib.mode.ProfileResponse;
import com.transsion.passort.lib.view.account.LoginActivity;
import com.transsion.passort.lib.view.account.RegisterActivity;
import com.transsion.passort.lib.view.comm.CustomClickListener;
import com.transsion.passort.net.OkHttpFactory;
import com.transsion.passort.stub.PassportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in passport server and initialises the SDK with its address, as a host app
 * does, and waits for the library's requests and their answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PassportTestBase {
    protected PassportServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The library keeps these across calls; a new test runs with a new application.
        OkHttpFactory.sInstance = null;
        PassportUtil.INSTANCE = null;
        server = new PassportServer().start();
        app = RuntimeEnvironment.getApplication();
        PassportSdk.ConfigInfo config = new PassportSdk.ConfigInfo();
        config.baseUrl = server.baseUrl();
        config.passportAppId = "1001";
        config.agreementUrl = server.baseUrl() + "agreement.html";
        PassportSdk.getInstance().init(app, config);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper until no request is in flight and nothing is due on it. */
    protected void settle() throws InterruptedException {
        Dispatcher dispatcher = OkHttpFactory.getOkHttpClient().dispatcher();
        for (int i = 0; i < 2000; i++) {
            shadowOf(getMainLooper()).idle();
            if (dispatcher.runningCallsCount() == 0 && shadowOf(getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("requests still running");
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks as a user would a while after the last click, so CustomClickListener lets it through. */
    protected void click(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        if (shadowOf(view).getOnClickListener() instanceof CustomClickListener) {
            ((CustomClickListener) shadowOf(view).getOnClickListener()).mLastClickTime = 0L;
        }
        view.performClick();
        settle();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The built-in login screen as PassportUtil.login opens it from a host activity. */
    protected LoginActivity openLogin(int flags) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PassportUtil.login(host, 1, flags);
        return next(host, LoginActivity.class);
    }

    protected RegisterActivity openRegister(String type) {
        Intent intent = new Intent(app, RegisterActivity.class).putExtra(PassportUtil.KEY_TYPE, type);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    protected void installPassportApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = PassportUtil.PASSPORT_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PassportUtil.PASSPORT_PACKAGE;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** PassportUtil.loginAction for a number under cc 234, and its one answer. */
    protected LoginResponse loginAction(String phone, String password, boolean requestInfo) throws Exception {
        final List<LoginResponse> answers = new ArrayList<>();
        PassportUtil.loginAction("234", phone, password, null, null, requestInfo, new PassportSdk.Callback<LoginResponse>() {
            @Override
            public void onNext(LoginResponse response) {
                answers.add(response);
            }
        });
        settle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** PassportUtil.getProfile(callback), and its one answer. */
    protected ProfileResponse profileByCallback() throws Exception {
        final List<ProfileResponse> answers = new ArrayList<>();
        PassportUtil.getProfile(new PassportSdk.Callback<ProfileResponse>() {
            @Override
            public void onNext(ProfileResponse response) {
                answers.add(response);
            }
        });
        settle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** Hands a finished activity's result back to the activity that started it. */
    protected void returnResult(Activity child, Activity parent) throws InterruptedException {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        settle();
    }

    /** Creates and shows the activity that the given one started last. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
