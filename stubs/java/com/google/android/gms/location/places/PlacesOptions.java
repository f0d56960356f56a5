/*
 * Stand-in for Google Places' PlacesOptions (play-services-places is not served here): the options
 * of Places.getGeoDataClient; the stand-in takes none.
 */
package com.google.android.gms.location.places;

public final class PlacesOptions {
    private PlacesOptions() {
    }
}
