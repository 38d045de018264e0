/*
 * Checks and requests fine and coarse location permission for an activity and reports the outcome
 * through PermissionCallback. checkLocationPermission calls onPermissionGranted at once when both
 * permissions are held; otherwise it starts the system request. The activity must forward its own
 * onRequestPermissionsResult to the static method here, which ignores other request codes.
 */
package solutions.hubner.isa7;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class LocationPermissionUtils {
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1716;

    public static void checkLocationPermission(Activity activity, PermissionCallback callback) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted();
        } else {
            // No callback runs on this path; the answer arrives later through
            // onRequestPermissionsResult.
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, as delivered when the request is interrupted, counts
            // as a denial.
            boolean allPermissionsGranted = grantResults.length > 0;
            for (int result : grantResults) {
                // One refused permission is enough to deny, so the callback sees denial, followed
                // by showMessage.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
                callback.showMessage("Location permission is required for proper functioning of the app.");
            }
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
        void showMessage(String message);
    }
}
