package com.transsion.passort.lib.mode;

/**
 * The has-phone answer: exists is 1 for a registered number and 2 for a new one; key encrypts the
 * password and hash names that key to the server.
 */
public class KeyResponse extends BaseMode {
    public Value data;

    public static class Value {
        public int exists;
        public String key;
        public String hash;
    }
}
