package com.transsion.passort.lib.mode;

import android.graphics.Bitmap;

public class ImageResponse extends BaseMode {
    public Data data;

    /**
     * captcha is the image as Base64; bitmap is decoded from it on the client.
     */
    public static class Data {
        public String identity;
        public String captcha;
        public transient Bitmap bitmap;
    }
}
