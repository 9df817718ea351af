// Stand-in for Umeng share's ShareAction (com.umeng.socialize.ShareAction): instead of Umeng's
// share board, open() starts the system chooser (Intent.createChooser over ACTION_SEND text/plain:
// subject = link title, text = the withText text, else the link description, then the link URL,
// stream = the link's thumbnail URL when it has one)
// for a result; the activity forwards onActivityResult to UMShareAPI, which tells the callback
// onResult(MORE) for RESULT_OK and onCancel(MORE) otherwise.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private String text;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        StringBuilder body = new StringBuilder();
        String lead = text != null ? text : (web != null ? web.getDescription() : null);
        if (lead != null) {
            body.append(lead);
        }
        if (web != null && web.toUrl() != null) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(web.toUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (web != null && web.getTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        }
        if (web != null && web.getThumbImage() != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(web.getThumbImage().getUrl()));
        }
        UMShareAPI.pendingListener = callback;
        if (callback != null) {
            callback.onStart(SHARE_MEDIA.MORE);
        }
        try {
            activity.startActivityForResult(Intent.createChooser(send, web != null ? web.getTitle() : null),
                    UMShareAPI.REQUEST_CODE_SHARE);
        } catch (ActivityNotFoundException e) {
            UMShareAPI.pendingListener = null;
            if (callback != null) {
                callback.onError(SHARE_MEDIA.MORE, e);
            }
        }
    }
}
