// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics.MobclickAgent): page
// statistics. Reaches no service: it records each call ("onResume:<Activity class>") in CALLS.
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    public static void onResume(Context context) {
        CALLS.add("onResume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        CALLS.add("onPause:" + context.getClass().getName());
    }
}
