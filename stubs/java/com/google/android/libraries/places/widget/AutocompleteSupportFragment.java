// Stand-in for the Places SDK's AutocompleteSupportFragment (com.google.android.libraries.places.widget.AutocompleteSupportFragment): a search box that looks the typed text up with the platform Geocoder and hands the place found to the registered listener.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private final List<Place.Field> placeFields = new ArrayList<>();
    private String country;
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> fields) {
        placeFields.clear();
        placeFields.addAll(fields);
        return this;
    }

    public AutocompleteSupportFragment setCountry(String countryCode) {
        country = countryCode;
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener placeSelectionListener) {
        listener = placeSelectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the SDK's fragment, which opens the Places autocomplete screen when tapped, this
        // stub's view is a plain EditText that searches only when the keyboard's action key is
        // pressed.
        EditText searchBox = new EditText(inflater.getContext());
        searchBox.setHint(android.R.string.search_go);
        searchBox.setSingleLine(true);
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                search(view.getText().toString().trim());
                return true;
            }
        });
        return searchBox;
    }

    /**
     * Looks the query up off the main thread and answers the listener on the main thread with
     * the first address in the chosen country.
     */
    private void search(final String query) {
        if (query.isEmpty() || listener == null || getContext() == null) {
            return;
        }
        final Geocoder geocoder = new Geocoder(getContext().getApplicationContext());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Place place = null;
                Status error = null;
                try {
                    // The lookup goes through the platform Geocoder rather than the Places API, so
                    // results depend on the device's geocoder backend.
                    List<Address> addresses = geocoder.getFromLocationName(query, 5);
                    if (addresses != null) {
                        for (Address address : addresses) {
                            if (country == null || country.equalsIgnoreCase(address.getCountryCode())) {
                                place = toPlace(address);
                                break;
                            }
                        }
                    }
                    if (place == null) {
                        error = new Status(CommonStatusCodes.ERROR, "No place found for " + query);
                    }
                } catch (IOException e) {
                    error = new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage());
                }
                final Place found = place;
                final Status status = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            listener.onPlaceSelected(found);
                        } else {
                            listener.onError(status);
                        }
                    }
                });
            }
        }).start();
    }

    private Place toPlace(Address address) {
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
        LatLng latLng = address.hasLatitude() && address.hasLongitude()
                ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
        // Only the ADDRESS and LAT_LNG fields get values here, from the first address line and the
        // coordinates; ID and NAME get none even when asked for, unlike the SDK, which fills each
        // requested field.
        return new Place(placeFields.contains(Place.Field.ADDRESS) ? line : null,
                placeFields.contains(Place.Field.LAT_LNG) ? latLng : null);
    }
}
