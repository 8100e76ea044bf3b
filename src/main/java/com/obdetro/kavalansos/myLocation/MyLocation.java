/*
 * Shows a Google map with station markers around the user's location or around a place searched
 * through Places autocomplete. onCreate fixes the font scale, inflates the layout, wires the views
 * and reads a first location. onResume gets the API client and then sets up the map
 * asynchronously. Once the map is ready and a location permission is held, the camera moves to the
 * user and stations are requested. Each response in onResponse replaces the markers, and each
 * marker's snippet is an index into the shared stationList. Tapping a station marker
 * reverse-geocodes its address on a worker thread, then shows a custom info window whose call and
 * direction buttons receive touches through MapWrapperLayout and TouchHighlightListener.
 */
package com.obdetro.kavalansos.myLocation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.myLocation.station.Station;
import com.obdetro.kavalansos.myLocation.station.StationListResponse;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.AppUtils;
import core.SosApiClient;
import core.location.LocationTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import model.common.LocationM;

public class MyLocation extends AppCompatActivity implements View.OnClickListener,
        PlaceSelectionListener, GoogleMap.OnCameraChangeListener, SosApiClient.ResponseListener {
    
    private String tag = getClass().getSimpleName();
    
    private ImageButton customerCareButton, mapChangeButton, historyButton;
    private Button newOrderButton, reorderButton;
    
    private Button callButton;
    private Button directionButton;
    /**
     * Both listeners are rebuilt each time a station info window is drawn, replacing the listeners
     * the buttons held before.
     */
    private TouchHighlightListener callTouchListener, directionTouchListener;
    private StationInfoAdapter infoWindowAdapter;
    private Location currentLocation;
    private GoogleMap googleMap;
    private FloatingActionButton myLocationFab;
    private SosApiClient apiClient;
    /**
     * Latest station response; marker snippets index into its station list, and onResponse
     * replaces the whole object.
     */
    private StationListResponse stationList;
    /**
     * Markers drawn for the current stationList, kept so they can be removed before the next
     * list's markers are added.
     */
    private List<Marker> stationMarkers = new ArrayList<>();
    private TextView stationNameView, addressView, phoneView;
    private LinearLayout phoneLayout;
    /**
     * One view, inflated once, that is reused for every station info window; its child views are
     * refilled on each draw.
     */
    private ViewGroup markerView;
    MapWrapperLayout mapWrapper;
    /**
     * Defaults to 0; only the value 1 is acted on, in initViews, which then calls applyLayoutMode.
     */
    private int layoutMode;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                updateLocation();
                LatLng latlng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latlng, 12));
                LocationM locationM = new LocationM();
                locationM.setLatitude("" + currentLocation.getLatitude());
                locationM.setLongitude("" + currentLocation.getLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Connects the tracker, reads one location and disconnects again; ensureLocation replaces a
     * missing fix with (0, 0). If a call throws, currentLocation keeps its previous value.
     */
    private void updateLocation() {
        try {
            LocationTracker locationTracker = LocationTracker.getInstance(this, true);
            LocationTracker.connect();
            currentLocation = locationTracker.getLocation();
            ensureLocation();
            LocationTracker.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Multiplies by the display density and adds 0.5 so the cast rounds to the nearest pixel; for
     * example, 59 dp at density 1.5 gives 88.5 + 0.5 = 89 px.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    
    /**
     * The title is left empty, and the navigation icon acts as the back button.
     */
    private void setupToolbar() {
        Toolbar toolBar = findViewById(R.id.mlab_toolbar);
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.arrow);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    /**
     * Needs setContentView to have run first. Because the whole body is in one try block, a
     * failure leaves every view after the failing line without its listener.
     */
    private void initViews() {
        try {
            setupToolbar();
            findViewById(R.id.mpharm_loc_fr_notifications).setOnClickListener(this);
            LinearLayout rootLayout = findViewById(R.id.mpharm_loc_root_ll);
            
            findViewById(R.id.add_geolocation_ll_sdlparent).setVisibility(View.GONE);
            customerCareButton = findViewById(R.id.mpharm_delivery_ibtn_customercare);
            customerCareButton.setOnClickListener(this);
            
            mapChangeButton = findViewById(R.id.mpharm_delivery_ibtn_mapchange);
            // Tag 1 marks the normal map type and tag 2 the satellite type; onClick toggles
            // between them.
            mapChangeButton.setTag(Integer.valueOf(1));
            mapChangeButton.setOnClickListener(this);
            
            historyButton = findViewById(R.id.mpharm_delivery_ibtn_history);
            historyButton.setOnClickListener(this);
            
            newOrderButton = findViewById(R.id.mpharm_delivery_btn_neworder);
            newOrderButton.setOnClickListener(this);
            
            reorderButton = findViewById(R.id.mpharm_delivery_btn_reorder);
            reorderButton.setOnClickListener(this);
            
            myLocationFab = findViewById(R.id.myLocationButton);
            myLocationFab.setOnClickListener(this);
            
            findViewById(R.id.add_geolocation_btn_sdl).setOnClickListener(this);
            
            setupPlaces();
            
            if (layoutMode == 1) {
                applyLayoutMode();
            }
            
            AppUtils.applyFontToViews(rootLayout, this);
            // markerView is inflated without a parent, so it lies outside rootLayout.
            initMarkerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Caches the info window's child views, which StationInfoAdapter fills; it must run before any
     * station info window is drawn.
     */
    private void initMarkerView() {
        try {
            markerView = (ViewGroup) getLayoutInflater().inflate(R.layout.station_marker_view, null);
            phoneLayout = markerView.findViewById(R.id.phone_layout);
            stationNameView = markerView.findViewById(R.id.police_station_name);
            addressView = markerView.findViewById(R.id.station_address);
            phoneView = markerView.findViewById(R.id.station_phone);
            callButton = markerView.findViewById(R.id.callBtn);
            directionButton = markerView.findViewById(R.id.direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * With no fix, the location becomes (0, 0), so later LatLng building works but centres the
     * camera and the station request there.
     */
    private void ensureLocation() {
        if (currentLocation == null) {
            currentLocation = new Location("");
            currentLocation.setLatitude(0);
            currentLocation.setLongitude(0);
        }
    }
    
    /**
     * Places is initialised only once per process. Autocomplete results are limited to the country
     * code IN and come back with ID, name, LatLng and address. If the fragment is absent from the
     * layout, no selection listener is set.
     */
    private void setupPlaces() {
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_api_key));
        }
        
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        
        if (autocompleteFragment != null) {
            autocompleteFragment.setPlaceFields(
                    Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));
            autocompleteFragment.setCountry("IN");
            autocompleteFragment.setOnPlaceSelectedListener(this);
        }
    }
    
    /**
     * Works only while googleMap is null, so a later onResume does not register the map callbacks
     * again; googleMap is filled only when onMapReady runs.
     */
    private void setupMap() {
        try {
            if (googleMap == null) {
                SupportMapFragment mapFragment =
                        (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.delivery_location_map);
                
                mapWrapper = findViewById(R.id.map_relative_layout);
                
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap gMap) {
                        // The camera listener and googleMap are set before the permission check
                        // below.
                        gMap.setOnCameraChangeListener(MyLocation.this);
                        googleMap = gMap;
                        
                        // If neither location permission is granted, googleMap and the camera
                        // listener are kept, but no location, station fetch or marker click
                        // listener is set up.
                        if (ContextCompat.checkSelfPermission(MyLocation.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(MyLocation.this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        
                        gMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        
                        // The queued message runs after this callback returns, moving the camera;
                        // the direct updateLocation fills currentLocation now for the station
                        // request.
                        handler.sendEmptyMessage(0);
                        updateLocation();
                        
                        LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        // The answer comes back through onResponse, which draws the station
                        // markers.
                        apiClient.fetchPoliceStationDetails(latLng);
                        
                        // Returning true stops the map's default handling of marker taps, which
                        // would move the camera and show the default window.
                        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // Station markers carry their list index as a string
                                if (marker.getSnippet() != null) {
                                    Station details = stationList.getStations().get(
                                            Integer.parseInt(marker.getSnippet()));
                                    LocationM locationM = new LocationM();
                                    locationM.setLatitude(details.getLat());
                                    locationM.setLongitude(details.getLng());
                                    // The address lookup and the custom window happen in
                                    // LookupAddressTask, off the main thread until onPostExecute.
                                    new LookupAddressTask(Boolean.TRUE, marker).execute(locationM);
                                } else {
                                    // A null adapter brings back the default info window, which
                                    // shows the marker's title.
                                    googleMap.setInfoWindowAdapter(null);
                                    marker.showInfoWindow();
                                }
                                return true;
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws one station's whole info window: getInfoWindow returns the filled markerView, so
     * getInfoContents is not used. Every instance shares the activity's single markerView and its
     * buttons.
     */
    class StationInfoAdapter implements GoogleMap.InfoWindowAdapter {
        
        private Station station;
        
        StationInfoAdapter(Station station) {
            this.station = station;
        }
        
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
        
        @Override
        public View getInfoWindow(Marker marker) {
            stationNameView.setText(station.getName());
            addressView.setText(station.getAddress());
            // An empty or missing phone number hides the phone row.
            if (TextUtils.isEmpty(station.getPhoneNo())) {
                phoneLayout.setVisibility(View.GONE);
            } else {
                phoneLayout.setVisibility(View.VISIBLE);
                phoneView.setText(station.getPhoneNo());
            }
            
            callTouchListener =
                    new TouchHighlightListener(
                            callButton, getResources().getDrawable(R.drawable.phone), getResources().getDrawable(R.drawable.phone)) {
                        @Override
                        protected void onTapped(View view, Marker marker) {
                            // ACTION_CALL starts the call at once and needs CALL_PHONE. Without
                            // that permission, the tap only asks for it, and the user must tap
                            // again once it is granted.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + station.getPhoneNo()));
                            
                            if (ContextCompat
                                    .checkSelfPermission(MyLocation.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                AppUtils.requestPermissionIfMissing(MyLocation.this, Manifest.permission.CALL_PHONE);
                            } else {
                                startActivity(callIntent);
                            }
                        }
                    };
            callButton.setOnTouchListener(callTouchListener);
            
            directionTouchListener =
                    new TouchHighlightListener(
                            directionButton,
                            getResources().getDrawable(R.drawable.direction),
                            getResources().getDrawable(R.drawable.direction)) {
                        @Override
                        protected void onTapped(View view, Marker marker) {
                            // Builds a Google Maps directions link with the station's "lat,lng" as
                            // the destination and opens it with ACTION_VIEW.
                            Uri.Builder builder = new Uri.Builder()
                                    .scheme("https")
                                    .authority("www.google.com")
                                    .appendPath("maps")
                                    .appendPath("dir")
                                    .appendPath("")
                                    .appendQueryParameter("api", "1")
                                    .appendQueryParameter("destination",
                                            station.getLat() + "," + station.getLng());
                            
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, builder.build());
                            startActivity(mapIntent);
                        }
                    };
            directionButton.setOnTouchListener(directionTouchListener);
            // onTapped of the direction listener receives this marker; the call listener's marker
            // is left unset, and its onTapped does not read it.
            directionTouchListener.setMarker(marker);
            
            // Registers the drawn window with the wrapper so touches on it reach the call and
            // direction buttons; the offset was set in onPostExecute.
            mapWrapper.setMarkerAndInfoView(marker, markerView);
            return markerView;
        }
    }
    
    /**
     * Reverse-geocodes a station's coordinates on a worker thread, then shows that station's
     * custom info window on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LookupAddressTask extends AsyncTask<LocationM, Void, String> {
        
        private LocationM address;
        private Marker marker;
        /**
         * Captured when the task is built in onMarkerClick; onPostExecute compares it with
         * stationList to detect a newer response.
         */
        private StationListResponse tappedList = stationList;
        
        LookupAddressTask(Boolean isMapCenter, Marker marker) {
            this.marker = marker;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected String doInBackground(LocationM... locations) {
            LocationM locationM = locations[0];
            // The station's coordinates arrive as strings and are parsed here, on the worker
            // thread.
            double latitude = Double.parseDouble(locationM.getLatitude());
            double longitude = Double.parseDouble(locationM.getLongitude());
            address = AppUtils.reverseGeocodeLocation(MyLocation.this, latitude, longitude);
            return address.getAddress();
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread. The geocoded address, when one was found,
            // replaces the station's stored address before the adapter reads it. A newer list,
            // arrived meanwhile, has removed the marker, and its index points into the old list.
            if (tappedList != stationList) {
                return;
            }
            // The snippet index is valid here because the list is still the one the marker was
            // built from.
            Station details = stationList.getStations().get(Integer.parseInt(marker.getSnippet()));
            if (!TextUtils.isEmpty(result)) details.setAddress(result);
            infoWindowAdapter = new StationInfoAdapter(details);
            // For example, 59 dp becomes 118 px at density 2.0 (118 + 0.5 truncated). The offset
            // is set before the window is shown, so the first touch is already shifted correctly.
            mapWrapper.setMapAndOffset(googleMap, dpToPx(MyLocation.this, 59));
            googleMap.setInfoWindowAdapter(infoWindowAdapter);
            // showInfoWindow makes the map call getInfoWindow on the adapter set just before it.
            marker.showInfoWindow();
        }
    }
    
    /**
     * Rebuilds the station markers from stationList. Only status "1" with at least one station
     * draws anything; otherwise the map keeps no station markers.
     */
    private void addStationMarkers() {
        // The markers of an earlier list go first, as their indexes point into that list.
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        stationMarkers.clear();
        if (stationList.getStatus().equals("1") && stationList.getStations().size() > 0) {
            for (int i = 0; i < stationList.getStations().size(); i++) {
                Station details = stationList.getStations().get(i);
                LatLng latLng = new LatLng(
                        Double.parseDouble(details.getLat()), Double.parseDouble(details.getLng()));
                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.title(details.getName());
                Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.station)).getBitmap();
                // The icon is scaled to a fixed 115x115 pixels, whatever the screen density, and
                // the false flag means no filtering.
                Bitmap smallMarker = Bitmap.createScaledBitmap(icon, 115, 115, false);
                options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(smallMarker));
                options.getPosition();
                // The snippet holds the station's list index, so the third station gets "2", which
                // onMarkerClick parses back.
                options.snippet(String.valueOf(i));
                stationMarkers.add(googleMap.addMarker(options));
            }
        }
    }
    
    /**
     * INVISIBLE keeps the new-order button's space in the layout, while GONE removes the other two
     * buttons from it.
     */
    @SuppressLint("SetTextI18n")
    private void applyLayoutMode() {
        historyButton.setVisibility(View.GONE);
        newOrderButton.setVisibility(View.INVISIBLE);
        reorderButton.setText("Next");
        customerCareButton.setVisibility(View.GONE);
    }
    
    /**
     * Forces a font scale of 1 so the system font-size setting does not enlarge text. Setting
     * scaledDensity equal to density means that at density 2.0, 14 sp is always 28 px.
     */
    public void resetFontScale(Configuration configuration) {
        try {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only apiCode 112 is handled. A missing key, an empty list or a failed cast throws before
     * stationList is assigned, and the catch keeps the old list and markers.
     */
    @Override
    public void onResponse(Map<String, List<Object>> responseData, int apiCode) {
        if (apiCode == 112) {
            try {
                stationList = (StationListResponse) responseData.get("stationList").get(0);
                addStationMarkers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onCameraChange(CameraPosition position) {
        LocationM locationM = new LocationM();
        locationM.setLatitude("" + position.target.latitude);
        locationM.setLongitude("" + position.target.longitude);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mpharm_delivery_ibtn_customercare:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:18005550100"));
                startActivity(callIntent);
                break;
                
            case R.id.mpharm_delivery_ibtn_mapchange:
                // The tag is read back as an Integer; it holds 1 or 2 from initViews or from this
                // switch.
                if ((int) mapChangeButton.getTag() == 1) {
                    mapChangeButton.setTag(2);
                    if (googleMap != null) {
                        // The map type is left unchanged while the map is not ready.
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                } else if ((int) mapChangeButton.getTag() == 2) {
                    mapChangeButton.setTag(1);
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
                break;
                
            case R.id.myLocationButton:
                // Same steps as when the map becomes ready: the queued camera move, a fresh
                // location and a new station request around it.
                handler.sendEmptyMessage(0);
                updateLocation();
                LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                apiClient.fetchPoliceStationDetails(latLng);
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs before setContentView, so the layout is inflated at the fixed scale.
            resetFontScale(getResources().getConfiguration());
            setContentView(R.layout.activity_mylocation);
            initViews();
            // Reads a first location before the map exists; the map itself is set up in onResume.
            updateLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onError(Status status) {
        // Autocomplete errors are only logged.
        Log.i(tag, "An error occurred: " + status);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onPlaceSelected(Place place) {
        // A place picked before the map is ready is ignored, as every step below draws on the map.
        if (googleMap == null) {
            return;
        }
        // clear removes every marker, including the station markers, and any open info window.
        googleMap.clear();
        if (place.getLatLng() != null && place.getAddress() != null) {
            LatLng latLng = place.getLatLng();
            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.title(place.getAddress());
            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.selected_loc)).getBitmap();
            Bitmap smallMarker = Bitmap.createScaledBitmap(icon, 115, 115, false);
            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(smallMarker));
            // The place marker has no snippet, so tapping it shows the default window with the
            // address as its title.
            options.getPosition();
            googleMap.addMarker(options);
            // The stations around the chosen place arrive through onResponse, which draws them
            // again.
            apiClient.fetchPoliceStationDetails(latLng);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // apiClient is set before setupMap, because the map-ready callback and onClick both
            // call it.
            apiClient = SosApiClient.getInstance(this);
            setupMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
