package com.obdetro.kavalansos.emergencyservice.powerButtonTrigger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import core.AppUtils;
import core.DataStore;

/**
 * Handles boot-completed broadcasts, and screen on and off broadcasts while the shake service has
 * it registered; only boot completed starts anything.
 */
public class PowerButtonTriggerReceiver extends BroadcastReceiver {
    @SuppressLint("StaticFieldLeak")
    private static DataStore prefs;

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
        // volume changes are checked but not acted upon
        intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION");
    }
}
