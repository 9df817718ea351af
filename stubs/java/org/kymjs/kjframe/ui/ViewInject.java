// Stand-in for KJFrame's ViewInject (org.kymjs.kjframe.ui.ViewInject): toast helpers.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import org.kymjs.kjframe.KJActivity;

public class ViewInject {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /** Shows the toast on the activity on top; does nothing when there is none. */
    public static void toast(String msg) {
        Activity activity = KJActivity.getTopActivity();
        if (activity != null) {
            toast(activity, msg);
        }
    }
}
