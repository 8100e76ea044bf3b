/*
 * Robolectric tests that drive the home screen's SOS button from start to finish. Each test saves
 * emergency contacts in a freshly reset DataStore and opens HomeFragmentTab through
 * App.homeWithFix, whose fix the assertions expect at 13.0827, 80.2707. It then taps SOS and
 * advances the main looper's clock so delayed steps run. Results are read from three places:
 * ShadowSmsManager's last sent text, records the support Server received, and the
 * VideoCaptureService start intents Robolectric logged. The video service is started by hand with
 * the logged intent, so a test can control the file it uploads. setUp runs before each test and
 * grants permissions, a SIM country of "in" and a Wi-Fi connection, which single tests then
 * override.
 */
package com.obdetro.kavalansos.emergencyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.emergencyservice.EmergencyLocationUpdateReceiver;
import com.obdetro.kavalansos.emergencyservice.VideoCaptureService;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;
import com.obdetro.kavalansos.signup.newemergencycontact.EmergencyContacts;

import core.DataStore;
import core.DatabaseHelper;
import core.SosApiClient;
import core.location.LocationTracker;

import model.ProfileData;
import model.SessionInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import support.App;
import support.Server;

@RunWith(RobolectricTestRunner.class)
public class SosTest {

    // The primary number is of this run, so the server's SMS to it from an earlier run doesn't count.
    private static final String PRIMARY = "96" + (System.nanoTime() % 100000000L), SECONDARY = "9820517002";

    private Application app;
    private DataStore store;
    /**
     * Set by videoStarted to the last matching start intent found and kept across later calls. A
     * test that needs a later start must clear it first, as aSecondSos does; JUnit makes a new
     * instance per test, so it starts out null in each.
     */
    private Intent videoStart;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new process: the store's database helper otherwise keeps an earlier test's files.
        ReflectionHelpers.setStaticField(DataStore.class, "instance", null);
        // After the reset, this builds a new store bound to this test's application.
        store = DataStore.getInstance(app);
        // Clears the last sent SMS, so the assertNull checks on it see only texts sent by this
        // test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        ShadowSettings.setCanDrawOverlays(true);
        // The default SIM country is India; outsideIndiaSosIsRefused switches it to "us" to reach
        // the refusal path.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        // Granted up front so that no runtime permission request interrupts the SOS flow being
        // tested.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App.activated();
        // Wi-Fi: on a slow connection the status panel stays hidden.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Contacts as the contacts screen stores them: each number given is verified. */
    private void saveContacts(String primary, String secondary) {
        ProfileData profile = new ProfileData();
        profile.setEmergencyPrimaryNo(primary);
        profile.setEmergencySecondaryNo(secondary);
        profile.setEmergencyEmployeNo("");
        // A number that is given gets priority "1" and an empty one gets "0", so
        // saveContacts("9820517051", "") enables only the primary.
        profile.setEmergencyPriority1(primary.isEmpty() ? "0" : "1");
        profile.setEmergencyPriority2(secondary.isEmpty() ? "0" : "1");
        profile.setEmergencyPriority3("0");
        store.saveEmergencyPhoneNumbers(profile);
    }

