/*
 * Checks what the library puts on each request and how network, HTTP and parse failures reach a
 * caller. For this it uses a bare MockWebServer with no dispatcher, in place of the PassportServer
 * that PassportTestBase starts. Each test queues canned answers, makes one library call through
 * profileByCallback or NetWorkProxy, and then reads the recorded request or the failure that came
 * back. The base class's setup has already initialised the SDK by the time this class repoints
 * baseUrl at the raw server.
 */
package com.transsion.passort;

import android.content.Context;
import android.net.ConnectivityManager;

import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.mode.ProfileResponse;
import com.transsion.passort.lib.mode.SingleData;
import com.transsion.passort.net.NetWorkProxy;
import com.transsion.passort.net.ReqCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every request carries, and how transport failures reach the caller. */
public class NetworkTest extends PassportTestBase {
    /**
     * With no dispatcher set, this server plays back enqueued responses in order and records every
     * request for takeRequest.
     */
    private final MockWebServer raw = new MockWebServer();

    @Before
    public void pointAtRawServer() throws Exception {
        // Port 0 lets the system pick a free port, so this server and the one from the base class
        // never clash.
        raw.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // JUnit 4 runs the superclass @Before first, so this override replaces the address that
        // startServer gave to init. Later requests then go to the raw server.
        PassportSdk.getInstance().getConfigInfo().baseUrl = raw.url("/").toString();
    }

    @After
    public void stopRawServer() throws Exception {
        raw.shutdown();
    }

    @Test
    public void requestCarriesValidSignRequestIdAndToken() throws Exception {
        // Stores a session whose token the request must carry in its Authorization header.
        PassportSdk.getInstance().save("IC1", "token-1");
        raw.enqueue(new MockResponse().setBody("{\"code\":10000,\"msg\":\"ok\",\"data\":{\"nickname\":\"Ivy\"}}"));
        assertEquals("Ivy", profileByCallback().data.nickname);

        RecordedRequest request = raw.takeRequest();
        assertEquals("/sdk/profile/find", request.getRequestUrl().encodedPath());
        String sign = request.getRequestUrl().queryParameter("sign");
        // A sign is the signed parameter string followed by 32 hex digits. For "abc" plus 32
        // digits, params is "abc".
        String params = sign.substring(0, sign.length() - 32);
        // Recomputes the digest as PassportServer.md5 does, MD5 of the params followed by the same
        // key as PassportServer.SIGN_KEY.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((params + "SIGN_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
        // %032X pads to 32 uppercase hex digits, so a digest with leading zero bytes still lines
        // up with the tail of the sign.
        assertEquals(String.format("%032X", new BigInteger(1, digest)), sign.substring(sign.length() - 32));
        // fromString throws if the header is missing or not in UUID form, and that fails the test.
        UUID.fromString(request.getHeader("RequestId"));
        // The prefix is "Bear ", and PassportServer strips exactly those five characters to find
        // the token.
        assertEquals("Bear token-1", request.getHeader("Authorization"));
        // The base class set passportAppId as the string "1001", but the body must carry it as a
        // JSON number.
        assertTrue(request.getBody().readUtf8().contains("\"app_id\":1001"));
    }

    @Test
    public void noNetworkAnswersNetUnavailableWithoutRequest() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the library.
        shadowOf(manager).setActiveNetworkInfo(null);
        ProfileResponse response = profileByCallback();
        assertEquals(-1, response.code);
        assertEquals(app.getString(R.string.net_unavailable), response.msg);
        // Zero recorded requests shows the library answered before opening any connection.
        assertEquals(0, raw.getRequestCount());
    }

    @Test
    public void httpErrorAndUnreadableBodiesGiveTheirMessages() throws Exception {
        raw.enqueue(new MockResponse().setResponseCode(500));
        ProfileResponse failed = profileByCallback();
        // The HTTP status comes back as the code, while the message is the request_timeout string.
        assertEquals(500, failed.code);
        assertEquals(app.getString(R.string.request_timeout), failed.msg);

        raw.enqueue(new MockResponse().setBody("<html>busy</html>"));
        assertEquals(app.getString(R.string.data_parse_error), profileByCallback().msg);
        // JSON whose fields have other types than the model's fails the same way, on both clients.
        raw.enqueue(new MockResponse().setBody("{\"code\":10000,\"data\":\"Ivy\"}"));
        assertEquals(app.getString(R.string.data_parse_error), profileByCallback().msg);
        // Each queued response serves one request, so the second client needs its own copy.
        raw.enqueue(new MockResponse().setBody("{\"code\":10000,\"data\":\"Ivy\"}"));
        final List<Object> failures = new ArrayList<>();
        // This goes through NetWorkProxy and a ReqCallBack instead of PassportUtil. The path has
        // no leading slash because baseUrl already ends with '/'.
        new NetWorkProxy().requestPost("sdk/captcha/phone-send", new HashMap<String, Object>(), SingleData.class, new ReqCallBack() {
            public void onSuccess(String statusCode, Object obj, String method, String tag) {
            }

            public void onFailed(String errorCode, Object errorMessage, String method, String tag) {
                failures.add(errorMessage);
            }
        });
        // The callback runs on the main looper, so nothing lands in failures until settle has run
        // it.
        settle();
        // Exactly one failure, with the parse message. A call to onSuccess would add nothing here,
        // so it would fail this check.
        assertEquals(Collections.singletonList(app.getString(R.string.data_parse_error)), failures);
    }
}
