// Stand-in for the Google Analytics client (com.google.android.gms.analytics.GoogleAnalytics): keeps every hit on the device, sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final SharedPreferences store;

    private GoogleAnalytics(Context context) {
        store = context.getApplicationContext().getSharedPreferences("analytics_hits", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void reportActivityStart(Activity activity) {
        recordActivity("activityStart", activity);
    }

    public void reportActivityStop(Activity activity) {
        recordActivity("activityStop", activity);
    }

    private void recordActivity(String event, Activity activity) {
        Map<String, String> hit = new HashMap<>();
        hit.put("event", event);
        hit.put("activity", activity.getClass().getName());
        record(hit);
    }

    /**
     * Appends one hit to the list kept in SharedPreferences "analytics_hits" under "hits".
     */
    synchronized void record(Map<String, String> hit) {
        try {
            // Unlike the real client, which batches hits and dispatches them to the Analytics
            // servers, this stub rereads and rewrites the whole stored JSON list on each hit.
            JSONArray hits = new JSONArray(store.getString("hits", "[]"));
            hits.put(new JSONObject(hit));
            store.edit().putString("hits", hits.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
