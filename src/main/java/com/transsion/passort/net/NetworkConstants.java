/*
 * Holds two code families: four-character status strings that NetCallBack passes to ReqCallBack,
 * and integer business codes matching the "code" field of response bodies. NetCallBack compares
 * ERROR_NOAUTH against that field to choose how to parse the body.
 */
package com.transsion.passort.net;

public class NetworkConstants {

    public static final String STATUS_NETWORK_OK = "0000";
    public static final String STATUS_NETWORK_UNAVAILABLE = "0001";
    public static final String STATUS_SERVICE_UNAVAILABLE = "0002";
    public static final String STATUS_REQUEST_ERROR = "0003";

    //状态码
    public static final int SUCCESS = 10000;//正常返回数据
    public static final int ERROR_SYSTEM = 10001;//系统级异常
    public static final int ERROR_JSON = 10002;//JSON格式异常
    public static final int ERROR_PARAM = 10003;//缺少参数
    public static final int ERROR_NODATA = 10004;//没有数据
    public static final int ERROR_NOAUTH = 10005;//登录信息过期

    public static final int ERROR_PHONE_INVALID = 20001;//错误的手机
    public static final int ERROR_PSWD_INVALID = 20002;//密码格式错误
    public static final int ERROR_CPT_INVALID = 21001;//验证码错误
    public static final int ERROR_CPT_NOSEND = 21002;//该手机号还未收到过验证码
    public static final int ERROR_USER_EXIST = 22001;//用户已经被注册
    public static final int ERROR_USER_NOT_EXIST = 22002;//用户尚未被注册
    public static final int ERROR_APP_INVALID = 23001;//错误的appid和appkey
    public static final int ERROR_UNKNOWN = -1;//未知错误
    public static final int ERROR_BINDER = -2;//Binder 信息错误


    //状态码
    public static final int STATUS_DATA_SUCC = 10000;//正常返回数据

    /**
     * A string, unlike the integer business codes above.
     */
    public static final String SESSION_TIMEOUT = "401";//登录信息过期


}
