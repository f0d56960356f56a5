/*
 * Collects an event's venue, address, price and map location, storing them in the shared
 * SessionData singleton. The address comes either from a Places autocomplete suggestion, whose
 * place details supply coordinates, or from a map tap that is reverse-geocoded off the main
 * thread. Both paths write latitude and longitude to SessionData and put a single marker on the
 * map. Typing in the focused address field after a location is set clears those coordinates and
 * re-centres the map on a location fetched from a web service. For an existing invitation,
 * onViewCreated pre-fills the fields and coordinates, and onMapReady either shows that point or
 * fetches the current location. The host calls submit, which validates the three text fields and
 * writes them to SessionData.
 */
package com.pelbevio.falijedan.ui.event.create;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.PlacesAutocompleteAdapter;
import com.pelbevio.falijedan.api.service.LocationApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.Location;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.KeyboardUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.SessionData;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.List;

public class WhereEventFragment
        extends Fragment
        implements GoogleMap.OnMapClickListener,
        OnMapReadyCallback {

    public static final String TAG = WhereEventFragment.class.getSimpleName();
    /**
     * Bounds handed to PlacesAutocompleteAdapter together with the Places client when the address
     * field's adapter is built.
     */
    private static final LatLngBounds CITY_BOUNDS = new LatLngBounds(
            new LatLng(44.69584, 20.297241), new LatLng(44.921877, 20.735321));

    private AppCompatActivity activity;
    private EditText venueEditText, priceEditText;
    private TextInputLayout venueInputLayout, addressInputLayout, priceInputLayout;
    private AutoCompleteTextView addressView;
    private com.google.android.gms.location.places.GeoDataClient placesClient;
    private PlacesAutocompleteAdapter placesAdapter;
    /**
     * Set only from the invitation's coordinates. It is read once in onMapReady to choose between
     * showing that point and fetching the current location.
     */
    private LatLng selectedLocation;
    private Invitation invitation;

    private LinearLayout containerLayout;
    /**
     * Stays null until onMapReady runs. The address watcher checks for null, while
     * showLocationOnMap and the geocoding callback expect the map to be ready.
     */
    private GoogleMap map;

    /**
     * On a suggestion tap, the place id of the prediction at that position is used to request full
     * place details. The result arrives asynchronously in placeDetailsListener.
     */
    private AdapterView.OnItemClickListener onPlaceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String placeId = placesAdapter.getPrediction(position).getPlaceId();
            Task<PlaceBufferResponse> task = placesClient.getPlaceById(placeId);
            task.addOnCompleteListener(placeDetailsListener);
        }
    };

    private OnCompleteListener<PlaceBufferResponse> placeDetailsListener = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            try {
                // Uses the first place in the buffer. Its coordinates and address are copied out
                // before release frees the buffer.
                PlaceBufferResponse places = task.getResult();
                Place place = places.get(0);
                showLocationOnMap(place.getLatLng(), place.getAddress().toString());
                // The address watcher clears these coordinates again if the user later edits the
                // focused address field.
                SessionData.getInstance().setLatitude(place.getLatLng().latitude);
                SessionData.getInstance().setLongitude(place.getLatLng().longitude);
                KeyboardUtils.hideKeyboard(activity);
                places.release();
            } catch (com.google.android.gms.maps.model.RuntimeRemoteException e) {
                DialogUtils.showSnackbar(containerLayout, activity, activity.getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
            }
        }
    };

    /**
     * Clearing first keeps at most one marker on the map. The camera then animates to zoom 16,
     * closer than the zoom of 10 used when centring on the fetched current location.
     */
    private void showLocationOnMap(LatLng latLng, String description) {
        map.clear();
        map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(description));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(16)
                .build();
        map.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

    /**
     * Requires only non-blank text; the stored coordinates are not checked here.
     */
    private boolean validateAddress() {
        boolean validAddress = true;
        if (addressView.getText().toString().trim().isEmpty()) {
            addressInputLayout.setError(activity.getString(R.string.error_address_empty));
            validAddress = false;
        } else {
            addressInputLayout.setError(null);
        }
        return validAddress;
    }

    /**
     * The empty check comes first, then the format check, and the error is cleared only on
     * success. For example, "12.5" and the ten-digit "1234567890" both get the invalid-price
     * error, while "" gets the empty-price error.
     */
    private boolean validatePrice() {
        boolean validPrice = false;
        String priceString = priceEditText.getText().toString().trim();

        if (priceString.isEmpty()) {
            priceInputLayout.setError(activity.getString(R.string.error_price_empty));
        } else if(isInvalidPrice(priceString)) {
            priceInputLayout.setError(activity.getString(R.string.error_price_invalid));
        } else {
            priceInputLayout.setError(null);
            validPrice = true;
        }

        return validPrice;
    }

    /**
     * A new Retrofit client with a Gson converter and the base URL from ApiFactory is built on
     * each call. The location request is queued asynchronously. Only a successful response moves
     * the camera, to zoom 10 on the returned coordinates. Failed or unsuccessful calls leave the
     * map as it is.
     */
    private void fetchCurrentLocation() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.pelbevio.falijedan.api.ApiFactory.getLocationApiUrl(activity))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        LocationApi locationService = retrofit.create(LocationApi.class);
        Call<Location> locationServiceCall = locationService.getLocation();
        locationServiceCall.enqueue(new retrofit2.Callback<Location>() {
            @Override
            public void onResponse(Call<Location> call, Response<Location> response) {
                if (response.isSuccessful()) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(
                                    Double.valueOf(response.body().getLatitude()),
                                    Double.valueOf(response.body().getLongitude())))
                            .zoom(10)
                            .build();
                    map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                }
            }

            @Override
            public void onFailure(Call<Location> call, Throwable t) {

            }
        });
    }

    private boolean isInvalidPrice(String s) {
        // TextUtils.isDigitsOnly accepts only digits. Signs, decimals, spaces and more than nine
        // digits make the price invalid, which keeps the parseInt call in submit within int range.
        return !TextUtils.isDigitsOnly(s) || s.length() > 9;
    }

    /**
     * Requires only non-blank venue text, and clears the error once it is filled.
     */
    private boolean validateVenue() {
        boolean validVenue = true;
        if (venueEditText.getText().toString().trim().isEmpty()) {
            venueInputLayout.setError(activity.getString(R.string.error_venue_empty));
            validVenue = false;
        } else {
            venueInputLayout.setError(null);
        }
        return validVenue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach has already set activity. The GeoDataClient is created here because
        // onViewCreated passes it to the autocomplete adapter.
        invitation = Parcels.unwrap(activity.getIntent().getParcelableExtra("eventDetails"));
        placesClient = Places.getGeoDataClient(activity, null);
        return inflater.inflate(R.layout.fragment_where_event, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        venueEditText = view.findViewById(R.id.vanueEditText);
        priceEditText = view.findViewById(R.id.priceEditText);

        venueInputLayout = view.findViewById(R.id.inputVanueLayout);
        addressInputLayout = view.findViewById(R.id.inputAddressLayout);
        priceInputLayout = view.findViewById(R.id.inputPriceLayout);

        containerLayout = view.findViewById(R.id.containerLayout);

        addressView = view.findViewById(R.id.addressAutoCompleteTextView);
        addressView.setOnItemClickListener(onPlaceClickListener);
        placesAdapter = new PlacesAutocompleteAdapter(activity, placesClient, CITY_BOUNDS, null);
        addressView.setAdapter(placesAdapter);

        // The map fragment sits in this fragment's child fragment manager. getMapAsync calls
        // onMapReady later, so map is null until then.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        priceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops one leading zero whenever the text has more than one character: "0" stays,
                // and "05" becomes "5". setText fires this callback again, so "005" becomes "05"
                // and then "5". The cursor is moved to the end because setText resets the
                // selection.
                if(priceEditText.getText().length() > 1 &&  priceEditText.getText().toString().charAt(0) == '0'){
                    priceEditText.setText(priceEditText.getText().toString().substring(1));
                    priceEditText.setSelection( priceEditText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only once the map is ready and a location is stored. The focus check lets
                // programmatic setText calls keep their coordinates: a map tap clears focus before
                // setting the text.
                if (map != null
                        && SessionData.getInstance().getLatitude() != null
                        && SessionData.getInstance().getLongitude() != null) {
                    if(addressView.hasFocus()) {
                        map.clear();
                        SessionData.getInstance().setLatitude(null);
                        SessionData.getInstance().setLongitude(null);
                        // With the old point removed, the map re-centres on the fetched location
                        // while a new address is chosen.
                        fetchCurrentLocation();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Pre-fills the fields from the invitation. Coordinates are stored only when both are
        // present, so an unchanged address keeps its saved point.
        if (invitation != null) {
            venueEditText.setText(invitation.getEvent().getPitch());
            addressView.setText(invitation.getEvent().getAddress());
            priceEditText.setText(String.valueOf(invitation.getEvent()
                    .getPrice()));
            if (invitation.getEvent().getLatitude() != null
                    && invitation.getEvent().getLongitude() != null) {
                selectedLocation = new LatLng(invitation.getEvent().getLatitude(),
                        invitation.getEvent().getLongitude());
                SessionData.getInstance().setLatitude(invitation.getEvent().getLatitude());
                SessionData.getInstance().setLongitude(invitation.getEvent().getLongitude());
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Registers map taps and turns off the toolbar, rotation, zoom buttons and tilt.
        map = googleMap;
        map.setOnMapClickListener(this);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        // selectedLocation is set only inside the invitation branch, so invitation is non-null
        // here.
        if (selectedLocation != null) {
            showLocationOnMap(selectedLocation, invitation.getEvent().getAddress());
        } else {
            fetchCurrentLocation();
        }
    }

    @Override
    public void onMapClick(final LatLng latLng) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            new AsyncTask<Void, Void, List<Address>>() {
                @Override
                protected List<Address> doInBackground(Void... params) {
                    try {
                        Geocoder geocoder = new Geocoder(activity);
                        // Geocoder.getFromLocation performs a blocking lookup, so it runs on this
                        // worker thread and the address is shown on the main thread.
                        return geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    } catch (IOException ignored) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<Address> list) {
                    // The look-up failed
                    if (list == null) {
                        DialogUtils.showSnackbar(containerLayout, activity, activity.getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                        return;
                    }
                    // No address is known for the tapped point
                    if (list.isEmpty()) {
                        return;
                    }
                    // The first address line is used both as the field text and as the marker
                    // title.
                    Address address = list.get(0);
                    // Focus is cleared before setText so the address watcher does not wipe the
                    // coordinates that are stored next.
                    addressView.clearFocus();
                    addressView.setText(address.getAddressLine(0));
                    SessionData.getInstance().setLatitude(latLng.latitude);
                    SessionData.getInstance().setLongitude(latLng.longitude);
                    map.clear();
                    map.addMarker(new MarkerOptions().position(new LatLng(latLng.latitude, latLng.longitude))
                    .title(address.getAddressLine(0)));
                }
            }.execute();
        } else {
            DialogUtils.showSnackbar(containerLayout, activity,
                    activity.getString(R.string.snackbar_message_network_unavailable),
                    Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * All three validators run, so each field shows its own error. SessionData is written only
     * when all pass. Coordinates are not checked and keep whatever the autocomplete, map tap or
     * pre-fill stored.
     */
    public boolean submit() {
        boolean validVenue = validateVenue();
        boolean validAddress = validateAddress();
        boolean validPrice = validatePrice();
        boolean result = false;
        if(validVenue && validAddress && validPrice){
            result = true;
            SessionData.getInstance().setPitch(venueEditText.getText().toString().trim());
            // The venue is stored with setPitch, the address with setAddress and the price with
            // setPrice. Readers of SessionData must use these same fields.
            SessionData.getInstance().setAddress(addressView.getText().toString().trim());
            // validatePrice passed, so the text holds at most nine digits.
            SessionData.getInstance().setPrice(Integer.parseInt(priceEditText.getText().toString().trim()));
        }
        return result;
    }
}
