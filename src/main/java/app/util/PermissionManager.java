/*
 * A singleton wrapping the support-library permission calls, with three fixed permission groups.
 * requestPermissions filters out permissions already granted, then either runs the callback at
 * once or stores it in one pending slot before the system dialog opens. onRequestPermissionsResult
 * takes that slot, empties it, and runs the callback only if every result is a grant. There is a
 * single slot and no check of the request code, so a second request made before a result arrives
 * replaces the first callback.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import app.web.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions in groups. requestPermissions asks only for the missing ones and keeps the
 * callback; the activity hands its onRequestPermissionsResult here, and the callback runs once
 * every asked permission is granted.
 */
public class PermissionManager {
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /** Camera with its watermark: camera, storage and location. */
    public static final String[] allPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static final PermissionManager INSTANCE = new PermissionManager();
    private SuccessCallback pendingCallback;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * True only when every given permission is granted; an empty argument list counts as granted.
     */
    public boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With everything already granted the callback (may be null) runs at once; otherwise the
     * system asks for the permissions still missing.
     */
    public void requestPermissions(Activity activity, SuccessCallback callback, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own so only missing ones are requested; with
            // storage already granted, allPermissions asks for camera and the two location
            // permissions.
            if (!checkPermissions(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Clears any callback left from an earlier request, so a late result cannot run it.
            pendingCallback = null;
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Runs the kept callback when every result is a grant; a refusal drops it.
     */
    public void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        SuccessCallback callback = pendingCallback;
        pendingCallback = null;
        // An empty result array, which the platform gives when the request was interrupted, drops
        // the callback without running it.
        if (callback == null || grantResults == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            // One refusal is enough to return without running the callback, and the slot is
            // already empty, so the callback will not run later.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.onSuccess();
    }
}
