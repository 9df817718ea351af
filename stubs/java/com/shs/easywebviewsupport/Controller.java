// Stand-in for easywebviewsupport's Controller (com.shs.easywebviewsupport): the activity side of
// a WebView. It opens the file chooser a page asks for and hands the picked files back to the page
// (onActivityResult), and opens links of other schemes (tel:, mailto:, ...) in other apps.
package com.shs.easywebviewsupport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.shs.easywebviewsupport.utils.LogUtils;

public class Controller {
    static final int FILE_CHOOSER_REQUEST = 0x5eb;

    private Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public Controller(Activity activity) {
        this.activity = activity;
    }

    /** Called by WebChromeClientCompat when the page asks for files. */
    boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            LogUtils.loge("no file chooser: " + e.getMessage());
            filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    /**
     * http(s), file, about, data and javascript links stay in the WebView (false); any other scheme
     * is opened by the app that handles it (true).
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            LogUtils.loge("no app for " + url);
        }
        return true;
    }

    public void onDestroy() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }
}
