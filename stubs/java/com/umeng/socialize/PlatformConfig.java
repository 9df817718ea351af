// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize.PlatformConfig): the app keys of
// the share platforms, kept in KEYS ("weixin", "sina", "qzone" -> keys).
package com.umeng.socialize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformConfig {
    public static final Map<String, String[]> KEYS = new ConcurrentHashMap<String, String[]>();

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put("weixin", new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put("sina", new String[]{appKey, appSecret, redirectUrl});
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put("qzone", new String[]{appId, appKey});
    }
}
