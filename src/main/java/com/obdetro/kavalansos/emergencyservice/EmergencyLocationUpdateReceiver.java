/*
 * Handles each firing of a repeating emergency alarm. Once the emergency is old enough, it stops
 * the alarm. Otherwise it takes a location fix and posts it to the server when the fix is good
 * enough. onReceive must run first, because it stores the context, intent, API client and
 * DataStore in fields that the other methods and the inner task read. updateLocation keeps the
 * best fix across firings in DataStore as a "lat@lng" string. sendEmergencyReport turns that
 * string into a JSON payload and a URL held in fields, and PostLocationTask sends them off the
 * main thread.
 */
package com.obdetro.kavalansos.emergencyservice;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import core.AppUtils;
import core.DataStore;
import core.AppConfig;
import core.SosApiClient;
import core.location.LocationTracker;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The alarm is cancelled 30 minutes after the emergency started or when no user id is stored.
 **/

public class EmergencyLocationUpdateReceiver extends BroadcastReceiver {
    /**
     * Set by sendEmergencyReport just before PostLocationTask starts; the task resolves it through
     * AppConfig when it runs.
     */
    private String reportUrl;
    private DataStore prefs;
    /**
     * Accuracy of the last fix in metres. When the tracker returns no Location object, it keeps
     * the value from an earlier reading, and updateLocation's thresholds then apply to that older
     * value.
     */
    private float lastAccuracy;
    private Context context;
    /**
     * Built by sendEmergencyReport and posted by PostLocationTask. If building throws, the field
     * keeps whatever it held before, and the task posts nothing while it is null.
     */
    private JSONStringer payload;
    private SosApiClient apiClient;
    private Intent triggerIntent;

    /**
     * AlarmManager only cancels a PendingIntent equal to the scheduled one. The intent therefore
     * targets this receiver class with the request code carried in the extra emergencyAlarmId.
     * Afterwards the stored emergency id is cleared and the shared location tracker is
     * disconnected.
     */
    private void cancelAlarm(Intent intent) {

        Bundle bundle = intent.getExtras();
        int emergencyAlarmId = bundle.getInt("emergencyAlarmId");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, EmergencyLocationUpdateReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, emergencyAlarmId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (manager != null) {
            manager.cancel(pendingIntent);
        }
        Log.d("Alarm cancelled", "");
        prefs.saveEmergencyId("");
        LocationTracker.disconnect();
    }

