/*
 * Stand-in for Google Places' PlaceBufferResponse (play-services-places is not served here): the
 * places found for a look-up by id. When the look-up found none, reading a place throws
 * RuntimeRemoteException, as a failed remote call does.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.List;

public final class PlaceBufferResponse extends AbstractDataBuffer<Place> {
    private final String placeId;

    PlaceBufferResponse(String placeId, List<Place> places) {
        super(places);
        this.placeId = placeId;
    }

    @Override
    public Place get(int position) {
        if (position >= getCount()) {
            throw new RuntimeRemoteException("No place found for id " + placeId);
        }
        return super.get(position);
    }
}
