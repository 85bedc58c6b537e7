/*
 * Static constants: a content provider URI built from authority and table name, and the passport
 * app package checked for installation.
 */
package com.transsion.passort.lib;

import android.net.Uri;

public class ShareConfig {

    public static String AUTHORITY = "com.transsion.unified.login.provider";
    public static String TAB_NAME = "unified_login";
    public static String INTERNAL_CODE = "internal_code";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TAB_NAME);
    public static String PKG_NAME = "com.transsion.passport";
}
