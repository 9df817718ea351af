// Stand-in for Umeng's OnlineConfigAgent (com.umeng.onlineconfig.OnlineConfigAgent): remote app
// settings. Reaches no service: the settings are the local map PARAMS, which a test or the start
// command fills (e.g. PARAMS.put("supportMarket", "com.a,com.b"), "supportMusic"); an absent key
// answers "".
package com.umeng.onlineconfig;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OnlineConfigAgent {
    public static final Map<String, String> PARAMS = new ConcurrentHashMap<String, String>();

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private boolean debugMode;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** The settings are local: nothing to fetch. */
    public void updateOnlineConfig(Context context) {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getConfigParams(Context context, String key) {
        String value = PARAMS.get(key);
        return value == null ? "" : value;
    }
}
