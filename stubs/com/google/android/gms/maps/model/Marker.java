/* Stand-in for the Google Maps client (it draws nothing without Play services here): a marker, shown as a small clickable view with its icon and its title as content
 * description. */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public class Marker {
    private final LatLng position;
    private final String title;
    private final ImageView view;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, ImageView view) {
        this.position = options.position;
        this.title = options.title;
        this.view = view;
        view.setContentDescription(title);
        setIcon(options.icon);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setImageBitmap(icon == null ? null : icon.bitmap);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
