// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso.SsoHandler): Weibo
// sign-in. Reaches no service: authorize completes on the main looper with a made-up uid and
// tokens (Bundle uid / access_token / expires_in / refresh_token), or with onCancel() when a test
// set nextAuthorizeCancelled (used once). Issued tokens are remembered for RefreshTokenApi.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoHandler {
    /** Set by a test: the next authorize reports onCancel() instead of completing. */
    public static boolean nextAuthorizeCancelled;

    /** refresh token -> uid of every token issued here. */
    public static final Map<String, String> ISSUED_REFRESH_TOKENS = new ConcurrentHashMap<String, String>();

    public static final String EXPIRES_IN_SECONDS = "157679999";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final boolean cancelled = nextAuthorizeCancelled;
        nextAuthorizeCancelled = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    listener.onCancel();
                    return;
                }
                String uid = String.valueOf(1000000000L + (UUID.randomUUID().getMostSignificantBits() & 0x7fffffffL));
                String refreshToken = UUID.randomUUID().toString().replace("-", "");
                ISSUED_REFRESH_TOKENS.put(refreshToken, uid);
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", EXPIRES_IN_SECONDS);
                values.putString("refresh_token", refreshToken);
                listener.onComplete(values);
            }
        });
    }

    /** authorize answers directly, never through an activity result: nothing to handle. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
