/*
 * Stand-in for Google Places' Place (play-services-places is not served here): a place found by id.
 * Its address is the text the user chose, its position is what the device's Geocoder gave for
 * that text.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final CharSequence address;
    private final LatLng latLng;

    Place(CharSequence address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
