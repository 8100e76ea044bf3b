/*
 * Drives the Setting screen's triggers end to end. A toggle click stores the flag in DataStore and
 * asks Android to start ShakeTriggerForegroundService, which the tests then create and run by
 * hand. Shake readings pushed through the shadow sensor manager, or screen off/on broadcasts that
 * stand for power-button presses, must then start HomeFragmentTab with emergencyType 1. Other
 * tests cover turning triggers off, seek bar minimums, the language spinner's round trip through
 * the home screen, and the back button's result.
 */
package com.obdetro.kavalansos.userpreferences.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.emergencyservice.powerButtonTrigger.ShakeTriggerForegroundService;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;

import core.DataStore;
import model.ProfileData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

import support.App;
import support.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The one Robolectric application that every shadow lookup and DataStore in this class uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set again before each test from the same application.
     */
    private DataStore store;

    /**
     * Runs before each test, so every trigger path starts with a primary emergency contact at
     * priority "1" stored and the trace service bound.
     */
    @Before
    public void primaryContactSaved() {
        store = DataStore.getInstance(app);
        ProfileData profile = new ProfileData();
        profile.setEmergencyPrimaryName("Setting Contact");
        profile.setEmergencyPrimaryNo("9811000206");
        profile.setEmergencyPriority1("1");
        store.saveEmergencyPhoneNumbers(profile);
        App.bindTraceService();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners are in place before any click.
     */
    private Setting openSetting() {
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    /** Clicks a trigger's toggle on and runs the service Settings asked Android to start. */
    private ServiceController<ShakeTriggerForegroundService> triggerOn(Setting setting, int toggle) {
        // The click must both save the flag and request the service; the next started service is
        // taken from the app's queue, so the class check fails if Setting started anything else
        // first.
        setting.findViewById(toggle).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShakeTriggerForegroundService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a requested service by itself, so it is built from the very
        // intent Setting sent and given create and one start command with start id 1.
        return Robolectric.buildService(ShakeTriggerForegroundService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void shakeOnRunsTheServiceAndAShakePastTheThresholdStartsAnSos() {
        // The accelerometer is added before the screen opens, so it exists when the service looks
        // for a sensor to listen to.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        Setting setting = openSetting();

        // Started a second time (as at boot): the detector before is stopped, so one shake is one SOS.
        ShakeTriggerForegroundService service = triggerOn(setting, R.id.shaketogglebutton).startCommand(0, 2).get();

        // The shake toggle has to both store the flag and show the sensitivity bar.
        assertTrue(store.getShakeOnOff());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.shake_seekbar_layout).getVisibility());
        // A foreground notification proves the service called startForeground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // 10 m/s^2 over gravity is below the stored sensitivity (16): nothing starts.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{10f, 0f, 9.81f}).build());
        // Nothing may start after a reading under the threshold.
        assertNull(shadowOf(app).getNextStartedActivity());
        // 30 m/s^2 on the x axis is well past the stored sensitivity of 16, so this reading must
        // start one SOS.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30f, 0f, 9.81f}).build());

        // The SOS arrives as an activity start of the home screen, with emergencyType 1 as its
        // extra.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeFragmentTab.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("emergencyType", 0));
        // An empty queue here catches a second SOS from the same shake.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The home screen presses its SOS button: the emergency confirmation countdown opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is switched on as well as the permissions, so the home screen takes the path that
        // shows the confirmation.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A phone has been up for longer than the SOS button's 1 s tap guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Built from the intent the service sent, so the home screen sees emergencyType 1 and
        // opens the countdown without any click from the test.
        Robolectric.buildActivity(HomeFragmentTab.class, home).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The OK button identifies the open dialog as the emergency confirmation and not some
        // other dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.emergency_confirmation_btn_ok));
    }

    @Test
    public void shakeOffStopsTheService() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The service needs an accelerometer to register with; the listener check at the end
        // relies on it.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Setting setting = openSetting();
        // triggerOn leaves the service created and started, and its controller is kept so the test
        // can destroy it later.
        ServiceController<ShakeTriggerForegroundService> service = triggerOn(setting, R.id.shaketogglebutton);
        // Android lists the service as running in the foreground once it has called startForeground.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ShakeTriggerForegroundService.class);
        running.foreground = true;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        // A second click on the same toggle turns shake off.
        setting.findViewById(R.id.shaketogglebutton).performClick();

        assertFalse(store.getShakeOnOff());
        assertEquals(View.GONE, setting.findViewById(R.id.shake_seekbar_layout).getVisibility());
        // Setting must ask Android to stop the service.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ShakeTriggerForegroundService.class.getName(), stopped.getComponent().getClassName());
        // A stop request does not destroy the service under Robolectric, so destroy is called by
        // hand before the listener check.
        service.destroy();
        // After onDestroy no sensor listener may remain, or the phone would keep reacting to
        // shakes.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    /** The system's part: the screen going off or on, as the power button makes it, to the receivers registered for it. */
    private void press(String action) {
        // The broadcast is only queued; idling the main looper delivers it, so the receivers run
        // before the next press is sent.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void powerButtonOnRunsTheServiceAndTheThirdPressStartsAnSos() {
        Setting setting = openSetting();
        // Turning the power-button trigger on starts the same service, which is what receives the
        // screen broadcasts.
        triggerOn(setting, R.id.powerbuttontogglebutton);
        ((SeekBar) setting.findViewById(R.id.pwBtnSeekBar)).setProgress(3);

        // Off, on, off counts as three presses: both directions count, so the third broadcast
        // reaches the count of 3.
        press(Intent.ACTION_SCREEN_OFF);
        press(Intent.ACTION_SCREEN_ON);
        // Two presses are below the count, so nothing may start yet.
        assertNull(shadowOf(app).getNextStartedActivity());
        press(Intent.ACTION_SCREEN_OFF);

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeFragmentTab.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("emergencyType", 0));
    }

    @Test
    public void pressesTooFarApartPowerButtonOffOrAShakeWithShakeOffRaiseNothing() {
        // An accelerometer is present but shake is never switched on, so a hard shake must start
        // nothing even while the service runs.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        Setting setting = openSetting();
        // Only the power-button trigger is on here.
        triggerOn(setting, R.id.powerbuttontogglebutton);

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30f, 0f, 9.81f}).build());
        // Three presses 4 s apart each are too far apart to add up to an SOS.
        for (int i = 0; i < 3; i++) {
            press(Intent.ACTION_SCREEN_OFF);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        }
        assertNull(shadowOf(app).getNextStartedActivity());

        // Turning the trigger off must also silence presses that come back to back.
        setting.findViewById(R.id.powerbuttontogglebutton).performClick();
        assertFalse(store.getPowerButtonTrigger());
        for (int i = 0; i < 3; i++) {
            // No clock advance between these presses, so only the switched-off trigger keeps them
            // from counting.
            press(Intent.ACTION_SCREEN_ON);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void togglesAndSeekBarsStoreTheirValuesRaisedToTheMinimum() {
        Setting setting = openSetting();

        // One click turns the power-button trigger on, so its stored default is off.
        setting.findViewById(R.id.powerbuttontogglebutton).performClick();
        setting.findViewById(R.id.notificationToggleButton).performClick();
        ((SeekBar) setting.findViewById(R.id.pwBtnSeekBar)).setProgress(1);
        SeekBar shake = setting.findViewById(R.id.shakeBtnSeekBar);
        // Progress 5 is below the shake minimum and is stored as 16.
        shake.setProgress(5);
        assertEquals(16, store.getShakeEmergencyTriggerCount());
        // 22 is above the minimum and is kept as it is.
        shake.setProgress(22);

        assertTrue(store.getPowerButtonTrigger());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.seekbar_layout).getVisibility());
        assertTrue(store.getNotificationOnOff());
        // The power-button bar was set to 1 and stored as its minimum of 3.
        assertEquals(3, store.getPowerButtonTriggerCount());
        assertEquals(22, store.getShakeEmergencyTriggerCount());
        // The label shows the stored value followed by its unit.
        assertEquals("22 (m/s^2)", ((TextView) setting.findViewById(R.id.shakeseekbarvalue)).getText().toString());
    }

    @Test
    public void languageSwitchesToTamilAndBackAndTheHomeScreenComesBackInIt() {
        // A plain home screen, built with no extras, is where the language change starts.
        HomeFragmentTab home = Robolectric.buildActivity(HomeFragmentTab.class).setup().get();

        // Spinner position 1 is Tamil, so the restarted home screen must show the Tamil heading.
        home = switchLanguage(home, 1);
        assertEquals("அவசரநிலை", ((TextView) home.findViewById(R.id.physical_emergency_heading)).getText().toString());

        home = switchLanguage(home, 0);
        assertEquals("Emergency", ((TextView) home.findViewById(R.id.physical_emergency_heading)).getText().toString());
    }

    /** Opens Settings from the home screen's menu, picks a language, goes back; returns the home screen that comes back. */
    private HomeFragmentTab switchLanguage(HomeFragmentTab home, int position) {
        // The settings menu item starts Setting for a result; its request intent is replayed below
        // to build the Setting activity.
        home.onMenuItemClick(new RoboMenuItem(R.id.popup_menu_settings));
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        Setting setting = Robolectric.buildActivity(Setting.class, forResult.intent).setup().get();
        Spinner spinner = setting.findViewById(R.id.trigger_settings_sp_language);
        // The selection may reach the spinner later, so the test waits until the spinner reports
        // the new position.
        spinner.setSelection(position);
        Server.await(() -> spinner.getSelectedItemPosition() == position);
        // Picking position 1 raises an alert that must be confirmed with its positive button; no
        // dialog is clicked for position 0.
        if (position == 1) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Back finishes Setting with its result set.
        setting.onBackPressed();

        // Robolectric does not route results between activities built one by one, so Setting's
        // code and intent are handed to the home screen by hand.
        shadowOf(home).receiveResult(forResult.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        // On a language change the home screen finishes and starts itself again; that new start is
        // built and returned.
        assertTrue(home.isFinishing());
        return Robolectric.buildActivity(HomeFragmentTab.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void backReturnsWhetherTheLanguageChanged() {
        Setting setting = openSetting();

        // The back image button is clicked rather than the system back, so its own handler is what
        // sets the result.
        setting.findViewById(R.id.setting_ib_back).performClick();

        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // Only the presence of the extra is checked, not whether it is true.
        assertTrue(shadowOf(setting).getResultIntent().hasExtra("isLocaleChanged"));
    }
}
