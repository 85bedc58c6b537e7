package com.transsion.passort.lib.mode;

import com.transsion.passort.net.NetworkConstants;

public class LoginResponse extends BaseMode {
    public Data data;

    public boolean isSuccess() {
        return code == NetworkConstants.SUCCESS;
    }

    /**
     * frozen 1: the account is locked; captcha 1: the next try needs an image captcha.
     */
    public static class Data {
        public String code;
        public String token;
        public long openId;
        public int frozen;
        public int captcha;
    }
}
