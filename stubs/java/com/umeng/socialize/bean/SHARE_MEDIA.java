// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean.SHARE_MEDIA): share platforms.
// MORE is the system share chooser the stand-in opens; SINA is a return through
// WBShareCallBackActivity.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, MORE
}
