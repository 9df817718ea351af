package com.dalrotor.app.mitao.thirdservice;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

/**
 * The QQ and WeChat SDK handles, made once in WelcomeActivity.
 */
public class ThirdPartyKeys {
    public static Tencent tencent;
    public static IWXAPI wxApi;
}
