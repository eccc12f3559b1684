/*
 * Stand-in for the Google Maps Android API (play-services-maps), which draws only through the
 * Google Play services app: it keeps what the app gives it and draws nothing but a plain view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
