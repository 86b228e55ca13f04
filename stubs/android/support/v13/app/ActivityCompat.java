// Stand-in for support-v13's android.support.v13.app.ActivityCompat (support-v13 is not served):
// inherits the static permission helpers (shouldShowRequestPermissionRationale, requestPermissions)
// from support-compat's android.support.v4.app.ActivityCompat.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
