/*
 * An answer whose data holds a single string value inside the common code and message frame.
 */
package com.transsion.passort.lib.mode;

public class SingleData extends BaseMode {
    public Data data;

    public static class Data {
        public String value;
    }
}
