/*
 * Profile answer from sdk/profile/find, also the shape UserPrefs stores as JSON.
 */
package com.transsion.passort.lib.mode;

public class ProfileResponse extends BaseMode {
    public Data data;

    public static class Data {
        public long openid;
        public String nickname;
        public String phone;
    }
}
