/*
 * Settings screen for the emergency triggers: shake and power button triggers that share one
 * background service, a push notification switch, a seek bar for each trigger's sensitivity with a
 * lower bound, and an English/Tamil language spinner. onCreate wires the views and their listeners
 * first. It then loads stored values into them, so the same listeners that save user changes and
 * start or stop the service also run for loaded values. Turning on a trigger without a stored
 * primary emergency number leads to the contacts screen instead of saving. Closing the screen
 * hands the caller an isLocaleChanged flag.
 */
package com.obdetro.kavalansos.userpreferences.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.base.ui.BaseActivity;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.emergencyservice.powerButtonTrigger.PowerButtonTriggerService;
import com.obdetro.kavalansos.emergencyservice.powerButtonTrigger.ShakeTriggerForegroundService;
import com.obdetro.kavalansos.signup.newemergencycontact.EmergencyContacts;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.AnalyticsApplication;
import core.AppUtils;
import core.DataStore;
import core.LocaleHelper;

/**
 * One instance listens to every toggle, seek bar, the spinner and the back button, so each
 * callback switches on the view id.
 */
@SuppressLint("NewApi")
public class Setting extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Lowest power button press count; initViews starts the bar here and onProgressChanged pulls
     * smaller values back up to it.
     */
    private int minPowerButtonProgress = 3;
    /**
     * Lowest shake threshold, shown in m/s^2 and kept by onProgressChanged the same way.
     */
    private int minShakeProgress = 16;
    /**
     * Set to this in onCreate and passed to isServiceRunning.
     */
    private Context context;
    private View powerButtonDivider, shakeDivider;
    /**
     * Returned to the caller by onBackPressed; written by setLabelTexts and cleared by
     * onNothingSelected.
     */
    private boolean localeChanged = false;
    /**
     * False until the spinner's first onItemSelected callback has finished; onItemSelected uses it
     * to skip the Tamil switch on that first call.
     */
    private Boolean languageSelected = false;
    /**
     * Only appears in log messages and is never changed.
     */
    private boolean logEnabled = true;

    /**
     * Assigned in onCreate after initViews; initViews sets each seek bar's progress before
     * attaching its listener, so the saves in onProgressChanged are not reached before this is
     * set.
     */
    private DataStore preferences;
    private ImageView backButton;
    private ToggleButton shakeToggle, powerButtonToggle, notificationToggle;
    private TextView seekbarValue, shakeSeekbarValue, shakeSeekBarText, languageLabel, descriptionLabel, titleLabel, shakeLabel, notificationLabel, pushNotificationLabel, powerButtonSeekBarText, shakeOnLabel;
    private SeekBar powerButtonSeekBar, shakeSeekBar;
    private LinearLayout seekbarLayout, rootLayout, shakeSeekbarLayout;
    private Spinner languageSpinner;

    /**
     * Both seek bars start at their minimum and both dividers start hidden until a toggle turns
     * them on. An exception stops the remaining lookups and is only printed.
     */
    private void initViews() {
        try {
            backButton = findViewById(R.id.setting_ib_back);
            backButton.setOnClickListener(this);
            rootLayout = findViewById(R.id.settings_root_ll);
            shakeToggle = findViewById(R.id.shaketogglebutton);
            shakeToggle.setOnCheckedChangeListener(Setting.this);
            Log.i("Settings", "initializeViews 1 " + logEnabled);
            notificationToggle = findViewById(R.id.notificationToggleButton);
            notificationToggle.setOnCheckedChangeListener(Setting.this);
            titleLabel = findViewById(R.id.setting_action_bar_title);
            notificationLabel = findViewById(R.id.setting_notification);
            pushNotificationLabel = findViewById(R.id.push_notification_setting);
            shakeOnLabel = findViewById(R.id.shake_on_tv);
            descriptionLabel = findViewById(R.id.setting_tv_desc);
            shakeLabel = findViewById(R.id.setting_tv_shake);
            shakeSeekbarValue = findViewById(R.id.shakeseekbarvalue);
            shakeSeekbarLayout = findViewById(R.id.shake_seekbar_layout);
            shakeSeekBarText = findViewById(R.id.shaketextSeekBar);
            shakeSeekBar = findViewById(R.id.shakeBtnSeekBar);
            shakeSeekBar.setProgress(minShakeProgress);
            shakeSeekBar.setOnSeekBarChangeListener(Setting.this);
            shakeDivider = findViewById(R.id.shakeview);
            shakeDivider.setVisibility(View.GONE);
            powerButtonSeekBarText = findViewById(R.id.pwbttextSeekBar);
            powerButtonToggle = findViewById(R.id.powerbuttontogglebutton);
            powerButtonToggle.setOnCheckedChangeListener(Setting.this);
            seekbarValue = findViewById(R.id.seekbarvalue);
            seekbarLayout = findViewById(R.id.seekbar_layout);
            powerButtonSeekBar = findViewById(R.id.pwBtnSeekBar);
            powerButtonSeekBar.setProgress(minPowerButtonProgress);
            powerButtonSeekBar.setOnSeekBarChangeListener(Setting.this);
            languageSpinner = findViewById(R.id.trigger_settings_sp_language);
            languageSpinner.setOnItemSelectedListener(Setting.this);
            languageLabel = findViewById(R.id.trigger_settings_tv_language);
            powerButtonDivider = findViewById(R.id.view);
            powerButtonDivider.setVisibility(View.GONE);
            AppUtils.applyFontToViews(rootLayout, Setting.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads every visible label from string resources, so a language switch shows without
     * recreating the activity.
     */
    private void setLabelTexts() {
        shakeLabel.setText(getString(R.string.shake));
        notificationLabel.setText(getString(R.string.push_notification));
        descriptionLabel.setText(getString(R.string.emergency));
        titleLabel.setText(getString(R.string.setting));
        shakeOnLabel.setText(getString(R.string.selectpowerbuttontrigger));
        languageLabel.setText(getString(R.string.language));
        shakeToggle.setTextOff(getString(R.string.toogleOFF));
        shakeToggle.setTextOn(getString(R.string.toogleOn));
        notificationToggle.setTextOff(getString(R.string.toogleOFF));
        notificationToggle.setTextOn(getString(R.string.toogleOn));
        // A ToggleButton shows its on or off text only when its checked state changes, so the
        // current text is set here by hand to match the new strings.
        CharSequence activeShakeText = shakeToggle.isChecked() ? shakeToggle.getTextOn() : shakeToggle.getTextOff();
        CharSequence activeNotificationText = notificationToggle.isChecked() ? notificationToggle.getTextOn() : notificationToggle.getTextOff();
        shakeToggle.setText(activeShakeText);
        notificationToggle.setText(activeNotificationText);
        pushNotificationLabel.setText(getString(R.string.push_notification_setting));
        // Only a language the user picked marks the locale as changed for onBackPressed; the
        // automatic first callback shows the stored English again.
        localeChanged = languageSelected;
    }

    /**
     * Shows or hides the press count row and its divider; onCheckedChanged calls it after saving
     * the power button setting.
     */
    private void showPowerButtonSeekBar(boolean value) {
        try {
            if (value) {
                powerButtonDivider.setVisibility(View.VISIBLE);
                seekbarLayout.setVisibility(View.VISIBLE);
            } else {
                powerButtonDivider.setVisibility(View.GONE);
                seekbarLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored "en" selects position 0 (English); any other code selects position 1 (Tamil). This
     * selection produces the spinner's first onItemSelected callback.
     */
    private void setLanguageSpinner() {
        Log.d("setLanguageSpinner", "setLanguageSpinner: " + LocaleHelper.getLanguage(this));
        if (LocaleHelper.getLanguage(this).equals("en")) {
            languageSpinner.setSelection(0);
        } else
            languageSpinner.setSelection(1);
    }

    /**
     * Listeners are already attached, so each value that differs from the view's current state
     * fires them. A stored "on" trigger starts the service and shows its seek bar. Stored counts
     * go through the minimum check in onProgressChanged and are saved again.
     */
    private void loadPreferenceValues() {
        shakeToggle.setChecked(preferences.getShakeOnOff());
        Log.i("Settings", "setSharePreferenceValues 1 " + logEnabled);
        notificationToggle.setChecked(preferences.getNotificationOnOff());
        Log.i("Settings", "setSharePreferenceValues 2 " + logEnabled);
        Log.d("shake", "shake" + preferences.getShakeOnOff());
        powerButtonToggle.setChecked(preferences.getPowerButtonTrigger());
        powerButtonSeekBar.setProgress(preferences.getPowerButtonTriggerCount());
        shakeSeekBar.setProgress(preferences.getShakeEmergencyTriggerCount());
        Log.d("shake", "shake" + preferences.getShakeEmergencyTriggerCount());
    }

    /**
     * Same as showPowerButtonSeekBar, for the shake threshold row.
     */
    private void showShakeSeekBar(boolean value) {
        try {
            if (value) {
                shakeDivider.setVisibility(View.VISIBLE);
                shakeSeekbarLayout.setVisibility(View.VISIBLE);
            } else {
                shakeDivider.setVisibility(View.GONE);
                shakeSeekbarLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android O the foreground shake service is used, below it the power button service. It
     * returns early when isServiceRunning reports that service in the foreground, so turning on
     * the second toggle does not start it again.
     */
    private void startTriggerService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isServiceRunning(ShakeTriggerForegroundService.class, context)) {
                return;
            }
            startForegroundService(new Intent(this, ShakeTriggerForegroundService.class));
            Log.i("Settings", "serviceIsRunningInForeground ==> started " + ShakeTriggerForegroundService.class.getName());
        } else {
            if (isServiceRunning(PowerButtonTriggerService.class, context)) {
                return;
            }
            startService(new Intent(this, PowerButtonTriggerService.class));
            Log.i("Settings", "serviceIsRunningInForeground ==> started " + PowerButtonTriggerService.class.getName());
        }
    }

    /**
     * Mirror of startTriggerService: stops the same service only when isServiceRunning sees it in
     * the foreground. Callers first check that the other trigger toggle is off.
     */
    private void stopTriggerService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isServiceRunning(ShakeTriggerForegroundService.class, context)) {
                return;
            }
            stopService(new Intent(this, ShakeTriggerForegroundService.class));
            Log.i("Settings", "serviceIsRunningInForeground ==> stoped " + ShakeTriggerForegroundService.class.getName());
        } else {
            if (!isServiceRunning(PowerButtonTriggerService.class, context)) {
                return;
            }
            stopService(new Intent(this, PowerButtonTriggerService.class));
            Log.i("Settings", "serviceIsRunningInForeground ==> stoped " + PowerButtonTriggerService.class.getName());
        }
    }

    /**
     * Pins the font scale to 1 and sets scaledDensity equal to density, so sp sizes equal dp
     * whatever the system text size is. With density 2.0 and a system scale of 1.3, text is scaled
     * by 2.0 instead of 2.6. The change goes to the base context's resources.
     */
    public void applyFontScale(Configuration config) {
        try {
            config.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = config.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(config, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unchecking both toggles calls onCheckedChanged with false for any toggle that was on, which
     * stops the trigger service once neither is checked. The contacts screen opens afterwards.
     */
    public void openEmergencyContacts() {
        try {
            shakeToggle.setChecked(false);
            powerButtonToggle.setChecked(false);
            startActivity(new Intent(this, EmergencyContacts.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a running service has the given class name and runs in the
     * foreground. A match that is not in the foreground counts as not running, and a
     * SecurityException also leads to false.
     */
    public boolean isServiceRunning(Class<?> serviceClass, Context context) {
        try {

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    if (service.foreground) {
                        Log.i("Settings", "serviceIsRunningInForeground ==> running " + serviceClass.getName());
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        Log.i("Settings", "serviceIsRunningInForeground ==> not  running " + serviceClass.getName());
        return false;
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; only the extra tells whether the language was changed
        // here.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isLocaleChanged", localeChanged);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {

        // The shake and power button triggers share one service, so turning either off stops it
        // only when the opposite toggle is also unchecked.
        switch (compoundButton.getId()) {

            case R.id.shaketogglebutton:
                try {
                    Log.i("Settings", "shaketogglebutton 1 " + logEnabled);
                    if (value) {
                        Log.i("Settings", "shaketogglebutton 3 " + logEnabled);
                        // In this case the service is started or stopped before the primary number
                        // is checked; the saving and seek bar steps below depend on that check.
                        startTriggerService();
                    } else if (!powerButtonToggle.isChecked()) {
                        Log.i("Settings", "shaketogglebutton 4 " + logEnabled);
                        stopTriggerService();
                    }
                    // With no primary number the choice is not saved and openEmergencyContacts
                    // unchecks the toggles.
                    if (preferences.getEmergencyPrimaryNo().length() > 0) {
                        DataStore.saveShakeOnOff(value);
                        showShakeSeekBar(value);
                    } else
                        openEmergencyContacts();

                    Log.d("value", "value" + value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.powerbuttontogglebutton:
                try {
                    Log.i("Settings", "powerbuttontogglebutton 1 " + logEnabled);
                    // Here the number is checked first, so without one the service is neither
                    // started nor stopped by this call.
                    if (preferences.getEmergencyPrimaryNo().length() > 0) {
                        // The trigger service registers the receiver that counts the presses.
                        if (value) {
                            startTriggerService();
                        } else if (!shakeToggle.isChecked()) {
                            stopTriggerService();
                        }
                        preferences.savePowerButtonTrigger(value);
                        showPowerButtonSeekBar(value);
                    } else
                        openEmergencyContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Only saved: there is no emergency number check and no service change.
            case R.id.notificationToggleButton:
                Log.i("Settings", "notificationToggleButton 1 " + logEnabled);
                preferences.saveNotificationOnOff(value);
                Log.i("Settings", "notificationToggleButton 2 " + logEnabled);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {

            case R.id.setting_ib_back:
                // Requests no transition animation, then closes through onBackPressed so the
                // on-screen back button and the system back key return the same result.
                overridePendingTransition(0, 0);
                onBackPressed();
                break;

            default:
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views and listeners come first, then the spinner selection, then DataStore, then
        // loadPreferenceValues, which needs both the listeners and preferences.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        initViews();
        setLanguageSpinner();
        preferences = DataStore.getInstance(this);
        loadPreferenceValues();
        try {
            // Font scale and analytics failures are only logged, so the screen stays usable.
            applyFontScale(getResources().getConfiguration());
            Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
            tracker.setScreenName("Setting Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            Log.d("Setting", "onCreate" + ex);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("Setting", "onItemSelected: " + position);
        // English applies at once, even on the automatic first callback. setLabelTexts sets
        // localeChanged only for a later pick, so closing the screen reports a change then.
        if (position == 0) {
            Log.d("Setting", "onItemSelected: English");
            LocaleHelper.setLanguage(this, "en");
            setLabelTexts();
        } else if (position == 1) {
            // The spinner's first automatic selection is skipped; only a later user choice switches to Tamil
            if (languageSelected) {
                Log.d("Setting", "onItemSelected: Tamil");
                LocaleHelper.setLanguage(this, "ta");
                // The language is stored before the dialog shows. The dialog cannot be cancelled,
                // and only its OK button refreshes the labels.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.tamil_lang_hint))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setLabelTexts();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        // Set after every callback, so from the second callback on, position 1 switches to Tamil.
        languageSelected = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d("Setting", "onItemSelected: nothing");
        localeChanged = false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {
            case R.id.pwBtnSeekBar:
                // The hint text is hidden as soon as the bar reports any value.
                powerButtonSeekBarText.setVisibility(View.GONE);
                seekbarValue.setText(String.valueOf(progress));
                if (progress < minPowerButtonProgress) {
                    seekBar.setProgress(minPowerButtonProgress);
                    progress = minPowerButtonProgress;

                }
                Log.d("progresschange", "pgc" + progress);
                preferences.savePowerButtonTriggerCount(progress);
                break;
            case R.id.shakeBtnSeekBar:
                shakeSeekBarText.setVisibility(View.GONE);
                // The shake value is shown with its unit; the same re-entry rule applies with the
                // minimum of 16.
                shakeSeekbarValue.setText(String.valueOf(progress) +" (m/s^2)");
                if (progress < minShakeProgress) {
                    seekBar.setProgress(minShakeProgress);
                    progress = minShakeProgress;
                }
                Log.d("progresschange", "pgc" + progress);
                preferences.saveShakeEmergencyTriggerCount(progress);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Paired with reportActivityStop in onStop; failures are only printed.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Values are saved in onProgressChanged on every change, so the start and end of a drag need
     * no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
