/*
 * Exercises the notification list and push handling against a server that keeps an inbox per
 * mobile number. signUp() saves a fresh number in DataStore, and openList() opens the list and
 * waits for its two rows. The tests then tap rows, confirm dialogs and read back what the server
 * recorded under that number. Other tests open the zoom screen from an image row and pinch it, or
 * feed a push message to the messaging service to check the home badge and the posted
 * notification's route back to the list. Picasso's content provider is set up before each test,
 * since Picasso takes its context from it.
 */
package com.obdetro.kavalansos.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import core.DataStore;
import model.NotificationItem;
import model.ProfileData;
import support.App;
import support.Server;

/** The notification list against the stand-in server's inbox of the user's number, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The application context that DataStore, the package manager and the notification manager are
     * reached through.
     */
    private Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startProviders() {
        // The platform creates the manifest's providers at start; Robolectric does so on request.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obdetro.kavalansos.com.squareup.picasso");
    }

    /** Stores a new account number the way Register does, so the test has its own inbox on the server. */
    private String signUp() {
        // nanoTime modulo 10^8 leaves at most eight digits after 91: for example 123456789012
        // gives 56789012 and the number 9156789012. This makes a new number, and so a new inbox,
        // on each call; shorter remainders are not padded.
        String mobileNo = "91" + (System.nanoTime() % 100000000L);
        ProfileData profile = new ProfileData();
        profile.setMobileNumber(mobileNo);
        DataStore.getInstance(app).saveCreateAccount(profile);
        return mobileNo;
    }

    private RecyclerView openList() {
        // emergencyType 0 is passed in, and the delete test expects it back as modtype 0.
        Notifications screen = Robolectric.buildActivity(Notifications.class,
                new Intent(app, Notifications.class).putExtra("emergencyType", 0)).setup().get();
        RecyclerView list = screen.findViewById(R.id.viewRecyclerView);
        // Waits for the adapter and both rows, the two notifications the server holds for a new
        // number.
        Server.await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return list;
    }

    private void confirm() {
        // The most recent dialog is the delete confirmation, and its positive button goes ahead.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void opensTheListOfTheUsersNotificationsAndMarksThemRead() throws Exception {
        String mobileNo = signUp();
        RecyclerView list = openList();

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.viewTextTitle)).getText().toString());
        // The second row shows the server's time string as it stands.
        assertEquals("2024-01-02 09:30:00",
                ((TextView) list.getChildAt(1).findViewById(R.id.viewNotificationTime)).getText().toString());
        // Marking the notifications read is its own request and may land after the rows are shown,
        // so it is awaited.
        Server.await(() -> Server.latest("notifications", "code", "READNOTIFICATION", "mobno", mobileNo) != null);
        // changed counts the notifications the server marked read, both of them.
        assertEquals(2, Server.latest("notifications", "code", "READNOTIFICATION", "mobno", mobileNo).getInt("changed"));
    }

    @Test
    public void deletesOneNotificationAfterConfirmation() throws Exception {
        String mobileNo = signUp();
        RecyclerView list = openList();

        list.getChildAt(0).findViewById(R.id.viewImageButtonDelete).performClick();
        confirm();
        Server.await(() -> list.getChildCount() == 1);

        JSONObject delete = Server.latest("notifications", "code", "DELETENOTIFICATION", "mobno", mobileNo);
        // The first row held notification 1, and after its deletion the remaining row is the
        // second notice.
        assertEquals("1", delete.getString("nid"));
        assertEquals("0", delete.getString("modtype"));
        assertEquals("Safety notice", ((TextView) list.getChildAt(0).findViewById(R.id.viewTextTitle)).getText().toString());
    }

    @Test
    public void aRowReboundToANotificationWithoutATypeDeletesThatOne() throws Exception {
        String mobileNo = signUp();
        RecyclerView list = openList();
        // An item with an empty type is bound into the first row's holder by a new adapter over a
        // one-item list, so that row now belongs to notification 2.
        NotificationItem untyped = new NotificationItem();
        untyped.setNotificationId("2");
        untyped.setType("");
        // The first row recycled for a notification that came without a type.
        new NotificationAdapter(list.getContext(), Collections.<Object>singletonList(untyped), 0)
                .onBindViewHolder((NotificationAdapter.NotificationViewHolder) list.getChildViewHolder(list.getChildAt(0)), 0);

        // Deleting through that row must send the id it was last bound to, 2, not the id it was
        // first shown with.
        list.getChildAt(0).findViewById(R.id.viewImageButtonDelete).performClick();
        confirm();
        Server.await(() -> list.getChildCount() == 1);

        assertEquals("2", Server.latest("notifications", "code", "DELETENOTIFICATION", "mobno", mobileNo).getString("nid"));
    }

    @Test
    public void clearAllTappedEarlyStillClearsOnceTheListIsThere() throws Exception {
        String mobileNo = signUp();
        // Only create() runs, so the list has not loaded when Clear all is tapped.
        ActivityController<Notifications> controller = Robolectric.buildActivity(Notifications.class).create();
        Notifications screen = controller.get();
        TextView clearAll = screen.findViewById(R.id.viewTextClearAllNotification);
        clearAll.performClick();
        // The early tap leaves the button disabled.
        assertFalse(clearAll.isEnabled());
        controller.start().resume().visible();
        RecyclerView list = screen.findViewById(R.id.viewRecyclerView);
        Server.await(() -> list.getChildCount() == 2);

        // A second tap, now with both rows present, brings up the confirmation.
        clearAll.performClick();
        confirm();
        Server.await(() -> list.getVisibility() == View.GONE);

        // Clearing all sends DELETENOTIFICATION with an empty nid.
        assertEquals("", Server.latest("notifications", "code", "DELETENOTIFICATION", "mobno", mobileNo).getString("nid"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewTextNoNotification).getVisibility());
    }

    @Test
    public void imageNotificationOpensAZoomableImage() {
        signUp();
        RecyclerView list = openList();
        // The list's context is the activity that hosts it.
        Notifications screen = (Notifications) list.getContext();

        // The second row carries an image, and its click starts the zoom screen with the intent
        // read from the shadow.
        list.getChildAt(1).performClick();
        Intent zoom = shadowOf(screen).getNextStartedActivity();
        ZoomImage image = Robolectric.buildActivity(ZoomImage.class, zoom).setup().get();
        RecyclerView rows = image.findViewById(R.id.recyclerview);
        // Picasso hands decoded images over in batches after a delay of the (paused) clock.
        Server.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((TouchImageView) rows.getChildAt(0).findViewById(R.id.viewZoomimage)).getDrawable() != null;
        });
        TouchImageView view = rows.getChildAt(0).findViewById(R.id.viewZoomimage);
        // Another 100 ms of clock runs before the starting scale is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float before = scale(view);

        // Spreads the fingers from 50 to 150 pixels off centre, a threefold span, and at least 1.5
        // times the scale must show.
        pinch(view, 50, 150);

        assertTrue(zoom.getStringExtra("imageName").endsWith("/img/notice.png"));
        assertEquals("See the attached notice.",
                ((TextView) rows.getChildAt(0).findViewById(R.id.viewText)).getText().toString());
        assertTrue(scale(view) > before * 1.5f);
    }

    @Test
    public void pushMessageRaisesTheBadgeAndItsNotificationOpensTheList() {
        App.activated();
        DataStore store = DataStore.getInstance(app);
        // Notifications are on and a count of 2 is stored before the home screen opens.
        store.saveNotificationOnOff(true);
        store.saveHomeNotificationCount("2");
        HomeFragmentTab home = Robolectric.buildActivity(HomeFragmentTab.class).setup().get();

        // Firebase hands a message to the app's service for this action.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // The service is built for that event and called directly with a message whose data
        // carries ncount, title and body.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@gcm.googleapis.com")
                        .addData("ncount", "7").addData("title", "Alert").addData("body", "Road closed").build());
        // Lets work that the service posted to the main thread run before the badge is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the record of started activities, so the loop below finds only what the tapped
        // notification leads to.
        shadowOf(home).clearNextStartedActivities();

        TextView badge = home.findViewById(R.id.viewTextNotificationCount);
        // The badge reads 3, one more than the stored 2, not the message's ncount of 7.
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Alert", posted.extras.getString(Notification.EXTRA_TITLE));
        // The intent saved in the content PendingIntent is what a tap would send, and
        // App.start(tap) must lead to the home screen.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        Intent toHome = App.start(tap);
        assertEquals(HomeFragmentTab.class.getName(), toHome.getComponent().getClassName());
        HomeFragmentTab pushedHome = Robolectric.buildActivity(HomeFragmentTab.class, toHome).setup().get();
        Intent started = shadowOf(pushedHome).getNextStartedActivity();
        // Reads started activities until the list screen turns up; once the record is empty, a
        // null makes getComponent throw, so the test passes only if Notifications was started.
        while (!new ComponentName(app, Notifications.class).equals(started.getComponent())) {
            started = shadowOf(pushedHome).getNextStartedActivity();
        }
    }

    private static float scale(TouchImageView view) {
        // getValues fills the 3x3 matrix row by row, and MSCALE_X is its horizontal scale.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers moving apart from {@code from} to {@code to} pixels off the centre. */
    private static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // c is the centre, 200 pixels on both axes, and both fingers stay on the horizontal line
        // through it.
        float c = 200;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // The first finger goes down alone at c - from.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c - from, c, 0));
        // The second pointer goes down with its index 1 shifted into the action's pointer-index
        // bits.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, c, from));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart widen the offset in equal steps: with from 50 and to 150 it
            // goes 60, 70 and so on up to 150.
            view.dispatchTouchEvent(event(t + i * 20, MotionEvent.ACTION_MOVE, props, c, from + (to - from) * i / 10));
        }
        // The second finger lifts at 240 ms; no closing ACTION_UP follows.
        view.dispatchTouchEvent(event(t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, c, to));
    }

    private static MotionEvent event(long time, int action, MotionEvent.PointerProperties[] props, float c, float d) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        // Pointer 0 sits left of centre and pointer 1 right of it, each d away.
        a.x = c - d;
        a.y = c;
        b.x = c + d;
        b.y = c;
        return MotionEvent.obtain(time - 240, time, action, 2, props, new MotionEvent.PointerCoords[]{a, b},
                0, 0, 1, 1, 0, 0, 0, 0);
    }
}
