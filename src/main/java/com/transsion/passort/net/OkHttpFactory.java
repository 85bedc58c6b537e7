/*
 * Holds one process-wide OkHttpClient with 40-second connect and read timeouts and an interceptor
 * that rewrites each request before it is sent. The interceptor appends a freshly computed "sign"
 * query parameter and adds a random RequestId header and an Authorization header carrying the
 * stored user token. The client is built lazily on first use, which needs PassportSdk to already
 * hold a context.
 */
package com.transsion.passort.net;

import android.content.Context;

import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.prefs.UserPrefs;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class OkHttpFactory {
    public static final int CONNECT_TIMEOUT = 40;
    public static final int READ_TIMEOUT = 40;

    public OkHttpClient client;
    public static volatile OkHttpFactory sInstance;

    public OkHttpFactory() {
        Context context = PassportSdk.getInstance().getContext();
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(getInterceptor(context))
                .build();
    }

    /**
     * Double-checked locking; because sInstance is volatile, other threads see a fully constructed
     * instance.
     */
    public static OkHttpFactory getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpFactory.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpFactory();
                }
            }
        }
        return sInstance;
    }

    public static OkHttpClient getOkHttpClient() {
        return getInstance().client;
    }

    private Interceptor getInterceptor(Context context) {
        return new Interceptor() {
            @NotNull
            @Override
            public Response intercept(@NotNull Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder builder = original.newBuilder();
                // Computed per request, so the timestamp inside the signature reflects when that
                // request is sent.
                HttpUrl httpUrl = original.url().newBuilder()
                        .addQueryParameter("sign", NetUtils.sign(context))
                        .build();

                // addHeader appends rather than replaces, so a header of the same name set by a
                // caller stays alongside these; the token is read per request, so a login change
                // applies without rebuilding the client.
                Request request = builder
                        .addHeader("RequestId", UUID.randomUUID().toString())
                        .addHeader("Authorization", "Bear " + UserPrefs.get(context).getToken())
                        .url(httpUrl)
                        .build();
                return chain.proceed(request);
            }
        };
    }
}
