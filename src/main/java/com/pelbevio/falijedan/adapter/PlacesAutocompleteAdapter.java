/*
 * Feeds place autocomplete predictions from the Google Places GeoDataClient into a filterable
 * dropdown list. Typing runs the Filter returned by getFilter: performFiltering runs on the
 * filter's worker thread and blocks in fetchPredictions for up to 60 seconds. publishResults then
 * swaps the results list on the main thread. getCount, getItem and getView all read that results
 * list, not ArrayAdapter's own storage. Each row shows the prediction's primary and secondary
 * text, with the parts that match the query in bold.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlacesAutocompleteAdapter
        extends ArrayAdapter implements Filterable {

    private static final String TAG = PlacesAutocompleteAdapter.class.getSimpleName();
    /**
     * One shared span is passed to every getPrimaryText and getSecondaryText call to bold the
     * matched parts.
     */
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    private com.google.android.gms.location.places.GeoDataClient placesClient;
    private AutocompleteFilter filter;
    private LatLngBounds bounds;
    /**
     * Starts empty and is replaced only when a filter run publishes at least one prediction.
     */
    private ArrayList<com.google.android.gms.location.places.AutocompletePrediction> results = new ArrayList<>();

    public PlacesAutocompleteAdapter(Context context, com.google.android.gms.location.places.GeoDataClient placesClient, LatLngBounds bounds, AutocompleteFilter filter) {
        // Uses the platform two-line layout; ArrayAdapter fills text1, and getView also writes
        // text2.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.placesClient = placesClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    private ArrayList<com.google.android.gms.location.places.AutocompletePrediction> fetchPredictions(CharSequence constraint) {
        // Blocks the calling thread on the Places request, so it must run off the main thread, as
        // performFiltering does.
        com.google.android.gms.tasks.Task<com.google.android.gms.location.places.AutocompletePredictionBufferResponse> task = placesClient.getAutocompletePredictions(constraint.toString(), bounds, filter);

        try {
            // A timeout, interruption or failure is only logged, and the result is still read
            // below.
            com.google.android.gms.tasks.Tasks.await(task, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        ArrayList<com.google.android.gms.location.places.AutocompletePrediction> predictions = null;
        try {
            com.google.android.gms.location.places.AutocompletePredictionBufferResponse autocompletePredictions = task.getResult();
            // freezeAndClose copies the predictions into a list and closes the buffer, so no
            // buffer stays open after the method returns.
            predictions = com.google.android.gms.common.data.DataBufferUtils.freezeAndClose(autocompletePredictions);
        } catch (com.google.android.gms.tasks.RuntimeExecutionException e) {
            // the request failed; no predictions are returned
        }

        // Returns null when the request failed.
        return predictions;
    }

    public com.google.android.gms.location.places.AutocompletePrediction getPrediction(int position) {
        // results is empty until the first non-empty publish.
        return results.get(position);
    }

    @Override
    public int getCount() {
        // Zero before the first successful filtering, because results starts empty.
        return results.size();
    }

    @Override
    public android.widget.Filter getFilter() {
        return new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof com.google.android.gms.location.places.AutocompletePrediction) {
                    // The full text, without styling, is what the field shows for a chosen
                    // prediction.
                    return ((com.google.android.gms.location.places.AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            protected android.widget.Filter.FilterResults performFiltering(CharSequence constraint) {
                android.widget.Filter.FilterResults filterResults = new android.widget.Filter.FilterResults();
                ArrayList<com.google.android.gms.location.places.AutocompletePrediction> predictions = new ArrayList<>();

                // A null constraint skips the request and gives an empty list with count 0.
                if (constraint != null) {
                    predictions = fetchPredictions(constraint);
                }

                filterResults.values = predictions;
                if (predictions != null) {
                    filterResults.count = predictions.size();
                } else {
                    filterResults.count = 0;
                }

                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, android.widget.Filter.FilterResults results) {
                // When there are no results, the previous list stays in place and the view is only
                // invalidated.
                if (results != null && results.count > 0) {
                    PlacesAutocompleteAdapter.this.results = (ArrayList<com.google.android.gms.location.places.AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or recycles the two-line row, and both of its texts are then
        // overwritten from the prediction.
        View row = super.getView(position, convertView, parent);

        com.google.android.gms.location.places.AutocompletePrediction item = getPrediction(position);

        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);

        textView1.setText(item.getPrimaryText(boldStyle));
        textView2.setText(item.getSecondaryText(boldStyle));

        return row;
    }

}
