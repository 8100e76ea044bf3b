/*
 * Receives Firebase Cloud Messaging messages and acts only on data payloads that carry an "ncount"
 * key. For those it adds one to the home notification count kept in DataStore and sends a
 * "refreshScreen" broadcast. If the user's notification setting is on, it also posts a system
 * notification built from the payload's "title" and "body", and tapping it opens Splash with
 * IS_PUSH_NOTIFICATION_FLOW set. A failure in the count update is caught on its own, so it does
 * not stop the broadcast or the notification.
 */
package com.obdetro.kavalansos.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.splash.Splash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core.DataStore;
import core.SosApiClient;

@SuppressWarnings("deprecation")
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private SosApiClient apiClient;
    private DataStore prefs;
    private Object messageId;
    private int notificationCount;


    /**
     * Posts one notification that opens Splash when tapped. The PendingIntent request code and the
     * notification id both come from the clock, so each message gets its own entry instead of
     * replacing the last one. Any exception is printed and nothing is shown.
     */
    private void sendNotification(String notificationTitle, String notificationMsg) {

        try {


            Intent intent = new Intent(this, Splash.class);
            intent.putExtra("IS_PUSH_NOTIFICATION_FLOW", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

            // Every call uses this one channel id. Creating a channel whose id already exists adds
            // no second channel and only updates its name and description, so the light and
            // vibration settings below take hold only the first time.
            String channelId = "my_channel_id_01";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // notification channels are needed from Android O on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(channelId, "Kavalan SOS", importance);
                mChannel.setDescription(notificationTitle);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setSmallIcon(R.drawable.applogo);
            notificationBuilder.setTicker("Kavalan SOS");
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setContentTitle(notificationTitle);
            notificationBuilder.setContentText(notificationMsg);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentInfo("Kavalan");
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an implicit "refreshScreen" broadcast to any receiver registered for that action. It
     * is static and package-private so other code in this package can trigger the same refresh.
     */
    static void sendRefreshBroadcast(Context context) {
        Intent broadcastIntent = new Intent("refreshScreen");
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

            Log.d("FCM Service", "From: " + remoteMessage.getFrom());
            if (remoteMessage.getData().size() > 0) {
                Log.d("FCM Service", "Message data payload: " + remoteMessage.getData());
            }
            if (remoteMessage.getNotification() != null) {
                Log.d("FCM Service", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
            // This local hides the field of the same name. The log just below prints the field,
            // which nothing in this class sets, so it shows 0.
            String notificationCount;
            messageId = remoteMessage.getData().get("id");
            Log.d("FCM Service", "onMessageReceived: " + messageId);
            Log.d("FCM Service", "onMessageReceived: " + this.notificationCount);

            // The client is only checked for null. Both it and prefs must be non-null before the
            // count is changed or the refresh broadcast is sent.
            apiClient = SosApiClient.getInstanceWithRefresh(this, false);
            prefs = DataStore.getInstance(this);

            // A message without "ncount" in its data is only logged: no count change, no broadcast
            // and no notification.
            if (remoteMessage.getData().containsKey("ncount")) {
                try {

                    notificationCount = remoteMessage.getData().get("ncount");

                    String notificationTitle = remoteMessage.getData().get("title");
                    String notificationMsg = remoteMessage.getData().get("body");

                    Log.d("FCM Service", "NotificationCount=" + notificationCount);
                    Log.d("FCM Service", "notificationTitle=" + notificationTitle);
                    Log.d("FCM Service", "notificationMsg=" + notificationMsg);

                    if (apiClient != null && prefs != null) {


                        try {
                            String storedCount = prefs.getHomeNotificationCount();
                            // The count is stored as text. "NULL" or an empty string restarts it
                            // at "1"; any other value is parsed and incremented, so "4" becomes
                            // "5". A non-numeric value makes Integer.valueOf throw, which is
                            // caught here, leaving the stored count as it was.
                            if (!storedCount.equals("NULL") && storedCount.length() != 0) {
                                int sum = Integer.valueOf(storedCount) + 1;
                                prefs.saveHomeNotificationCount(String.valueOf(sum));
                            } else {
                                prefs.saveHomeNotificationCount("1");

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This runs even when the count update above failed, because that failure
                        // is caught first, so listeners may refresh with the old count.
                        sendRefreshBroadcast(getApplicationContext());
                        Log.d("FCM Service", "updateActivityNotificationCount() is triggered");
                    }

                    // Showing the notification depends only on the user setting, not on the client
                    // check above. A missing title or body reaches the builder as null.
                    if (prefs != null && prefs.getNotificationOnOff()) {
                        sendNotification(notificationTitle, notificationMsg);
                        Log.d("FCM Service", "sendNotification() is triggered");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
