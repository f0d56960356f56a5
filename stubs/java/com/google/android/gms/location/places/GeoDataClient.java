/*
 * Stand-in for Google Places' GeoDataClient (play-services-places is not served here; Google's
 * place server). It invents no place data: autocomplete answers with the text typed, and a look-up
 * by id (that text) gives a place at the position the device's own Geocoder finds for the text,
 * or no place when it finds none. Results come through play-services-tasks' Task.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeoDataClient {
    private final Context context;

    GeoDataClient(Context context) {
        this.context = context;
    }

    /**
     * Unlike the Places service, which asks Google's server and uses the bounds and filter, this
     * ignores both. It answers at once with the trimmed query as its only prediction, or with none
     * when the text is blank.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String text = query.trim();
        if (!text.isEmpty()) {
            predictions.add(new AutocompletePrediction(text, text, ""));
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }

    /**
     * Where the Places service looks the id up on Google's server, this geocodes it on the device.
     * A missing Geocoder or a geocoding error still completes the task, with an empty response,
     * instead of failing it.
     */
    public Task<PlaceBufferResponse> getPlaceById(final String placeId) {
        final TaskCompletionSource<PlaceBufferResponse> source = new TaskCompletionSource<>();
        if (!Geocoder.isPresent()) {
            source.setResult(response(placeId, null));
            return source.getTask();
        }
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(placeId, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    source.setResult(response(placeId, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    source.setResult(response(placeId, null));
                }
            });
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses;
                    try {
                        addresses = geocoder.getFromLocationName(placeId, 1);
                    } catch (IOException e) {
                        addresses = null;
                    }
                    source.setResult(response(placeId, addresses));
                }
            });
        }
        return source.getTask();
    }

    private static PlaceBufferResponse response(String placeId, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()
                || !addresses.get(0).hasLatitude() || !addresses.get(0).hasLongitude()) {
            return new PlaceBufferResponse(placeId, Collections.<Place>emptyList());
        }
        Address address = addresses.get(0);
        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        return new PlaceBufferResponse(placeId, Collections.singletonList(new Place(placeId, latLng)));
    }
}
