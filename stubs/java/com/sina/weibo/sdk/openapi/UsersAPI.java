// Stand-in for the Weibo SDK's UsersAPI (com.sina.weibo.sdk.openapi.UsersAPI): the Weibo profile
// of a user. Reaches no service: show answers, on the main looper, a small user JSON made from the
// uid (id, idstr, screen_name, name, gender, empty picture URLs), or onWeiboException without a
// valid token.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    private final Oauth2AccessToken accessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || !accessToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}"));
                    return;
                }
                try {
                    JSONObject user = new JSONObject();
                    user.put("id", uid);
                    user.put("idstr", String.valueOf(uid));
                    user.put("screen_name", "微博用户" + uid);
                    user.put("name", "微博用户" + uid);
                    user.put("gender", "f");
                    user.put("profile_image_url", "");
                    user.put("avatar_large", "");
                    listener.onComplete(user.toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.toString()));
                }
            }
        });
    }
}
