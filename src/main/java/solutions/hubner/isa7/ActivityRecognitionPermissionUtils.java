/*
 * Requests the activity recognition runtime permission and reports the outcome through a callback.
 * requestActivityRecognitionPermission answers at once when the permission is already held;
 * otherwise the system dialog opens, and the activity must forward its onRequestPermissionsResult
 * to the method here, which reacts only to the matching request code.
 */
package solutions.hubner.isa7;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityRecognitionPermissionUtils {
    private static final int ACTIVITY_RECOGNITION_PERMISSION_REQUEST_CODE = 1918;

    public static void requestActivityRecognitionPermission(Activity activity, ActivityRecognitionPermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                    ACTIVITY_RECOGNITION_PERMISSION_REQUEST_CODE);
        } else {
            // Already granted, so neither the denied callback nor showMessage is called on this
            // path.
            callback.onActivityRecognitionPermissionGranted();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  ActivityRecognitionPermissionCallback callback) {
        if (requestCode == ACTIVITY_RECOGNITION_PERMISSION_REQUEST_CODE) {
            // Only the first result is checked because a single permission was requested; an empty
            // array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onActivityRecognitionPermissionGranted();
            } else {
                callback.onActivityRecognitionPermissionDenied();
                callback.showMessage("Activity recognition permission is required for proper functioning of the app.");
            }
        }
    }

    public interface ActivityRecognitionPermissionCallback {
        void onActivityRecognitionPermissionGranted();

        void onActivityRecognitionPermissionDenied();

        void showMessage(String message);
    }
}
