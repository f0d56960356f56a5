/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps is not served here; a map renderer). It
 * draws no tiles: it keeps the markers, the camera position, the padding and the listeners set on
 * it, so that the screens using it run. A tap on the map's view is a tap at the camera's target,
 * the one point the stand-in can place: it goes to the marker there, if any, else to the map
 * click listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private final int[] padding = new int[4];
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * The stand-in has nothing to animate: the camera is at the new position at once.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    void tapAtCameraTarget() {
        LatLng target = cameraPosition.target;
        if (onMarkerClickListener != null) {
            for (Marker marker : getMarkers()) {
                if (marker.getPosition().latitude == target.latitude
                        && marker.getPosition().longitude == target.longitude
                        && onMarkerClickListener.onMarkerClick(marker)) {
                    return;
                }
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(target);
        }
    }

    private List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }
}