    private static void tapSos(Activity home) {
        home.findViewById(R.id.emergencyHome_ib_emergencyIb).performClick();
        // idle runs only work that is already due; the delayed countdown steps still need the
        // idleFor calls that tests make after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity home, int id, int drawable) {
        ImageView icon = home.findViewById(id);
        // True only when the icon is visible and its drawable was made from that exact resource,
        // e.g. R.drawable.tick on smsStatusIv once the SMS has gone out.
        return icon.getVisibility() == View.VISIBLE && shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Finds the start of the video service, which Robolectric records but does not run. */
    private boolean videoStarted() {
        // Each getNextStartedService call removes one recorded start, so the loop empties the
        // queue and a later call sees only newer starts; if several match, the last one wins.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent().getClassName().equals(VideoCaptureService.class.getName())) {
                videoStart = started;
            }
        }
        return videoStart != null;
    }

    @Test
    public void sosOnlineAlertsContactsAndServerAndUploadsTheVideo() throws Exception {
        saveContacts(PRIMARY, SECONDARY);
        HomeFragmentTab home = App.homeWithFix();

        tapSos(home);
        // Six seconds of looper time let the confirmation countdown run out, so the SOS goes ahead
        // without pressing OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The device's last text goes to the secondary number; the primary is checked further down
        // among the server's sms records.
        assertEquals(SECONDARY, sent.getDestinationAddress());
        // The maps link is built from the fix's coordinates, joined by a comma.
        assertTrue(sent.getText().contains("https://www.google.co.in/maps/search/13.0827,80.2707"));
        // Fires the sent callback with RESULT_OK, as the radio would; the tick on smsStatusIv
        // depends on it.
        sent.getSentIntent().send(Activity.RESULT_OK);
        View panel = home.findViewById(R.id.emergency_status_root);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Server.await(() -> shown(home, R.id.smsStatusIv, R.drawable.tick));

        Server.await(this::videoStarted);
        String name = videoStart.getStringExtra("videoFileName");
        // The alert's VideoPath is the upload URL plus the file name handed to the service in
        // "videoFileName", which ties the alert to its video.
        JSONObject alert = Server.latest("alerts", "VideoPath", SosApiClient.uploadFilesUrl + name);
        assertEquals("13.0827", alert.getString("Latitude"));
        assertEquals("80.2707", alert.getString("Longitude"));
        Server.await(() -> Server.latest("sms", "to", PRIMARY) != null);
        assertEquals("emergency", Server.latest("sms", "to", PRIMARY).getString("kind"));

        // The shadow recorder writes nothing: the camera's output is put where it records to.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
            // Eight bytes (a four-byte length and "ftyp"), which is the upload size asserted at
            // the end.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Runs the service by hand with the recorded intent, so the upload picks up the file
        // written above.
        Robolectric.buildService(VideoCaptureService.class, videoStart).create().startCommand(0, 1);
        TextView backStatus = home.findViewById(R.id.backcamerastatus);
        Server.await(() -> "Recording In-Progress".equals(backStatus.getText().toString()));
        // Fifteen seconds cover the recording time, after which the upload runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        Server.await(() -> panel.getVisibility() == View.GONE);
        assertTrue(shown(home, R.id.backcamerastatusIv, R.drawable.tick));
        assertEquals(8, Server.latest("uploads", "name", name).getInt("size"));
    }

    @Test
    public void aSecondSosSendsTheLocationOfThatMoment() throws Exception {
        saveContacts("9820517051", "");
        HomeFragmentTab home = App.homeWithFix();
        tapSos(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Server.await(this::videoStarted);
        // Closes the status panel so the second tap reaches the SOS button again.
        home.findViewById(R.id.status_ib_back).performClick();

        // Cleared so videoStarted reports only the second SOS's start, not the first one kept from
        // before.
        videoStart = null;
        // Feeds a new fix straight into the tracker singleton; the second alert must carry these
        // coordinates, not the first fix's.
        LocationTracker.getInstance(home, false).onLocationChanged(fix(13.0604, 80.2496, 8f));
        tapSos(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Server.await(this::videoStarted);
        JSONObject alert = Server.latest("alerts", "VideoPath", SosApiClient.uploadFilesUrl + videoStart.getStringExtra("videoFileName"));
        assertEquals("13.0604", alert.getString("Latitude"));
        assertEquals("80.2496", alert.getString("Longitude"));
        // The shadow recorder writes no file, so the upload fails; that ends the status polling.
        Robolectric.buildService(VideoCaptureService.class, videoStart).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The test waits until the stored back-video state drops to 0.
        Server.await(() -> store.getEmergencyBackVideo() == 0);
    }

    /** The alarm's location report: after five fixes none within 20 m, it sends the most accurate one. */
    @Test
    public void locationReportAfterFiveInaccurateFixesSendsTheBestOne() throws Exception {
        // A user id unique to this run, so the server lookup by uid finds only this run's report.
        String user = "u" + System.nanoTime();
        SessionInfo session = new SessionInfo();
        session.setUserId(user);
        session.setSessionId("s1");
        session.setUserType("1");
        session.setPushUrl(SosApiClient.getInstanceWithRefresh(app, false).getPushUrl());
        store.saveLoginDetails(session);
        LocationTracker tracker = LocationTracker.getInstance(app, false);
        // The alarm intent is passed to onReceive directly, so each call stands for one alarm
        // tick.
        Intent alarm = new Intent(app, EmergencyLocationUpdateReceiver.class).putExtra("emergencyAlarmId", 1);

        // A 50 m fix followed by one tick; the 30 m fix arrives next, and five more ticks follow.
        tracker.onLocationChanged(fix(13.05, 80.25, 50f));
        new EmergencyLocationUpdateReceiver().onReceive(app, alarm);
        tracker.onLocationChanged(fix(13.0827, 80.2707, 30f));
        for (int tick = 0; tick < 5; tick++) {
            new EmergencyLocationUpdateReceiver().onReceive(app, alarm);
        }

        Server.await(() -> Server.latest("locations", "uid", user) != null);
        // Both fixes are worse than 20 m; the expected value is the 30 m fix, not the 50 m one,
        // written as latitude@longitude.
        assertEquals("13.0827@80.2707", Server.latest("locations", "uid", user).getString("latlng"));
    }

    private static Location fix(double lat, double lng, float accuracy) {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        // Stamped with the current time, so the fix is as new as the moment the test runs.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void cancelWithinTheCountdownSendsNothing() {
        saveContacts("9820517011", "");
        HomeFragmentTab home = App.homeWithFix();

        tapSos(home);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.emergency_confirmation_btn_cancel).performClick();
        // Ten seconds, longer than the six that let SOS go ahead in the other tests, so a
        // countdown still running after cancel would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertFalse(videoStarted());
    }

    @Test
    public void sosOfflineStoresTheRecordAndTextsTheOfflineNumber() {
        saveContacts("9820517021", "");
        // The third argument is the number that the offline SOS text must go to.
        store.saveShareContent("", "", "9820517099");
        store.saveTrinityUserDetails("9820517020", "Meena", "Raghavan", "", "2 Main Road", "", "Adyar", "01-01-1990", "Chennai");
        // No active network makes the home screen take the offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeFragmentTab home = App.homeWithFix();

        tapSos(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        ShadowSmsManager.TextSmsParams sos = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9820517099", sos.getDestinationAddress());
        // The offline text carries the coordinates as latitude/longitude rather than as a maps
        // link.
        assertTrue(sos.getText().contains("La/Lo : 13.0827/80.2707"));
        assertTrue(sos.getText().contains("NAME : Meena Raghavan\n"));
        try (Cursor row = new DatabaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT LastKnownLatitude, LastKnownLongitude FROM offline", null)) {
            // Reads the last row the query returns; the query has no ORDER BY.
            assertTrue(row.moveToLast());
            assertEquals("13.0827", row.getString(0));
            assertEquals("80.2707", row.getString(1));
        }
        // The video still starts when offline.
        assertTrue(videoStarted());
        // The shadow recorder writes no file, so the upload fails; that ends the status polling.
        Robolectric.buildService(VideoCaptureService.class, videoStart).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Server.await(() -> store.getEmergencyBackVideo() == 0);
    }

    @Test
    public void withoutAPrimaryContactSosOpensTheContactsScreen() {
        // No contacts are saved, so there is no primary number.
        HomeFragmentTab home = App.homeWithFix();
        // The screen's own first-run prompt.
        shadowOf(home).clearNextStartedActivities();

        tapSos(home);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EmergencyContacts.class.getName(), next.getComponent().getClassName());
        // The default is true, so an intent without the extra fails this check.
        assertFalse(next.getBooleanExtra("backButtonVisible", true));
    }

    @Test
    public void withLocationOffSosAsksForIt() {
        saveContacts("9820517031", "");
        // With GPS off, SOS has to stop before the confirmation dialog.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeFragmentTab home = App.homeWithFix();

        tapSos(home);

        assertEquals(app.getString(R.string.validation_enable_gps), ShadowToast.getTextOfLatestToast());
        // No dialog was shown, so the check happened before the confirmation step.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void outsideIndiaSosIsRefused() {
        saveContacts("9820517041", "");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        HomeFragmentTab home = App.homeWithFix();

        tapSos(home);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.emergency_confirmation_btn_ok).performClick();
        // Runs the work posted by OK, which includes the country check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("you are outside the boundary regions",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal comes before any text is sent.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
