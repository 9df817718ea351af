// Stand-in for easywebviewsupport's WebChromeClientCompat (com.shs.easywebviewsupport): a
// WebChromeClient that passes the page's file chooser requests to the Controller.
package com.shs.easywebviewsupport;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeClientCompat extends WebChromeClient {
    private final Controller controller;

    public WebChromeClientCompat(Controller controller) {
        this.controller = controller;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return controller.showFileChooser(filePathCallback, fileChooserParams);
    }
}
