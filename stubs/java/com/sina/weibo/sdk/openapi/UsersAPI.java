// Stand-in for the Weibo SDK's UsersAPI (com.sina.weibo.sdk.openapi.UsersAPI): the users/show open
// API. Reaches no service: for a valid token it answers, on the main looper, the profile of the
// account with that uid, {"id","idstr","screen_name","name"}, its name made from the uid (the
// same uid gives the same name); an invalid token gets onWeiboException.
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
    private final Oauth2AccessToken token;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}"));
                    return;
                }
                try {
                    String idstr = String.valueOf(uid);
                    String name = "微博用户" + idstr.substring(Math.max(0, idstr.length() - 6));
                    JSONObject user = new JSONObject();
                    user.put("id", uid);
                    user.put("idstr", idstr);
                    user.put("screen_name", name);
                    user.put("name", name);
                    listener.onComplete(user.toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.toString()));
                }
            }
        });
    }
}
