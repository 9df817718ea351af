// Stand-in for Umeng share's WBShareCallBackActivity (com.umeng.socialize.media.WBShareCallBackActivity):
// the screen a Weibo share returns to. It hands the Weibo answer code (intent extra
// "_weibo_resp_errcode": 0 shared, 1 cancelled, 2 failed; absent counts as 0) to the pending share
// callback as platform SINA, then closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int errorCode = getIntent().getIntExtra("_weibo_resp_errcode", 0);
        UMShareAPI.get(this).deliver(SHARE_MEDIA.SINA, errorCode);
        finish();
    }
}
