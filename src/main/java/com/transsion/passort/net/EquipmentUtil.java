/*
 * Reads device facts: the Android release, brand, model and device name from Build, and ANDROID_ID
 * from secure settings through the given context's content resolver.
 */
package com.transsion.passort.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class EquipmentUtil {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemDevice() {
        return Build.DEVICE;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
