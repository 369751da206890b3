/* Stand-in for the Google Maps client (it draws nothing without Play services here): hears when the map is ready. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
