/*
 * Robolectric tests for the home screen's controls: the SOS button, the menu drawer, the
 * notification bell and its badge, the "more" popup, and the confirmation on back. Each test
 * builds HomeFragmentTab from App.start(null) as an activated user and clears the activities it
 * opened on creation, so tap can return only what a click started. The popup's list is found by
 * walking the window manager's root views, since it lives in its own window. Stored values such as
 * the badge count and the primary contact are written to DataStore before the screen is built, or
 * before a refreshScreen broadcast.
 */
package com.obdetro.kavalansos.hometabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.notifications.Notifications;
import com.obdetro.kavalansos.signup.newemergencycontact.EmergencyContacts;
import com.obdetro.kavalansos.userpreferences.setting.Setting;

import core.DataStore;

import model.ProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import support.App;
import support.Server;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTabTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final DataStore store = DataStore.getInstance(app);

    /** The home screen an activated user reaches from Splash, with nothing else started yet. */
    private HomeFragmentTab home() {
        App.activated();
        HomeFragmentTab home = Robolectric.buildActivity(HomeFragmentTab.class, App.start(null)).setup().get();
        // Removes the screen's own start-up launches, so the next started activity comes from the
        // test's click.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private Intent tap(HomeFragmentTab home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started no activity, as when offline.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void opensWithTheSosButton() {
        assertTrue(home().findViewById(R.id.emergencyHome_ib_emergencyIb).isShown());
    }

    @Test
    public void menuButtonOpensTheDrawer() {
        HomeFragmentTab home = home();
        tap(home, R.id.emergencyHome_ib_menu);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Server.await(() -> {
            // The host draws a frame: the drawer slides in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
    }

    @Test
    public void bellOpensNotifications() {
        Intent started = tap(home(), R.id.home_ib_notification);
        assertEquals(Notifications.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bellOfflineOffersRetry() {
        HomeFragmentTab home = home();
        // Takes the network away after the screen is built, so only the bell's own check sees it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertNull(tap(home, R.id.home_ib_notification));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.nointernet_btn_tryagain).isShown());
    }

    @Test
    public void badgeShowsTheStoredCountAndHidesAtZero() {
        store.saveHomeNotificationCount("4");
        HomeFragmentTab home = home();
        TextView badge = home.findViewById(R.id.viewTextNotificationCount);
        assertEquals("4", badge.getText().toString());
        assertTrue(badge.isShown());

        store.saveHomeNotificationCount("0");
        // The screen rereads the stored count on this broadcast; a count of "0" hides the badge.
        app.sendBroadcast(new Intent("refreshScreen"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(badge.isShown());
    }

    @Test
    public void eachPopupEntryOpensItsScreen() {
        ProfileData contact = new ProfileData();
        // With a primary contact saved, "more" shows the popup instead of opening the contacts
        // screen.
        contact.setEmergencyPrimaryName("Home Contact");
        contact.setEmergencyPrimaryNo("9811000215");
        store.saveEmergencyPhoneNumbers(contact);
        HomeFragmentTab home = home();

        // The first three entries open screens, compared by class name; the rest are compared by
        // intent action.
        String[] opened = {EmergencyContacts.class.getName(), Setting.class.getName(), AboutUs.class.getName(),
                Intent.ACTION_CHOOSER, Intent.ACTION_DIAL, Intent.ACTION_VIEW};
        for (int i = 0; i < opened.length; i++) {
            // The popup is opened again for each entry, since choosing one closes it.
            home.findViewById(R.id.emergencyHomee_ib_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            popupList().performItemClick(null, i, 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(opened[i], i < 3 ? started.getComponent().getClassName() : started.getAction());
            if (i == 4) {
                // Entry 4 dials a fixed number.
                assertEquals("tel:18005550100", started.getDataString());
            }
        }
    }

    /** The list of the popup window, the newest window that is showing one. */
    private static ListView popupList() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Goes from the last name back, so the first showing root that contains a list is taken.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            if (root.isShown()) {
                ListView list = find(root);
                if (list != null) {
                    return list;
                }
            }
        }
        throw new AssertionError("no popup");
    }

    /**
     * Depth-first: returns the first ListView found, checking children in order.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void moreWithNoPrimaryContactOpensTheContactsScreen() {
        Intent started = tap(home(), R.id.emergencyHomee_ib_more);
        assertEquals(EmergencyContacts.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeFragmentTab home = home();
        // The first back press only asks, so the screen must not be finishing yet.
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // Confirming with the positive button is what finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
