/* Stand-in for the Google Maps client (it draws nothing without Play services here): the map's controls. */
package com.google.android.gms.maps;

public class UiSettings {
    /** There is no compass drawn. */
    public void setCompassEnabled(boolean enabled) {
    }
}
