/*
 * Stand-in for the Google Maps client (it draws nothing without Play services here; a renderer is
 * not rebuilt). The map is the fragment's view: a tap on it is a map click, and each marker is a
 * small clickable view in a row along its bottom.
 */
package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final ViewGroup mapView;
    private final ViewGroup markerRow;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private LatLng cameraTarget = new LatLng(0, 0);

    GoogleMap(ViewGroup mapView, ViewGroup markerRow) {
        this.mapView = mapView;
        this.markerRow = markerRow;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapView.setOnClickListener(listener == null ? null : v -> listener.onMapClick(cameraTarget));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** There is nothing drawn to style. */
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        Marker marker = new Marker(options, view);
        view.setOnClickListener(v -> {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                cameraTarget = marker.getPosition();
            }
        });
        markerRow.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }
}
