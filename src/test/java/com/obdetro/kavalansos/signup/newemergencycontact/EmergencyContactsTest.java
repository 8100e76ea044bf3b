/*
 * Checks the emergency contacts screen against the test server and DataStore for a user set up
 * before each test. A save with a primary number must post both numbers to the server and show
 * them again when the screen is reopened. A save without the primary number must post and store
 * nothing. After a save, the home screen must not send the user back here, and an SOS must text
 * the second number.
 */
package com.obdetro.kavalansos.signup.newemergencycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.emergencyservice.VideoCaptureService;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import core.DataStore;
import support.App;
import support.Server;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DataStore store = DataStore.getInstance(app);
    // Numbers of this run, so entries of earlier runs on the same server don't count.
    private final String primary = "98" + (System.nanoTime() % 100000000L), secondary = "97" + primary.substring(2);

    @Before
    public void signedUp() {
        App.activated();
    }

    /**
     * Each call builds a new screen with backButtonVisible set to false.
     */
    private EmergencyContacts open() {
        return Robolectric.buildActivity(EmergencyContacts.class,
                new Intent(app, EmergencyContacts.class).putExtra("backButtonVisible", false)).setup().get();
    }

    private static String text(EmergencyContacts screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Fills the first two contacts (the primary number only when given) and taps Save. */
    private EmergencyContacts save(String primaryNo) {
        EmergencyContacts screen = open();
        ((EditText) screen.findViewById(R.id.emergency_et_name1)).setText("Asha");
        ((EditText) screen.findViewById(R.id.emergency_et_number1)).setText(primaryNo);
        ((EditText) screen.findViewById(R.id.emergency_et_relation1)).setText("Sister");
        ((EditText) screen.findViewById(R.id.emergency_et_name2)).setText("Ravi");
        ((EditText) screen.findViewById(R.id.emergency_et_number2)).setText(secondary);
        // The click runs validation and, if the fields pass, the save.
        screen.findViewById(R.id.emergency_btn_save).performClick();
        return screen;
    }

    @Test
    public void savesTheContactsOnTheServerAndShowsThemAgainOnEdit() throws Exception {
        EmergencyContacts screen = save(primary);
        Server.await(screen::isFinishing);

        // The record is looked up by this run's secondary number, so records from earlier runs on
        // the same server are not matched.
        JSONObject received = Server.latest("contacts", "contact2", secondary);
        assertEquals(primary, received.getString("contact1"));
        assertEquals("Sister", received.getString("contact1_relation"));
        assertEquals(DataStore.getUniqueId(app), received.getString("imei"));
        // A fresh screen must read back the saved names and numbers.
        EmergencyContacts edit = open();
        assertEquals("Asha", text(edit, R.id.emergency_et_name1));
        assertEquals(primary, text(edit, R.id.emergency_et_number1));
        assertEquals(secondary, text(edit, R.id.emergency_et_number2));
    }

    @Test
    public void refusesToSaveWithoutThePrimaryNumber() throws Exception {
        EmergencyContacts screen = save("");
        // The sleep gives any background save time to run, and idling runs main-thread posts.
        // Without both, the absence checks below could pass just because the save had not happened
        // yet.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.isFinishing());
        assertNotNull(((EditText) screen.findViewById(R.id.emergency_et_number1)).getError());
        assertNull(Server.latest("contacts", "contact2", secondary));
        // Nothing was stored either: the primary number in DataStore stays empty.
        assertEquals("", store.getEmergencyPrimaryNo());
    }

    @Test
    public void onceSavedTheHomeScreenKeepsTheUserAndAnSosTextsThem() {
        EmergencyContacts screen = save(primary);
        Server.await(screen::isFinishing);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS);

        HomeFragmentTab home = App.homeWithFix();
        // Drains every activity the home screen started and requires that none is
        // EmergencyContacts, so saved contacts keep the user on home.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app, EmergencyContacts.class), started.getComponent());
        }
        home.findViewById(R.id.emergencyHomee_ib_more).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // Starts the SOS. Its countdown has to run out before the SMS is sent.
        home.findViewById(R.id.emergencyHome_ib_emergencyIb).performClick();
        // The countdown runs 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // The last text message must go to the secondary number.
        assertEquals(secondary, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // Ends the SOS as the video service does, so its status polling stops before the next test.
        Intent[] video = new Intent[1];
        // Each evaluation pops one started service, so services started before VideoCaptureService
        // are consumed until it appears.
        Server.await(() -> (video[0] = shadowOf(app).getNextStartedService()) != null
                && video[0].getComponent().getClassName().equals(VideoCaptureService.class.getName()));
        // Creating the service and delivering a start command with startId 1, followed by 15
        // seconds of main-looper time, must bring the stored emergency back-video value to 0.
        Robolectric.buildService(VideoCaptureService.class, video[0]).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Server.await(() -> store.getEmergencyBackVideo() == 0);
    }
}
