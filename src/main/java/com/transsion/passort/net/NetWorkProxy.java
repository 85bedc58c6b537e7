/*
 * Front end for POST calls to the SDK's configured base URL, with two callback styles. The
 * BaseCallback overload checks connectivity first and hands the typed callback straight to
 * NetClient. The ReqCallBack overloads wrap the listener in the inner NetCallBack, which parses
 * the body with Gson and reports on the main thread together with the method and tag, so one
 * listener can tell requests apart. Both constructors take the context from PassportSdk.
 */
package com.transsion.passort.net;

import android.content.Context;

import com.google.gson.Gson;
import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.mode.DeviceInfo;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class NetWorkProxy {
    public static final String TAG = "NetWorkProxy";
    public Context context;

    /**
     * Read on every request, so a changed config applies from the next call.
     */
    private String getUrl() {
        return PassportSdk.getInstance().getConfigInfo().baseUrl;
    }

    public NetWorkProxy(Context context) {
        this.context = PassportSdk.getInstance().getContext();
    }

    public NetWorkProxy() {
        this.context = PassportSdk.getInstance().getContext();
    }

    /**
     * Passes a null tag to the listener.
     */
    public void requestPost(String method, HashMap<String, Object> map, Class<?> cl, ReqCallBack reqCallBack) {
        NetClient client = new NetClient(context);
        client.requestPost(getUrl(), method, map, new NetCallBack(method, null, cl, reqCallBack));
    }

    public <T> void requestPost(String method, Map<String, Object> map, final BaseCallback<T> callback) {
        // Only this overload checks connectivity first; onError is called on the caller's thread
        // here, without the main-thread switch.
        if (!NetUtils.isNetConnected(context)) {
            callback.onError(-1, context.getString(R.string.net_unavailable));
            return;
        }
        NetClient client = new NetClient(context);
        client.requestPost(getUrl(), method, map, callback);
    }


    /**
     * Delegates with a null map, which sends an empty body.
     */
    public void requestPost(String method, Class<?> cl, ReqCallBack reqCallBack) {
        requestPost(method, null, cl, reqCallBack);
    }

    public void requestPost(String method, Class<?> cl, String tag, ReqCallBack reqCallBack) {
        NetClient client = new NetClient(context);
        client.requestPost(getUrl(), method, null, new NetCallBack(method, tag, cl, reqCallBack));
    }

    public void requestPost(String method, HashMap<String, Object> map, Class<?> cl, String tag, ReqCallBack reqCallBack) {
        NetClient client = new NetClient(context);
        client.requestPost(getUrl(), method, map, new NetCallBack(method, tag, cl, reqCallBack));
    }


    /**
     * An inner class, so it can use the outer context to look up message strings.
     */
    public class NetCallBack implements Callback {
        public String method;
        public String tag;
        public ReqCallBack reqCallBack;
        public Class<?> cl;

        public NetCallBack(String method, String tag, Class<?> cl, ReqCallBack r) {
            this.method = method;
            this.tag = tag;
            this.reqCallBack = r;
            this.cl = cl;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Timeouts and other IO failures share STATUS_NETWORK_UNAVAILABLE and differ only in
            // the message.
            if (e instanceof SocketTimeoutException) {//判断超时异常
                PassportUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        reqCallBack.onFailed(NetworkConstants.STATUS_NETWORK_UNAVAILABLE, context.getString(R.string.request_timeout), method, tag);
                    }
                });
            } else {
                PassportUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        reqCallBack.onFailed(NetworkConstants.STATUS_NETWORK_UNAVAILABLE, context.getString(R.string.net_unavailable), method, tag);
                    }
                });
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            if (response.isSuccessful()) {
                try {
                    final String jsonString = response.body().string();
                    final Gson gson = new Gson();
                    final int statusCode = new JSONObject(jsonString).optInt("code");
                    // When the body's code equals ERROR_NOAUTH, the body is parsed into DeviceInfo
                    // instead of cl and still reported with STATUS_NETWORK_OK; a missing "code"
                    // reads as 0 and takes the cl path.
                    if (statusCode == NetworkConstants.ERROR_NOAUTH) {
                        final Object data = gson.fromJson(jsonString, DeviceInfo.class);
                        PassportUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                reqCallBack.onSuccess(NetworkConstants.STATUS_NETWORK_OK, data, method, tag);
                            }
                        });
                    } else {
                        final Object data = gson.fromJson(jsonString, cl);
                        PassportUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                reqCallBack.onSuccess(NetworkConstants.STATUS_NETWORK_OK, data, method, tag);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Body read errors, JSON syntax errors and Gson failures all land here and are
                    // reported as STATUS_SERVICE_UNAVAILABLE.
                    PassportUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            reqCallBack.onFailed(NetworkConstants.STATUS_SERVICE_UNAVAILABLE, context.getString(R.string.data_parse_error), method, tag);
                        }
                    });
                }
            } else {
                // On a non-2xx status the body is closed unread, and STATUS_REQUEST_ERROR is
                // reported with the network-unavailable message.
                response.close();
                PassportUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        reqCallBack.onFailed(NetworkConstants.STATUS_REQUEST_ERROR, context.getString(R.string.net_unavailable), method, tag);
                    }
                });

            }
        }

    }
}
