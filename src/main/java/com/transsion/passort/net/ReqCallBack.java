/*
 * Listener that NetWorkProxy's NetCallBack calls on the main thread with a NetworkConstants status
 * string, the parsed object or message, and the request's method and tag.
 */
package com.transsion.passort.net;

public interface ReqCallBack {
    void onSuccess(String statusCode, Object obj, String method, String tag);
    void onFailed(String errorCode, Object errorMessage, String method, String tag);
}
