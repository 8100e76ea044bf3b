package com.obdetro.kavalansos.emergencyservice.powerButtonTrigger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.obdetro.kavalansos.emergencyservice.shake.ShakeEmergencyTrigger;

import core.AppUtils;
import core.DataStore;

/**
 * Handles boot-completed broadcasts, which start the trigger service, and screen on and off
 * broadcasts while that service has it registered: with the power-button trigger on, each is one
 * press, and the stored number of presses raises the SOS as a shake does.
 */
public class PowerButtonTriggerReceiver extends BroadcastReceiver {
    /** A press later than this after the one before starts the count over. */
    private static final long MAX_PRESS_INTERVAL_MS = 3000L;

    @SuppressLint("StaticFieldLeak")
    private static DataStore prefs;
    private int pressCount = 0;
    private long lastPressTime = 0L;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.appendLogLine(context, "--------------------------------------------------------", "PowerTriggerTrace");

        AppUtils.appendLogLine(context, "onReceive", "PowerTriggerTrace");

        prefs = DataStore.getInstance(context);

        // Reloads before reading, so values written since the instance was created are seen.
        prefs.reload();

        prefs.getUserId();

        // The action is compared ignoring case.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            if (context != null) {
                try {
                    // From Android O on, a background start must use startForegroundService, and
                    // that service must then call startForeground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, ShakeTriggerForegroundService.class));
                    } else {
                        context.startService(new Intent(context, PowerButtonTriggerService.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if ((intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                && prefs.getPowerButtonTrigger()) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastPressTime > MAX_PRESS_INTERVAL_MS) {
                pressCount = 0;
            }
            lastPressTime = now;
            pressCount++;
            if (pressCount >= prefs.getPowerButtonTriggerCount()) {
                pressCount = 0;
                new ShakeEmergencyTrigger(context).triggerEmergency();
            }
        }
        // volume changes are checked but not acted upon
        intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION");
    }
}
