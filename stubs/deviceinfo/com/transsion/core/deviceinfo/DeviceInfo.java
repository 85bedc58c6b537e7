/*
 * Stand-in for the maker's device-info library, which can't be had here. Only getGAId() is called:
 * the Google advertising id. No ad service runs here, so there is no id to give.
 */
package com.transsion.core.deviceinfo;

public class DeviceInfo {

    public static String getGAId() {
        return "";
    }
}
