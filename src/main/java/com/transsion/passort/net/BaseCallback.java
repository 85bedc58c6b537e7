/*
 * Adapts OkHttp's Callback into a typed success/error pair. On a successful HTTP response the body
 * is either handed over as the raw string or parsed by Gson into the class given at construction.
 * Failures become an error code plus a localized message read from the SDK context. Delivery goes
 * through callSuccess and callError, which post to the main thread via PassportUtil.runOnMain when
 * inMainThread is set and otherwise run directly on OkHttp's callback thread. Subclasses must
 * implement onSuccess and may override onError.
 */
package com.transsion.passort.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCallback<T> implements Callback {

    /**
     * Target type for parsing; when it is String or a subtype, the body string is passed through
     * without Gson.
     */
    public Class<T> tClass;

    /**
     * Indicates that the callback handler must be executed in main thread.
     */
    public boolean inMainThread;

    /**
     * Defaults to delivering results on the main thread.
     */
    public BaseCallback(Class<T> tClass) {
        this.tClass = tClass;
        inMainThread = true;
    }

    public BaseCallback(Class<T> tClass, boolean inMainThread) {
        this.tClass = tClass;
        this.inMainThread = inMainThread;
    }

    private void callSuccess(final T data) {
        if (inMainThread) {
            PassportUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    onSuccess(data);
                }
            });
        } else {
            onSuccess(data);
        }
    }

    private void callError(final int code, final String msg) {
        if (inMainThread) {
            PassportUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    onError(code, msg);
                }
            });
        } else {
            onError(code, msg);
        }
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
        final Context context = PassportSdk.getInstance().getContext();
        // True only for 2xx status codes.
        if (response.isSuccessful()) {
            try {
                String jsonString = response.body().string();
                // Parsing into a JSONObject first means a body that is not a JSON object (for
                // example "[]" or plain text) throws JSONException and ends in callError with the
                // parse-error message, even when tClass is String.
                JSONObject jsonObject = new JSONObject(jsonString);
                int statusCode = jsonObject.optInt("code");
                // The cast holds because tClass is String here, so T is String.
                if (String.class.isAssignableFrom(tClass)) {
                    callSuccess((T) jsonString);
                } else {
                    T data = new Gson().fromJson(jsonString, tClass);
                    callSuccess(data);
                }
            } catch (JSONException | JsonParseException e) {
                // Reports the HTTP status code (a 2xx value), not the "code" field of the body.
                callError(response.code(), context.getString(R.string.data_parse_error));
            }
        } else {
            // The body is not read on this branch, so it is closed here; a status such as 500
            // reaches onError with that code and the timeout message.
            response.close();
            callError(response.code(), context.getString(R.string.request_timeout));
        }
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        final Context context = PassportSdk.getInstance().getContext();
        // Posted to the main thread whatever inMainThread says, always with code -1.
        PassportUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                onError(-1, context.getString(R.string.request_timeout));
            }
        });
    }

    /**
     * Default does nothing, so errors are dropped unless a subclass overrides it.
     */
    public void onError(int errorCode, String errorMsg) {

    }

    /**
     * 网络请求成功
     *
     * @param data 请求结果 Gson解析
     */
    public abstract void onSuccess(T data);
}
