// Stand-in for Google Maps' marker image factory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Builds marker images; fromBitmap leaves the hue NaN.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210.0f;

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, Float.NaN);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
