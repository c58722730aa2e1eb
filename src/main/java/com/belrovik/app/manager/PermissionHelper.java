/*
 * Checks a list of runtime permissions and can ask for the ones not yet granted, using one fixed
 * request code.
 */
package com.belrovik.app.manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public static final int REQUEST_CODE = 10010;

    /**
     * Whether all the permissions are granted; when not and request is set, asks for the missing ones.
     */
    public static boolean requestPermissions(Activity activity, List<String> permissions, boolean request) {
        // The ungranted permissions are collected first so that the system dialog asks only for
        // those.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty() && request) {
            // The outcome arrives later in the activity's permission-result callback, tagged with
            // REQUEST_CODE.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
        // Reflects the state before any request, so a permission granted in the dialog is only
        // seen by a later call. An empty input list returns true.
        return missing.isEmpty();
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
