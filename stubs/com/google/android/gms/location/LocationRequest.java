// Stand-in for Google Play services' location request: only the interval reaches LocationManager,
// whose GPS provider is the high-accuracy one and has no fastest interval.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * The priority is dropped here; the real request keeps it.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
