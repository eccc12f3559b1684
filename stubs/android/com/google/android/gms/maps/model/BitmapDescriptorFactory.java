/*
 * Stand-in for the Google Maps Android API (play-services-maps), which draws only through the
 * Google Play services app: it keeps what the app gives it and draws nothing but a plain view.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
