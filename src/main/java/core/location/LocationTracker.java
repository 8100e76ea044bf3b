package core.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import core.AppUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Singleton around the Play services location client. It checks location settings, requests
 * updates once they are satisfied, and keeps the latest fix, its accuracy and the geomagnetic
 * field there.
 */
public class LocationTracker
		implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener,
		ResultCallback<LocationSettingsResult> {

	/**
	 * Set once a connection-failure resolution has started or has been found impossible. Later
	 * failures then return early.
	 */
	private boolean resolutionInProgress = false;


	/**
	 * Google API client.
	 */
	private static GoogleApiClient googleApiClient;

	@SuppressLint("StaticFieldLeak")
	private static LocationTracker instance;

	private LocationSettingsRequest settingsRequest;
	private LocationRequest locationRequest;

	@SuppressLint("StaticFieldLeak")
	private static Context appContext;
	/**
	 * Boxed value that onResult unboxes, so getInstance must have set it before a settings result
	 * arrives.
	 */
	private static Boolean shouldResolve = null;

	private String accuracyText;
	protected double latitude;
	protected double longitude;

	private Location bestLocation;

	private Location currentLocation;
	private Location lastLocation;
	private static LocationReadyListener readyListener;

	public static boolean dialogShown;
	private static boolean permissionGranted;
	private GeomagneticField geomagneticField;

	/**
	 * Cleared after the ready listener fires, so the listener is notified only for the first
	 * usable fix.
	 */
	private boolean needsLocationFix = true;
	/**
	 * To connect with Google play Service that provide location update
	 * 
	 * @param context
	 *            current apps context
	 */
	private synchronized void buildApiClient(Context context) {
		Log.d("basic-location-sample", "buildGoogleApiClient");
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
		builder.addConnectionCallbacks(this);
		builder.addOnConnectionFailedListener(this);
		builder.addApi(LocationServices.API);
		googleApiClient = builder.build();
		// The client is connected and the settings check started only when permission is held.
		// Without it, an AppCompatActivity context gets a toast and a permission request, and any
		// other context gets neither.
		if (AppUtils.hasLocationPermissions(context)) {
			Log.d("MarshmallowCrash", "buildGoogleApiClient context instanceof AppCompatActivity");
			permissionGranted = true;
			googleApiClient.connect();
			// Keep this order: the settings request wraps locationRequest, and the check sends
			// settingsRequest.
			instance.createLocationRequest();
			instance.buildLocationSettingsRequest();
			instance.checkLocationSettings();
		} else if (context instanceof AppCompatActivity) {
			Log.d("MarshmallowCrash", "buildGoogleApiClient request permissions");
			Toast.makeText(context, "Please enable the requested permission for the app to function properly", Toast.LENGTH_SHORT).show();
			AppUtils.requestLocationPermissions(context);
		}
	}

	/**
	 * Uses a {@link LocationSettingsRequest.Builder} to build
	 * a {@link LocationSettingsRequest} that is used for checking
	 * if a device has the needed location settings.
	 */
	private void buildLocationSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);
		settingsRequest = builder.build();
	}

	/**
	 * Check if the device's location settings are adequate for the app's needs using the
	 * settings API, with the result delivered to {@link #onResult(LocationSettingsResult)}.
	 */
	private void checkLocationSettings() {
		LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest)
				.setResultCallback(this);
	}

	/**
	 * started connecting API Client
	 */
	public static void connect() {
		Log.d("Google gps", "connectAPIClient1");
		// Rebuilds the client from the last context passed to getInstance. Before getInstance has
		// run there is no client and nothing happens.
		if (googleApiClient != null && !googleApiClient.isConnected()) {
			Log.d("Google gps", "connectAPIClient2");
			instance.buildApiClient(appContext);
		}
	}

	/**
	 * set Location request interval and set LocationRequest interval
	 * */
	private void createLocationRequest() {
		locationRequest = new LocationRequest();
		locationRequest.setInterval(5000);
		locationRequest.setFastestInterval(2500);

		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * disconnect APiClient
	 * */
	public static void disconnect() {
		Log.d("Google gps", "disConnectAPIClient1");
		// Requires getInstance to have run, since the client is used here without a null check.
		if (googleApiClient.isConnected()) {
			Log.d("Google gps", "disConnectAPIClient2");
			googleApiClient.disconnect();
		}
	}

	/**
	 * @param currentContext
	 *            context of a Activity that currently trying to retrive the
	 *            location
	 * 
	 * 
	 */
	public static LocationTracker getInstance(Context currentContext, Boolean shouldResolve) {
		// The context, its ready listener and shouldResolve are replaced on every call, so dialogs
		// and permission requests go to the latest caller. The client is built only on the first call.
		appContext = currentContext;
		LocationTracker.shouldResolve = shouldResolve;
		readyListener = currentContext instanceof LocationReadyListener ? (LocationReadyListener) currentContext : null;

		if (instance == null) {
			Log.d("GPSAPITracker", "Object Created");
			instance = new LocationTracker();
			dialogShown = false;
			// instance must be assigned before this call, because buildApiClient calls methods
			// through it.
			instance.buildApiClient(currentContext);
		} else {
			Log.d("GPSAPITracker", "Object Existing");
		}
		return instance;
	}

/* Round value to the number of decimal places you are requisting
	@param value
	@param places
	@return if error return 0 */


	private static double round(double value, int places) {
		Log.d("basic-location-sample", "round: value==" + value);
		if (places < 0)
			throw new IllegalArgumentException();
		// A NaN or infinite value makes the BigDecimal constructor throw, and such values come
		// back as 0. new BigDecimal(double) takes the exact binary value, so 2.675 rounds to 2.67,
		// not 2.68.
		try {
			BigDecimal bd = new BigDecimal(value);
			bd = bd.setScale(places, RoundingMode.HALF_UP);
			return bd.doubleValue();
		} catch (Exception e) {
			Log.d("basic-location-sample", "round: value==" + value);
			return 0;
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i("basic-location-sample", "Connection suspended");
		googleApiClient.connect();
	}

	/**
	 * Always reports the location as ready.
	 * 
	 * @return true
	 */

	public boolean isReady() {
		return true;

	}

	@Override
	public void onConnected(Bundle arg0) {
	}

	// this method is called when we want to reinitalize the location
	public void restartLocationUpdates(Boolean forcePopUps) {
		// true suppresses the settings dialog in onResult. false lets it be shown once more.
		dialogShown = forcePopUps;
		googleApiClient.connect();
		instance.createLocationRequest();
		instance.buildLocationSettingsRequest();
		instance.checkLocationSettings();
	}

	/**
	 * @return geomagneticField
	 */
	public GeomagneticField getGeomagneticField() {
		return geomagneticField;
	}

	/**
	 * @return accuracy
	 */
	public String getAccuracy() {
		return accuracyText;
	}

	/**
	 * @return latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return location
	 */
	public Location getLocation() {
		return currentLocation;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("basic-location-sample", "onConnectionFailed");

		// if we are resolving an error return without doing anything
		if (resolutionInProgress) {
			return;
		}
		// We will do resolution if connection failed is recoverable
		if (result.hasResolution()) {
			try {
				resolutionInProgress = true;
				// We are going to start an activity that will return
				// this result when it ends
				// this includes Location manger prompt to user
				// if isnt enabled
				result.startResolutionForResult((Activity) appContext, 1001);
			} catch (IntentSender.SendIntentException e) {
				googleApiClient.connect();
			}
		} else {
			// Failures that cannot be resolved also set the flag, so later failures are ignored.
			resolutionInProgress = true;

		}
	}

	/**
	 * @return longitude
	 */

	public double getLongitude() {
		return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		currentLocation = location;
		// Store the values of lat and lan
		latitude = currentLocation.getLatitude();
		longitude = currentLocation.getLongitude();
		double speed = 0;
		// calculate speed between starting and current positionn
		if (lastLocation != null) {
			// Long division, so whole seconds only: 5500 ms gives 5. Fixes under a second apart
			// give a zero span, and the resulting infinite or NaN speed rounds to 0. For example,
			// 20 m over 5000 ms gives 4.0.
			final double timeSpan = (location.getTime() - lastLocation.getTime()) / 1000;
			speed = lastLocation.distanceTo(location) / timeSpan;
			speed = round(speed, 2);
		}
		lastLocation = location;
		currentLocation.getProvider();
		// The field is computed for the current clock time, not the fix's timestamp.
		geomagneticField = new GeomagneticField(
			(float) currentLocation.getLatitude(),
			(float) currentLocation.getLongitude(),
			(float) currentLocation.getAltitude(),
			System.currentTimeMillis()
		);

		Log.d("basic-location-sample", "mCurrentLocation.getProvider(): " + currentLocation.getProvider());

		try {
			accuracyText = String.valueOf(currentLocation.getAccuracy());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A coordinate of exactly 0 counts as no fix, and bestLocation keeps the previous usable
		// location.
		if (latitude != 0 && longitude != 0) {
			bestLocation = currentLocation;
		}

		if (needsLocationFix && permissionGranted && readyListener != null && bestLocation != null && bestLocation.getLatitude() != 0 && bestLocation.getLongitude() != 0) {
			readyListener.onLocationReady();
			needsLocationFix = false;
		}

		Log.d("Google gps", "Google latitude" + latitude);
		Log.d("Google gps", "Google longitude" + longitude);
		Log.d("Google gps", "location" + currentLocation);
	}

	/**
	 * The callback invoked when the location settings check completes.
	 * Examines the {@link LocationSettingsResult} object and determines if
	 * location settings are adequate. If they are not, tries to to resolve them
	 * by invoke the resolution dialog
	 * 
	 * @param locationSettingsResult
	 *            settings
	 */
	@Override
	public void onResult(LocationSettingsResult locationSettingsResult) {
		final Status status = locationSettingsResult.getStatus();
		switch (status.getStatusCode()) {
		case LocationSettingsStatusCodes.SUCCESS:
			Log.i("basic-location-sample", "All location settings are satisfied.");
			requestLocationUpdates();
			break;

		case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
			Log.i("basic-location-sample",
					"Location settings are not satisfied. Show the user a "
							+ "dialog toupgrade location settings " + shouldResolve + " " + dialogShown);
			try {
				// Shows the dialog at most once until dialogShown is reset. Unboxing shouldResolve
				// needs a non-null value.
				if (shouldResolve && !dialogShown) {
					dialogShown = true;
					status.startResolutionForResult((Activity) appContext, 1);
				}
			} catch (IntentSender.SendIntentException e) {
				Log.i("basic-location-sample", "PendingIntent unable to execute request.");
			}
			break;

		case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
			Log.i("basic-location-sample", "Location settings are inadequate, and cannot be "
							+ "fixed here. Dialog not created.");
			break;
		}
	}

	public interface LocationReadyListener {
		void onLocationReady();
	}

	/**
	 * Clears the stored location
	 */

	public void resetLocation() {
		Log.d("traceLogAPI", "initializeLocation: clear");
		// Only the coordinates and the current fix are cleared. bestLocation, the previous fix
		// used for speed, and the one-shot ready flag remain.
		latitude = 0;
		longitude = 0;
		currentLocation = null;
	}

	public void requestLocationUpdates() {

		// Without a context or a connected client, the settings check is re-run instead. On
		// success, that check calls this method again.
		if (appContext == null || !googleApiClient.isConnected()) {
			checkLocationSettings();
		} else {
			int permissionStateFine = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION);
			int permissionStateCoarse = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION);
			// With neither permission held, return without asking.
			if (permissionStateFine != PackageManager.PERMISSION_GRANTED && permissionStateCoarse != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// only one of the two permissions is granted: ask again
			if (permissionStateFine != PackageManager.PERMISSION_GRANTED || permissionStateCoarse != PackageManager.PERMISSION_GRANTED) {
				AppUtils.requestLocationPermissions(appContext);
				return;
			}
			// Updates arrive in onLocationChanged on this instance.
			LocationServices.FusedLocationApi.requestLocationUpdates(
					googleApiClient, locationRequest, this).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					// result is not used
				}
			});
		}
	}
}
