/*
 * Holds endpoint path fragments that callers pass as the method argument of
 * NetWorkProxy.requestPost; NetClient appends each one directly to the configured base URL to form
 * the POST target. Some are slash-separated paths and others are dotted names, and USER_PROFILE
 * and PROFILE_FIND hold the same path.
 */
package com.transsion.passort.net;

public class Methods {

    //获取头像上传签名地址
    public static final String UPLOAD_AVATAR = "sdk.upload.avatar.signurl";

    //更新个人信息
    public static final String PROFILE_UPDATE = "sdk.user.profile.update";

    //获取个人信息
    public static final String USER_PROFILE = "sdk/profile/find";

    //判断手机号是否已注册
    public static final String IS_REGISTER = "sdk/register/has-phone";

    //发送图片验证码
    public static final String IMAGE_SEND = "sdk/captcha/image-send";

    //发短信
    public static final String PHONE_SEND = "sdk/captcha/phone-send";

    //手机号登录
    public static final String LOGIN = "sdk/login/with-phone";

    //手机号注册
    public static final String REGISTER = "sdk/register/with-phone";

    //获取个人信息
    public static final String PROFILE_FIND = "sdk/profile/find";

    //重置密码短信校验接口
    public static final String PHONE_VERIFY = "sdk/captcha/phone-verify";

    //重设密码
    public static final String RESET_PHONE = "sdk/password/reset-phone";

    //当前账号绑定手机号
    public static final String BIND_PHONE = "sdk/bind/with-phone";

    public static final String EGATEE = "sdk.home.egatee.package";

}
