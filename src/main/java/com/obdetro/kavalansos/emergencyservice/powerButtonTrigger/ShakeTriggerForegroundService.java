/*
 * Keeps a started foreground service alive that listens for shakes and, while it runs, counts
 * power-button presses through a screen on/off receiver it registers itself. onCreate registers
 * the receiver, creates the notification channel and posts the persistent notification.
 * onStartCommand then either turns the stored shake setting off and stops the service, when the
 * start intent carries the notification extra, or builds a fresh shake detector. Shake callbacks
 * come back through onTriggered. onDestroy stops the detector and unregisters the receiver.
 */
package com.obdetro.kavalansos.emergencyservice.powerButtonTrigger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.emergencyservice.shake.ShakeEmergencyTrigger;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;

import core.DataStore;

public class ShakeTriggerForegroundService extends Service implements ShakeEmergencyTrigger.ShakeListener {
    private ShakeEmergencyTrigger shakeDetector;
    /**
     * Full class name, including the package, used as the log tag.
     */
    private String logTag = getClass().getName();
    /**
     * The same id must be used for the channel and the notification builder, or the notification
     * has no channel on API 26 and later.
     */
    private String channelId = "Shake Notification";
    /**
     * The press count and the last press time live in this one receiver instance, so a count only
     * carries over between broadcasts while the service keeps it registered.
     */
    PowerButtonTriggerReceiver screenReceiver;

    /**
     * Channels exist only from API 26; on older versions the builder's channel id is ignored and
     * nothing is created here.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Screen on and off broadcasts reach only receivers registered at runtime, so the
            // power-button trigger works only while this service is alive.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new PowerButtonTriggerReceiver();
            registerReceiver(screenReceiver, filter);
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, HomeFragmentTab.class);
            // Tapping the notification opens the home screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setContentTitle("Emergency Shake Listener");
            builder.setContentText("You can shake your phone to trigger emergency");
            builder.setSmallIcon(R.drawable.ic_emergency_off);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // On API 26 and later a service started with startForegroundService must call
            // startForeground soon after. An exception anywhere above skips this call and is only
            // printed.
            startForeground(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Service", "onDestroy: ");
        // shakeDetector is assigned only in onStartCommand, and not by a start from the
        // notification.
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Service", "onStartCommand: ");
        // A sticky restart can deliver a null intent, so the null check treats that case as a
        // normal start.
        boolean startedFromNotification = intent != null && intent.getBooleanExtra("com.obdetro.kavalansos.emergencyservice.powerButtonTrigger.started_from_notification", false);
        if (startedFromNotification) {
            // Writes the shake setting off before stopping, so onTriggered stays silent if a
            // detector is started again later.
            DataStore.saveShakeOnOff(false);
            stopSelf();
            Log.i(logTag, "onStartCommand Service stopped");
            // Not sticky, so the system does not recreate the service after this deliberate stop.
            return START_NOT_STICKY;
        }
        startShakeDetector();
        // Sticky: if the process is killed, the system recreates the service and calls this again
        // with a null intent, which rebuilds the detector.
        return START_STICKY;
    }

    /**
     * Creates the shake detector and registers this service as its listener.
     */
    private void startShakeDetector() {
        try {
            // Each start command builds a new detector; the one before is stopped first, so one
            // shake fires one SOS.
            if (shakeDetector != null) {
                shakeDetector.stop();
            }
            shakeDetector = new ShakeEmergencyTrigger(this);
            shakeDetector.setListener(this);
            shakeDetector.start(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(logTag, ex.toString());
        }
    }

    /**
     * Shake Event Listener Method
     * The service also runs for the power button alone, so a shake raises the SOS only while the
     * shake trigger is on.
     */
    @Override
    public void onTriggered() {
        Log.d(logTag, "onShake: ");
        if (DataStore.getInstance(this).getShakeOnOff()) {
            shakeDetector.triggerEmergency();
        }
    }
}
