/*
 * Stand-in for the Google Maps client (it draws nothing without Play services here): the map
 * fragment. Its view is a RelativeLayout holding the "GoogleWatermark" image and the row of
 * marker views; getMapAsync answers on the main looper once that view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks asked for before the view exists wait until onViewCreated and are then posted; each
 * onCreateView builds a fresh GoogleMap, so markers added to an earlier one are not carried over.
 */
public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(inflater.getContext());
        ImageView watermark = new ImageView(inflater.getContext());
        watermark.setTag("GoogleWatermark");
        RelativeLayout.LayoutParams watermarkParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        root.addView(watermark, watermarkParams);
        LinearLayout markerRow = new LinearLayout(inflater.getContext());
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(markerRow, rowParams);
        map = new GoogleMap(root, markerRow);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            answer(callback);
        }
        waiting.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            answer(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void answer(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
