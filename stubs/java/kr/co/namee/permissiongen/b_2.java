// Stand-in for PermissionGen's request entry (kr.co.namee.permissiongen.b_2 as the app calls it,
// a(..) = ask for one permission): when it is already granted the success handler runs at once,
// otherwise the system is asked and the answer comes back through
// PermissionGen.onRequestPermissionsResult.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class b_2 {
    public static void a(Activity activity, int requestCode, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            PermissionGen.dispatch(activity, requestCode, true);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
