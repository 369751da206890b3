/* Stand-in for the Google Maps client (it draws nothing without Play services here): makes camera updates. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    /** Nothing is drawn, so only where the camera looks is kept. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng);
    }
}
