/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not served here): the callback
 * that SupportMapFragment.getMapAsync calls once its map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
