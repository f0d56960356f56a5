/*
 * Stand-in for Google Places' Places entry point (play-services-places is not served here): gives
 * the GeoDataClient stand-in.
 */
package com.google.android.gms.location.places;

import android.content.Context;

public final class Places {
    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context, PlacesOptions options) {
        return new GeoDataClient(context.getApplicationContext());
    }
}
