/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps is not served here): the camera
 * position that GoogleMap.moveCamera or animateCamera sets.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
