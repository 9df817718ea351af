// Stand-in for Umeng's OnlineConfigAgent (com.umeng.onlineconfig.OnlineConfigAgent): remote app
// settings. Reaches no service: the settings are those of online_config.properties beside this
// file (supportMarket, supportMusic), read once; an absent key answers "".
package com.umeng.onlineconfig;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private final Properties settings = new Properties();
    private boolean debugMode;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    private OnlineConfigAgent() {
        try (InputStream in = OnlineConfigAgent.class.getResourceAsStream("online_config.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The settings file was read at the start: nothing to fetch. */
    public void updateOnlineConfig(Context context) {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getConfigParams(Context context, String key) {
        return settings.getProperty(key, "");
    }
}