    private void sendEmergencyReport() {
        String emergencyLogCode = apiClient.getEmergencyLogTag();
        String userId = prefs.getUserId();

        if (userId != null && !userId.isEmpty()) {
            String sessionId = prefs.getSessionId();
            String emergencyId = prefs.getEmergencyId();
            reportUrl = prefs.getBaseUrl();
            String emergencyApiLogLatLong = prefs.getEmergencyApiLogLatLong();
            String latLong = prefs.getEmergencyApiLogLatLong();
            String latitude = latLong.split("@")[0];
            String longitude = latLong.split("@")[1];
            try {
                payload = new JSONStringer()
                        .object()
                        .key("code").value(emergencyLogCode)
                        .key("uid").value(userId)
                        .key("sid").value(sessionId)
                        .key("eid").value(emergencyId)
                        .key("lat").value(latitude)
                        .key("lng").value(longitude)
                        .key("latlng").value(emergencyApiLogLatLong)
                        .endObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("I\'m Emergency===", "I\'m Emergency " + emergencyId);
            // The post runs on a background thread, and this method returns before it completes.
            new PostLocationTask().execute();
        } else {
            cancelAlarm(triggerIntent);
        }
    }

    /**
     * Returns true when the stored fix should be reported. That happens at once for a fix accurate
     * to 20 m or better, or once the stored inaccurate count reaches 5. Until then it saves the
     * better of the current and stored fixes, passing true as the third argument for inaccurate
     * readings. A latitude or longitude of exactly 0, a tracker that is not ready, or any
     * exception gives false.
     */
    private boolean updateLocation() {
        boolean status = false;
        try {
            LocationTracker tracker = LocationTracker.getInstance(context,false);
            LocationTracker.connect();
            if (tracker.isReady()) {
                double latitude = tracker.getLatitude();
                double longitude = tracker.getLongitude();
                String lat = String.valueOf(latitude);
                String lng = String.valueOf(longitude);
                Location location = tracker.getLocation();
                if (location != null) {
                    lastAccuracy = location.getAccuracy();
                }
                float minAccuracy = prefs.getEmergencyApiLogMinAccuracy();
                int accuracyCount = prefs.getEmergencyApiLogCount();
                String minAccurateLocation = prefs.getEmergencyApiLogLatLong();
                String currentLocation = lat + "@" + lng;
                if (latitude != 0 && longitude != 0) {
                    if (lastAccuracy <= 20.0f) {
                        Log.i("EmergencyLocationUpdat1", "currentAccuracy :" + lastAccuracy);
                        prefs.saveEmergencyLogApiLatLong(currentLocation, lastAccuracy, false);
                        status = true;
                    } else if (accuracyCount == 0) {
                        prefs.saveEmergencyLogApiLatLong(currentLocation, lastAccuracy, true);
                    } else if (accuracyCount < 5) {
                        Log.i("EmergencyLocationUpdat1", "inAccuracyCount :" + accuracyCount);
                        Log.i("EmergencyLocationUpdat1", "preMinAccuracy :" + minAccuracy);
                        Log.i("EmergencyLocationUpdat1", "currentAccuracy :" + lastAccuracy);
                        // Example: with a stored minimum of 35 m and a current fix of 50 m, the
                        // stored location and 35 are saved again; a current fix of 30 m would
                        // replace them.
                        if (lastAccuracy < minAccuracy) {
                            prefs.saveEmergencyLogApiLatLong(currentLocation, lastAccuracy, true);
                        } else {
                            prefs.saveEmergencyLogApiLatLong(minAccurateLocation, minAccuracy, true);
                        }
                    } else {
                        // Five or more inaccurate readings: the best fix stored so far is reported
                        // instead of waiting any longer for 20 m.
                        status = true;
                        Log.i("EmergencyLocationUpdate", "inAccuracyCount :" + accuracyCount);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("EmergencyLocationUpdate", "getCurrentLocation" + e.getMessage());
            e.printStackTrace();
        }
        return status;
    }

    //Called when the emergency alarm broadcast is received.
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        triggerIntent = intent;
        apiClient = SosApiClient.getInstanceWithRefresh(context, false);
        prefs = DataStore.getInstance(context);
        String emergencyTime = prefs.getLastEmergencyTime();
        String currentTime = AppUtils.getCurrentDateTimeWithMillis();
        try {
            // Minutes from the stored emergency start time to now. Any exception while computing
            // it lands in the catch and skips this firing entirely.
            long minutesDiff = AppUtils.getDateTimeDifferenceMinutes(emergencyTime, currentTime);
            Log.d("Emergencytime diff=", "Emergency Log" + minutesDiff);
            if (minutesDiff >= 30) {
                Log.d("Emergencytimediff=", "Emergency Log" + minutesDiff);
                cancelAlarm(intent);
                return;

            }
            if( updateLocation())
                sendEmergencyReport();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Non-static inner class, so it reads payload, reportUrl and prefs from the receiver that
     * started it.
     */
    @SuppressLint("StaticFieldLeak")
    protected class PostLocationTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream;
            String result = null;
            try {
                URL url = new URL(AppConfig.resolveUrl(reportUrl));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(60 * 1000);
                urlConnection.setReadTimeout(60 * 1000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                if (payload != null) {
                    Log.d("EmergencyLocationUpdate", "post : " + payload);
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("post", AppUtils.urlEncode(payload.toString()));

                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.writeBytes(contentValue.toString());
                    wr.close();

                    urlConnection.connect();
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                        result = AppUtils.readStream(inputStream);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.d("EmergencyLocationUpdate", "Response : " + result);
                JSONObject jsonResponse = new JSONObject(result);
                String status = jsonResponse.getString("status");
                int locationStatus = Integer.valueOf(status);
                if (locationStatus == 1)
                    prefs.saveEmergencyLogApiLatLong("", 0, false);


            } catch (Exception e) {
                Log.e("EmergencyLogAsyncTask", " onPostExecute" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
