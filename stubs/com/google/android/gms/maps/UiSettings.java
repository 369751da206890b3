/* Stand-in for the Google Maps client (it draws nothing without Play services here): the map's controls. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
