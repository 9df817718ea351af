// Stand-in for KJFrame's BitmapCallBack (org.kymjs.kjframe.bitmap.BitmapCallBack): progress of one
// KJBitmap.display, called on the main looper.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapCallBack {

    public void onPreLoad() {
    }

    public void onSuccess(Bitmap bitmap) {
    }

    public void onFailure(Exception e) {
    }

    public void onFinish() {
    }
}
