/*
 * Builds and enqueues asynchronous JSON POST requests. The URL is the base URL with the method
 * path appended, the parameter map is serialized by Gson into the body, and the call runs on the
 * shared client from OkHttpFactory, whose interceptor adds the signature and headers. Results
 * reach only the given Callback.
 */
package com.transsion.passort.net;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class NetClient {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public NetClient(Context context) {
    }

    public void requestPost(String baseUrl, final String method, Map<String, Object> params, final Callback callback) {
        try {
            Request.Builder rBuilder = new Request.Builder().url(baseUrl + method);
            String body = "";
            // A null or empty map sends an empty body rather than "{}".
            if (params != null && params.size() > 0) {
                body = new Gson().toJson(params);
            }
            RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, body);
            rBuilder.post(requestBody);
            Request request = rBuilder.build();

            OkHttpClient okHttpClient = OkHttpFactory.getOkHttpClient();
            okHttpClient.newCall(request).enqueue(callback);

        } catch (Exception e) {
            // If building the request throws, for example on an unparsable URL, the exception is
            // printed and the callback is not invoked.
            e.printStackTrace();
        }
    }
}
