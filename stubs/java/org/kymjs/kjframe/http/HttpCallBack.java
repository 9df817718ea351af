// Stand-in for KJFrame's HttpCallBack (org.kymjs.kjframe.http.HttpCallBack): the answer of a
// KJHttp request, delivered on the main looper.
package org.kymjs.kjframe.http;

import java.nio.charset.StandardCharsets;

public abstract class HttpCallBack {

    /** A successful answer as bytes; passes the text on to onSuccess(String). */
    public void onSuccess(byte[] t) {
        if (t != null) {
            onSuccess(new String(t, StandardCharsets.UTF_8));
        }
    }

    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status of a non-2xx answer, or -1 when no answer came. */
    public void onFailure(int errorNo, String strMsg) {
    }

    /** Download progress in bytes; count is -1 when the size is not known. */
    public void onLoading(long count, long current) {
    }
}
