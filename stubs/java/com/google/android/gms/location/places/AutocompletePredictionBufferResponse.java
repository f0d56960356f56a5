/*
 * Stand-in for Google Places' AutocompletePredictionBufferResponse (play-services-places is not
 * served here): the suggestions of one autocomplete request.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AutocompletePredictionBufferResponse extends AbstractDataBuffer<AutocompletePrediction> {
    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        super(predictions);
    }
}
