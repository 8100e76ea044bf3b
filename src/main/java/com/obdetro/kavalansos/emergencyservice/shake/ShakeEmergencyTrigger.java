package com.obdetro.kavalansos.emergencyservice.shake;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import com.obdetro.kavalansos.hometabs.HomeFragmentTab;

import core.DataStore;

/**
 * Listens to the accelerometer and calls the listener when a shake passes the sensitivity stored
 * by Settings (saveShakeEmergencyTriggerCount, in m/s^2, gravity taken off). triggerEmergency opens
 * the home screen with emergencyType 1, and the SOS button's own flow (EmergencyFragment) runs.
 */
public class ShakeEmergencyTrigger implements SensorEventListener {

    /**
     * One shake gives many readings over the threshold; later ones are ignored for this long, the
     * length of the SOS confirmation countdown.
     */
    private static final long MIN_TRIGGER_INTERVAL_MS = 6000L;

    private final Context context;
    private final DataStore prefs;
    private SensorManager sensorManager;
    private ShakeListener listener;
    private long lastTriggerTime = 0L;

    public interface ShakeListener {
        void onTriggered();
    }

    public ShakeEmergencyTrigger(Context context) {
        this.context = context;
        prefs = DataStore.getInstance(context);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * Opens the home screen as a new task; EmergencyFragment reads emergencyType 1 and presses its
     * SOS button, with its checks and the confirmation countdown.
     */
    public void triggerEmergency() {
        Log.d("ShakeEmergencyTrigger", "triggerEmergency");
        Intent intent = new Intent(context, HomeFragmentTab.class);
        intent.putExtra("emergencyType", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double shake = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (shake > prefs.getShakeEmergencyTriggerCount() && listener != null
                && (lastTriggerTime == 0L || now - lastTriggerTime >= MIN_TRIGGER_INTERVAL_MS)) {
            lastTriggerTime = now;
            listener.onTriggered();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
