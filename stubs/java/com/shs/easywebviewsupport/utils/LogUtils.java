// Stand-in for easywebviewsupport's LogUtils (com.shs.easywebviewsupport.utils): error-level log.
package com.shs.easywebviewsupport.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "EasyWebView";

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }
}
