// Stand-in for PermissionGen's result interface (kr.co.namee.permissiongen.a_2 as the app calls
// it): c(requestCode) when granted, d(requestCode) when denied. PermissionGen calls it for a
// request code the activity has no annotated method for.
package kr.co.namee.permissiongen;

public interface a_2 {
    void c(int requestCode);

    void d(int requestCode);
}
