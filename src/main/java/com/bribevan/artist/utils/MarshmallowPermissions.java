package com.bribevan.artist.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MarshmallowPermissions {
    /**
     * True when the permission is already granted. Otherwise it asks for it (request code 1; the
     * callers' onRequestPermissionsResult does not look at the code) and gives false.
     */
    public static boolean permissionGranted(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult. A false here
        // means the permission was asked for, not denied.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        return false;
    }
}
