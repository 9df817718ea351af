// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize.UMShareAPI): hands the result of the
// share chooser that ShareAction opened (or of a Weibo share return) to the share's callback.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** The request code ShareAction.open starts the chooser with. */
    public static final int REQUEST_CODE_SHARE = 10103;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    static UMShareListener pendingListener;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SHARE) {
            deliver(SHARE_MEDIA.MORE, resultCode == Activity.RESULT_OK ? 0 : 1);
        }
    }

    /** errorCode: 0 shared, 1 cancelled, anything else failed. */
    public void deliver(SHARE_MEDIA platform, int errorCode) {
        UMShareListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        if (errorCode == 0) {
            listener.onResult(platform);
        } else if (errorCode == 1) {
            listener.onCancel(platform);
        } else {
            listener.onError(platform, new Exception("share failed: " + errorCode));
        }
    }
}
