/*
 * Subclasses call requestRuntimePermissions and override onPermissionGranted. When nothing is
 * missing, onPermissionGranted runs at once, inside the request call. Otherwise the system
 * dialog's answer comes to onRequestPermissionsResult, which calls onPermissionGranted only if
 * every result is a grant. rationaleRes is saved by the request so that the result handler can
 * show the same message.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Base of the screens that need runtime permissions. requestRuntimePermissions asks for the
 * missing ones, showing the rationale when the system advises it or when the user refuses, and
 * calls onPermissionGranted once all of them are granted.
 */
public class PermissionActivity extends AppCompatActivity {
    /**
     * Set by the most recent request and shared across request codes, so when requests overlap,
     * the latest message is shown.
     */
    private int rationaleRes;

    public void requestRuntimePermissions(String[] permissions, int rationaleRes, int requestCode) {
        this.rationaleRes = rationaleRes;
        ArrayList<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // Only missing permissions are requested and checked for a rationale, and one
                // permission that advises it is enough to show the toast.
                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionGranted(requestCode);
            return;
        }
        if (showRationale) {
            Toast.makeText(this, rationaleRes, Toast.LENGTH_LONG).show();
        }
        // The system hands the request code back unchanged in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One refusal shows the rationale and returns, so onPermissionGranted never runs for a
        // request that was only partly granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, rationaleRes, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // An empty result array, which comes when the request was interrupted, counts as neither a
        // grant nor a refusal, and nothing happens.
        if (grantResults.length > 0) {
            onPermissionGranted(requestCode);
        }
    }

    /** Called when every permission asked for is granted. */
    public void onPermissionGranted(int requestCode) {
    }
}
