package com.obdetro.kavalansos.checktracme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.AppUtils;
import core.location.LocationTracker;

/**
 * Registered by EmergencyFragment while it is resumed. On each trace broadcast of
 * TraceLiveLocationService it reconnects the shared location client if it has dropped, when the
 * location permission is held (without it the tracker would ask for it again).
 */
public class TraceLiveLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (AppUtils.hasLocationPermissions(context)) {
                LocationTracker.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
