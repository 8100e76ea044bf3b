package core;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: applies the stored language at start and hands out the analytics
 * trackers the screens report their views to.
 */
public class AnalyticsApplication extends Application {

    private static final String PROPERTY_ID = "UA-00000000-1";

    public enum TrackerType {
        APP_TRACKER
    }

    private final HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        LocaleHelper.setLanguage(this, LocaleHelper.getLanguage(this));
    }

    public synchronized Tracker getTracker(TrackerType trackerType) {
        if (!trackers.containsKey(trackerType)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            trackers.put(trackerType, analytics.newTracker(PROPERTY_ID));
        }
        return trackers.get(trackerType);
    }
}
