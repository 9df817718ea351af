// Stand-in for the Weibo SDK's RequestListener (com.sina.weibo.sdk.net.RequestListener): the
// answer of a Weibo open-API call (raw JSON text) or its failure.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
