package com.obdetro.kavalansos.checktracme;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Live location trace while the home screen is bound to it (EmergencyFragment, onStart to onStop):
 * every 15 s it sends the checktracme broadcast, on which TraceLiveLocationReceiver keeps the
 * shared LocationTracker connected, so an SOS finds a fresh fix. stopTracking ends it once the
 * SOS has been answered; EmergencyLocationUpdateReceiver reports the location from then on.
 */
public class TraceLiveLocationService extends Service {

    private static final String ACTION_TRACE = "com.obdetro.kavalansos.checktracme.broadcast";
    private static final long TRACE_INTERVAL_MS = 15000L;

    private final IBinder binder = new LocalBinder();
    private final Handler traceHandler = new Handler(Looper.getMainLooper());
    private final Runnable traceTask = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(ACTION_TRACE).setPackage(getPackageName()));
            traceHandler.postDelayed(this, TRACE_INTERVAL_MS);
        }
    };

    public class LocalBinder extends Binder {
        public TraceLiveLocationService getService() {
            return TraceLiveLocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        traceHandler.removeCallbacks(traceTask);
        traceHandler.post(traceTask);
        return binder;
    }

    public void stopTracking() {
        traceHandler.removeCallbacks(traceTask);
    }

    @Override
    public void onDestroy() {
        stopTracking();
        super.onDestroy();
    }
}
