/*
 * Static helpers an activity calls to ask for fine location permission and to send the user to the
 * location settings.
 */
package com.evvirio.school.bus.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class PermissionManager {
    /**
     * The request code the activity receives in onRequestPermissionsResult for this request.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 1;

    /**
     * Asks for fine location when it is not granted yet.
     */
    public static void checkLocationPermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; the answer arrives later in the activity's
            // onRequestPermissionsResult with LOCATION_PERMISSION_REQUEST.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    /**
     * Opens the location settings when the GPS provider is off.
     */
    public static void openGps(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; the settings screen opens and the method returns
        // without waiting for the user's choice.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
