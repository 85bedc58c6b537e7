/*
 * Gathers device, app and network facts and packs them into the "sign" query value that
 * OkHttpFactory's interceptor adds to each request. params builds an "&"-joined key=value string,
 * base64Params XORs its bytes with a fixed key and Base64-encodes them, and sign appends the
 * uppercase MD5 hex of that encoding followed by the same key. The connectivity, version and
 * language helpers are also used on their own.
 */
package com.transsion.passort.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

public class NetUtils {
    public static final int NETWORK_NONE = 0;// 没有网络

    public static final int NETWORK_WIFI = 1;// wifi
    public static final int NETWORK_2G = 2;// 2g
    public static final int NETWORK_3G = 3;// 3g
    public static final int NETWORK_4G = 4;// 4g
    public static final int NETWORK_MOBILE = 5;// 手机流量
    /**
     * A non-null value short-circuits getNetworkType; while it is null, the type is detected again
     * on every call.
     */
    public static String netType;

    /**
     * Maps getNetworkState's constant to its label; NETWORK_MOBILE and any unlisted value become
     * "MOBILE".
     */
    public static String getNetworkType(Context context) {
        if (netType != null) {
            return netType;
        }
        int netWorkState = getNetworkState(context);
        switch (netWorkState) {
            case NETWORK_NONE:
                return "NO_NET";
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            default:
                return "MOBILE";
        }
    }

    /**
     * Returns one of the NETWORK_* constants: NONE when there is no connectivity service or no
     * available active network, WIFI when the Wi-Fi network is connected or connecting, otherwise
     * a generation derived from the telephony network type.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return NETWORK_NONE;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            // Wi-Fi is looked up separately from the active network, so a connected or connecting
            // Wi-Fi yields WIFI even when the active network is cellular.
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return NETWORK_WIFI;
                }
            }
            // 若无wifi，检测移动网络
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Types not listed below, including unknown, fall to NETWORK_MOBILE.
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_4G;
                default:
                    return NETWORK_MOBILE;
            }
        }
        return NETWORK_NONE;
    }

    /**
     * 返回网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Requires the active network to be fully connected, stricter than the isAvailable
            // check in getNetworkState; NetWorkProxy's BaseCallback overload uses this to fail
            // before sending.
            if ((info != null) && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 时区
     */
    public static String getTimeZone() {
        Calendar cal = Calendar.getInstance();
        // Offset in milliseconds for the current instant, so daylight saving is included;
        // -10800000 for UTC-3 divides evenly and gives "-3".
        int zoneOffset = cal.getTimeZone().getOffset(System.currentTimeMillis());
        // Whole hours read as "8"; a half-hour zone such as +05:30 reads as "5.5".
        return zoneOffset % (60 * 60 * 1000) == 0 ? String.valueOf(zoneOffset / (60 * 60 * 1000))
                : String.valueOf(zoneOffset / (60 * 60 * 1000f));
    }


    /**
     * 获取APP版本
     *
     * @param context
     * @return
     */
    public static String versionName(Context context) {
        // Stays null if the package lookup fails, and params then writes "client_v=null".
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int versionCode(Context context) {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Builds the plain parameter string with a fresh timestamp in whole seconds, so output changes
     * between calls made in different seconds; values are appended as they are, without URL
     * encoding, and null values appear as "null".
     */
    public static String params(Context context) {
        StringBuffer params = new StringBuffer();
        params
                .append("lang").append("=").append(getLanguage(context)).append("&")
                //时间戳参数
                .append("timestamp").append("=").append(System.currentTimeMillis() / 1000).append("&")
                //网络类型
                .append("network").append("=").append(getNetworkType(context)).append("&")
                //Google广告ID
                .append("gaid").append("=").append(DeviceInfo.getGAId()).append("&")
                // sdk的id
                .append("appid").append("=").append(PassportUtil.getPassportAppId()).append("&")
                // 系统类型:1 安卓
                .append("os").append("=").append("1").append("&")
                //系统版本
                .append("os_v").append("=").append(EquipmentUtil.getSystemVersion()).append("&")
                //app的版本
                .append("client_v").append("=").append(versionName(context)).append("&")
                //设备品牌
                .append("device_brand").append("=").append(EquipmentUtil.getSystemBrand()).append("&")
                //设备型号
                .append("device_model").append("=").append(EquipmentUtil.getSystemModel()).append("&")
                // 设备名称
                .append("device_name").append("=").append(EquipmentUtil.getSystemDevice()).append("&")
                //接口版本
                .append("api_v").append("=").append("v1").append("&")
                //用户设备唯一 ID
                .append("device_id").append("=").append(EquipmentUtil.getDeviceId(context)).append("&")
                //时区
                .append("timezone").append("=").append(getTimeZone());
        return params.toString();
    }

    /**
     * XORs each byte with the key byte at index i % n, where n is the key length, writing into the
     * given array and returning that same array; running it twice restores the input. Null input
     * returns null.
     */
    public static byte[] xor(byte[] content) {
        if (content == null) {
            return null;
        }

        try {
            // If this throws, the exception is printed and content is returned unchanged, because
            // the loop has not started.
            byte[] keyArry = "SIGN_KEY_PLACEHOLDER".getBytes("UTF-8");

            for (int i = 0; i < content.length; ++i) {
                byte t = keyArry[i % keyArry.length];
                content[i] = (byte) (content[i] ^ t);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    public static String base64Params(Context context) {
        String params = params(context);
        // NO_WRAP keeps the output on one line and NO_PADDING drops trailing "=" characters;
        // params.getBytes() uses the platform default charset, while the key uses UTF-8.
        return Base64.encodeToString(xor(params.getBytes()), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Returns 32 lowercase hex characters; null or empty input returns "" without hashing.
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(text.getBytes("UTF-8"));
            String result = "";

            for (byte b : digest) {
                // Masking with 255 maps negative bytes to 0..255, so -1 becomes "ff"; a one-digit
                // result such as "a" for 10 is padded to "0a" to keep two characters per byte.
                String st = Integer.toHexString(255 & b);
                if (st.length() == 1) {
                    st = "0" + st;
                }

                result = result + st;
            }

            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String sign(Context context) {
        String params = base64Params(context);
        // The result is the encoded params followed directly by 32 uppercase hex characters, the
        // MD5 of the encoded params joined with the key.
        String md5Result = md5(params + "SIGN_KEY_PLACEHOLDER").toUpperCase();
        return params + md5Result;
    }

    public static String getLanguage(Context context) {
        // The "language" string resource overrides the device locale unless its value is
        // "default".
        String language = context.getString(R.string.language);
        if ("default".equals(language)) {
            // On API 24 and later the first configured locale is used; older versions fall back to
            // the JVM default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                language = Locale.getDefault().getLanguage();
            }
        }
        return language;
    }
}
