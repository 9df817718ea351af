// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice.PushManager): starts and
// stops the push service. Reaches no service: it only records whether push is working.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static boolean working;

    public static void startWork(Context context, int loginType, String apiKey) {
        working = true;
    }

    public static void stopWork(Context context) {
        working = false;
    }

    public static void resumeWork(Context context) {
        working = true;
    }

    public static boolean isPushEnabled(Context context) {
        return working;
    }
}
