/*
 * Drives an emergency home screen inside a HomeFragmentTab host. A button press passes contact,
 * GPS, permission and one-second tap checks, then opens a six-second confirmation dialog; its OK
 * button or its expiry runs the trigger when the device country code is "in" or unavailable.
 * startEmergency takes a location fix, saves an EmergencyContact record to DataStore and sends SMS
 * alerts, then either posts the record through SosApiClient or, with no connection, starts
 * VideoCaptureService, saves an offline record and sends SMS itself. The API result reaches
 * handleEmergencyResponse, which sends a location SMS, stops the bound TraceLiveLocationService's
 * tracking, starts video capture and can arm a one-minute repeating alarm. Meanwhile a Timer polls
 * DataStore status codes each second and hands them to a Handler that updates and finally closes
 * the status panel.
 */
package com.obdetro.kavalansos.emergencyhome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.checktracme.TraceLiveLocationReceiver;
import com.obdetro.kavalansos.checktracme.TraceLiveLocationService;
import com.obdetro.kavalansos.emergencyservice.EmergencyLocationUpdateReceiver;
import com.obdetro.kavalansos.emergencyservice.VideoCaptureService;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;
import com.obdetro.kavalansos.notifications.Notifications;
import com.obdetro.kavalansos.signup.newemergencycontact.EmergencyContacts;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;

import core.AnalyticsApplication;
import core.AppUtils;
import core.DataStore;
import core.LoadingDialog;
import core.LocaleHelper;
import core.NavigationDrawer;
import core.ScreenOrientationListener;
import core.SosApiClient;
import core.location.LocationTracker;

import de.hdodenhof.circleimageview.CircleImageView;

import model.EmergencyContact;
import model.EmergencyContact2;
import model.OfflineRecord;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import model.common.LocationM;

/**
 * One onClick dispatcher serves every clickable control the fragment wires up: the main button,
 * the language buttons, the drawer header image, the status back button and the three controls of
 * each confirmation dialog. SosApiClient results arrive through onResponse, and the source code
 * picks the handler.
 */
@SuppressLint("NewApi")
public class EmergencyFragment extends Fragment implements View.OnClickListener, SosApiClient.ResponseListener {

    /**
     * Both debounces compare against SystemClock.elapsedRealtime. For example, taps at 5000 ms and
     * 5700 ms are 700 ms apart, which is under 1000, so the second tap is dropped and its time is
     * not stored.
     */
    private static final long MIN_TAP_INTERVAL_MS = 1000L;
    /**
     * Request code of the location report alarm; EmergencyLocationUpdateReceiver cancels by it.
     */
    private static final int EMERGENCY_ALARM_ID = 1;
    /**
     * The main button and the confirm button keep separate timestamps, so pressing OK right after
     * the main button is not swallowed by the main button's debounce. Starting at 0 lets the first
     * tap pass once the device has been up for more than a second.
     */
    private long lastTapTime = 0L;
    private long lastConfirmTime = 0L;

    /**
     * Static, so the inflated view outlives a single fragment instance. onCreate nulls it for each
     * new instance, and onCreateView reuses it when it is already set and then marks viewReused.
     */
    @SuppressLint("StaticFieldLeak")
    private static View rootView;

    private final String logTag = EmergencyFragment.class.getSimpleName();
    private Timer statusTimer;
    /**
     * Static and written from the status Timer's thread. startStatusTimer and resetHandler put it
     * back to 1, and the panel closes itself once it reaches 60.
     */
    private static int elapsedSeconds = 1;

    private LinearLayout emergencyRoot;
    private LinearLayout statusRoot;

    private ImageView backCameraStatusIcon, smsStatusIcon;
    private TextView marqueeText;
    private TextView frontCameraStatusText, backCameraStatusText;
    private ImageView frontCameraStatusIcon;
    private TextView addressTextView;
    private TextView physicalHeading, physicalSubheading, poweredByText, hintText;
    private Button tamilButton, englishButton;

    private SosApiClient apiManager;
    private DataStore emergencyStore;
    private LoadingDialog emergencyGuard;
    private Dialog confirmDialog;
    private String locationName;
    /**
     * The string "0.0" stands for "no fix yet". The retry loop in startEmergency compares latitude
     * against exactly this text, so the fields must keep this form rather than a parsed double.
     */
    private String latitude = "0.0", longitude = "0.0";
    /**
     * Written on the Timer thread and read by statusUiHandler. startStatusTimer sets all three
     * status labels before scheduling the task, so the handler's switch statements see non-null
     * strings.
     */
    String smsStatus;
    private String frontCameraStatus, backCameraStatus, addressText;
    private ImageView logoView, notificationIcon;
    /**
     * Set by showConfirmationDialog and again by startEmergency. handleEmergencyResponse reads it
     * to decide whether to start the video service and to clear the stored call number, so it must
     * still hold the triggered type when the API answers.
     */
    private int emergencyType;
    private CircleImageView profileImage;
    private  String videoFileName = "";
    private TimerTask statusTask;
    private CountDownTimer confirmCountdown;
    private String selectedImagePath = "";
    private LocationM currentLocation;
    /**
     * locationRetryCount caps the location attempts at 5 per trigger and is reset afterwards.
     * gpsPromptCount is never reset, so onResume restarts location updates only on the first three
     * resumes of this instance.
     */
    private int locationRetryCount = 0, gpsPromptCount = 0;
    private String countryName, countryCode;
    LocationTracker locationHelper;

    private TraceLiveLocationService trackingService = null;
    /**
     * Set by onCreateView when the static view already existed. onActivityCreated then skips all
     * one-time setup and clears the flag.
     */
    private boolean viewReused;

    /**
     * Holds the return value of bindService, not whether the connection is live.
     * onServiceDisconnected does not touch it.
     */
    private boolean serviceBound = false;
    private TraceLiveLocationReceiver traceReceiver;

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            TraceLiveLocationService.LocalBinder binder = (TraceLiveLocationService.LocalBinder) service;
            trackingService = binder.getService();
            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            trackingService = null;

        }
    };

    @SuppressLint("HandlerLeak")
    public Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideStatusPanel();
            elapsedSeconds = 1;
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler statusUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only the final SMS labels show an icon: code 4 maps to "Recording Failed" (wrong
            // icon) and code 3 to "Recording Completed" (tick icon). "Recording Started" and
            // "Recording In-Progress" hide the icon.
            switch (smsStatus) {
                case "Recording Failed":
                    smsStatusIcon.setImageResource(R.drawable.wrong);
                    smsStatusIcon.setVisibility(View.VISIBLE);
                    break;
                case "Recording Completed":
                    smsStatusIcon.setImageResource(R.drawable.tick);
                    smsStatusIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    smsStatusIcon.setVisibility(View.GONE);
                    break;


            }

            // The front camera only changes its own row. Its final states show an icon in place of
            // the text, and any other label is shown as text, but none of them closes the panel.
            switch (frontCameraStatus) {
                case "Uploading completed":
                    frontCameraStatusText.setVisibility(View.GONE);
                    frontCameraStatusIcon.setVisibility(View.VISIBLE);
                    frontCameraStatusIcon.setImageResource(R.drawable.tick);
                    break;
                case "Uploading failed":
                    frontCameraStatusText.setVisibility(View.GONE);
                    frontCameraStatusIcon.setVisibility(View.VISIBLE);
                    frontCameraStatusIcon.setImageResource(R.drawable.wrong);
                    break;
                default:
                    frontCameraStatusText.setVisibility(View.VISIBLE);

                    frontCameraStatusIcon.setVisibility(View.GONE);

                    frontCameraStatusText.setText(frontCameraStatus);
                    break;

            }
            // The back camera row decides the closing. Only its two upload results fall through to
            // the lines that hide the panel, re-enable the screen and stop the timer.
            switch (backCameraStatus) {
                case "Uploading completed":
                    backCameraStatusText.setVisibility(View.GONE);
                    backCameraStatusIcon.setVisibility(View.VISIBLE);
                    backCameraStatusIcon.setImageResource(R.drawable.tick);
                    break;
                case "Uploading failed":
                    backCameraStatusText.setVisibility(View.GONE);
                    backCameraStatusIcon.setVisibility(View.VISIBLE);
                    backCameraStatusIcon.setImageResource(R.drawable.wrong);
                    break;
                default:
                    backCameraStatusText.setVisibility(View.VISIBLE);
                    backCameraStatusIcon.setVisibility(View.GONE);
                    backCameraStatusText.setText(backCameraStatus);
                    // Back camera upload still running: keep the status panel open
                    return;

            }
            // These are the same steps as hideStatusPanel, except that elapsedSeconds is not reset
            // here. The next startStatusTimer resets it anyway.
            statusRoot.setVisibility(View.GONE);
            setChildrenEnabled(emergencyRoot, true);
            stopStatusTimer();

        }
    };

    /**
     * Cancels the timer and task and nulls them, so a second call does nothing more than the store
     * writes. The stored front and back codes are reset to 0 so the next panel starts from default
     * labels. The SMS codes are reset only when a running panel closes: when showStatusPanel opens
     * one, they already hold the SMS result that startEmergency has just stored.
     */
    private void stopStatusTimer() {
        try {
            if (statusTimer != null) {
                statusTimer.cancel();
                // Cancelling the Timer discards its queued runs and lets its thread end. A new
                // Timer is created by each startStatusTimer, so the field is nulled to mark that
                // none is running.
                statusTimer.purge();
                statusTimer = null;
                emergencyStore.saveEmergencyLocalSmsLog(0, 0, 0, true);
            }
            if (statusTask != null) {
                statusTask.cancel();
                statusTask = null;
            }
            emergencyStore.saveEmergencyFrontVideo(0);
            emergencyStore.saveEmergencyBackVideo(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the 60-second reset and by a "Failed" API response. Unlike the status back button,
     * it also stops polling and clears the stored video codes through stopStatusTimer.
     */
    private void hideStatusPanel() {
        try {
            statusRoot.setVisibility(View.GONE);
            setChildrenEnabled(emergencyRoot, true);
            stopStatusTimer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EmergencyFragment() {
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshHomeTab();
            }
        };
    }

    /**
     * On a fresh view this does the one-time setup: API client and store, views, language, the
     * forced contact screen, the tooltip and the analytics screen hit. On a reused static view it
     * skips all of that. Either way it clears viewReused, enables the orientation listener and
     * registers the push token.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            traceReceiver = new TraceLiveLocationReceiver();
            Log.i(logTag, "onActivityCreated() >-----> " + getActivity());
            if (!viewReused) {
                // The client is created with this fragment as its listener, so replies come back
                // to onResponse.
                apiManager = SosApiClient.getInstanceForFragment(getActivity(), this);
                emergencyStore = DataStore.getInstance(getActivity());

                apiManager.handleEmergencyHome(this);

                // Runs here rather than in onCreateView because initViews looks up most of its
                // views through getActivity(), so the activity's hierarchy must already exist.
                // rootView is the view returned by onCreateView.
                initViews(rootView);
                // With isSwitch true this also reloads the headings, hint, logo and marquee and
                // refreshes the options and drawer menus, besides the language button backgrounds.
                applyLanguage(LocaleHelper.getLanguage(getActivity()), true);
                applyLanguage(LocaleHelper.getLanguage(getActivity()), false);

                updateHeadings();
                boolean isActivation = false;

                // Any failure reading the launching intent's extras is logged and leaves
                // isActivation false.
                try {
                    if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
                        String fromValue = getActivity().getIntent().getExtras().getString("From", "");
                        isActivation = fromValue.equalsIgnoreCase("Activation");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                emergencyGuard = new LoadingDialog(getActivity());

                if (null != getActivity()) {
                    if (getActivity().getIntent() != null) {
                        // activationHandled is false for each new instance, so the activation
                        // branch runs once per instance. Both branches open EmergencyContacts for
                        // result 108 with its back button hidden when no primary number is stored;
                        // only the activation branch sets the flag, which later suppresses the
                        // tooltip.
                        if (!activationHandled && null != getActivity().getIntent().getExtras()
                                && isActivation) {
                            activationHandled = true;
                            primaryNumber = emergencyStore.getEmergencyPrimaryNo();

                            if (primaryNumber.length() == 0) {
                                Intent intent = new Intent(getContext(), EmergencyContacts.class);
                                intent.putExtra("backButtonVisible", false);
                                startActivityForResult(intent, 108);
                            }
                        } else {
                            primaryNumber = emergencyStore.getEmergencyPrimaryNo();
                            if (primaryNumber.length() == 0) {
                                Intent intent = new Intent(getContext(), EmergencyContacts.class);
                                intent.putExtra("backButtonVisible", false);
                                startActivityForResult(intent, 108);
                            }
                        }
                    }
                }
                // Read again because startActivityForResult returns at once. If the contact screen
                // was just opened, the number is still empty, the tooltip is skipped here, and
                // onActivityResult case 108 shows it instead.
                primaryNumber = emergencyStore.getEmergencyPrimaryNo();
                if (!activationHandled && !emergencyStore.getTooltipShown()) {
                    if (primaryNumber.length() > 0) {
                        Intent intent = new Intent(getActivity(), EmergencyToolTip.class);
                        startActivity(intent);
                    }
                }
                // Starts with an empty LocationM so startEmergency can read its fields before any
                // geocoding has run.
                currentLocation = new LocationM();

                showMarqueeMessage();
                try {
                    // A host application that is not an AnalyticsApplication, or any tracker
                    // failure, is logged and ignored.
                    AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                    Tracker mTracker = application.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);

                    mTracker.setScreenName("Emergency Screen");

                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                } catch (Exception e) {
                    Log.d("Splash", "onCreate" + e);
                }
            }
            viewReused = false;

            new ScreenOrientationListener(getActivity()) {
                @Override
                public void onOrientationUpdate(int rotation) {
                }
            }.enable();

            // Runs on reused views too; refreshService itself skips the call when no API client
            // was created.
            refreshService();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request code 108 comes from the EmergencyContacts launches, 1888 from takePhoto and 1889
     * from pickFromGallery. Any other code, or an exception, is ignored apart from logging.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.i(logTag, "onActivityResult() >-----> " + getActivity());
            switch (requestCode) {
                case 108:
                    if (!emergencyStore.getTooltipShown()) {
                        Intent intent = new Intent(getActivity(), EmergencyToolTip.class);
                        startActivity(intent);
                    }
                    // falls through to the GPS result handling
                case 1:
                    // Because 108 falls through, cancelling the contact screen also restarts
                    // location updates with true and shows the "Location is required" toast.
                    // RESULT_OK only logs.
                    if (resultCode == Activity.RESULT_OK) {
                        System.out.println(" user has turned the gps back on");
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        locationHelper.restartLocationUpdates(true);
                        System.out.println(" user has denied the gps to be turned on");
                        Toast.makeText(getActivity(), "Location is required", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1888:
                    // Any other result leaves the profile image unchanged.
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    handleCameraResult(data);
                    break;
                // A non-OK gallery result returns early and leaves the stored image path and the
                // profile image as they were.
                case 1889:
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    handleGalleryResult(data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            Log.i(logTag, "onAttach() >-----> " + getActivity());
            HomeFragmentTab homeActivity = (HomeFragmentTab) getActivity();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.emergencyHome_ib_emergencyIb:

                    Log.d(logTag, "Emergency button clicked");
                    // Without a primary number the button opens the contact screen instead of any
                    // alert. It is opened without waiting for a result, so onActivityResult is not
                    // involved here.
                    primaryNumber = emergencyStore.getEmergencyPrimaryNo();
                    if (primaryNumber.length() == 0) {
                        Intent intent = new Intent(getContext(), EmergencyContacts.class);
                        intent.putExtra("backButtonVisible", false);
                        startActivity(intent);
                    } else {
                        // If the GPS provider is off, the user gets a toast near the top (160 px
                        // down) and location updates are restarted; nothing is triggered. A null
                        // LocationManager makes the click do nothing.
                        LocationManager manager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
                        if (manager != null) {
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Toast gpsToast;
                                gpsToast = Toast.makeText(getActivity(), this.getResources()
                                        .getString(R.string.validation_enable_gps), Toast.LENGTH_SHORT);
                                gpsToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
                                gpsToast.show();
                                locationHelper.restartLocationUpdates(false);
                            } else {
                                // The permission check comes before the debounce, so taps without
                                // permission are never rate-limited and each one repeats the
                                // permission request.
                                if (AppUtils.hasCameraMicLocationPermissions(getActivity())) {
                                    long now = SystemClock.elapsedRealtime();
                                    if (now - lastTapTime < MIN_TAP_INTERVAL_MS) {
                                        Log.d(logTag, "statuspopup onClick cancelled: ");
                                        return;
                                    }
                                    lastTapTime = now;
                                    showConfirmationDialog(1);

                                } else {
                                    Toast.makeText(getActivity(), this.getResources()
                                            .getString(R.string.validation_enable_permissions), Toast.LENGTH_SHORT).show();
                                    AppUtils.requestCameraAndAudioPermissions(getActivity());
                                }
                            }
                        }
                    }

                    break;


                // Unlike the main button, this opens the contact screen with its back button
                // visible and only when no primary number is stored; otherwise the click does
                // nothing.
                case R.id.emergencyHomee_ib_more:
                    if (emergencyStore.getEmergencyPrimaryNo().length() == 0) {
                        Intent intent = new Intent(getContext(), EmergencyContacts.class);
                        startActivity(intent);
                    }
                    break;

                // Cancelling the countdown matters as much as dismissing the dialog: without it,
                // onFinish would still trigger the emergency when the six seconds ran out. The
                // close button below does the same.
                case R.id.emergency_confirmation_btn_cancel:
                    confirmDialog.dismiss();
                    confirmCountdown.cancel();
                    break;
                case R.id.emergency_ib_home:
                    getActivity().onBackPressed();
                    break;
                // Permissions are checked again because they may have changed while the countdown
                // ran. Both the countdown and the dialog are closed before the country gate, so
                // the automatic onFinish path cannot trigger a second time.
                case R.id.emergency_confirmation_btn_ok:

                    Log.d(logTag, "statusPopUp onclick Start");
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastConfirmTime < MIN_TAP_INTERVAL_MS) {
                        Log.d(logTag, "statuspopup onClick cancelled: ");
                        return;
                    }
                    lastConfirmTime = now;

                    if (AppUtils.hasCameraMicLocationPermissions(getActivity())) {
                        confirmCountdown.cancel();
                        confirmCountdown = null;
                        confirmDialog.dismiss();

                        String countryIso = AppUtils.getCountryIsoFromDevice(getActivity());
                        Log.d("CountryCode", "getCountry >-----> " + countryIso);

                        // Defaults to true, so a null or empty country code is let through. For
                        // example "IN" passes because the comparison ignores case, while "us"
                        // shows the outside-boundary dialog and triggers nothing.
                        boolean isIndia = true;
                        if (countryIso != null && countryIso.length() > 0) {
                            Log.d("CountryCode", "getCountry null != locale >-----> " + countryIso);


                            if (countryIso.equalsIgnoreCase("in")) {
                                isIndia = true;
                            } else {
                                isIndia = false;
                            }
                        }
                        Log.d("CountryCode", "isIndia >-----> " + isIndia);
                        if (isIndia) {
                            // startEmergency runs first, so its SMS result is stored before the
                            // panel starts polling. The panel still opens if startEmergency
                            // returned early because its loading dialog was already showing.
                            startEmergency(emergencyType);
                            showStatusPanel(emergencyType);
                        } else {
                            showOutsideBoundaryDialog();
                        }

                    } else {
                        Toast.makeText(getActivity(), "Please enable the requested permission for the app to function properly", Toast.LENGTH_SHORT).show();
                        AppUtils.requestCameraAndAudioPermissions(getActivity());
                    }
                    break;


                case R.id.emergency_confirmation_close_iBtn:
                    confirmCountdown.cancel();
                    confirmDialog.dismiss();
                    break;

                case R.id.home_ib_notification:

                    // Offline, a retry dialog is shown with the notification icon and the loading
                    // dialog; the notification screen opens only when connected.
                    if (!AppUtils.isConnected(getActivity())) {
                        AppUtils.showNoInternetDialogWithRetry(getActivity(), notificationIcon, emergencyGuard);
                    } else {
                        openNotifications();
                    }

                    break;
                case R.id.navigation_header_profie_image:
                    showPhotoDialog();
                    break;
                case R.id.splash_btn_lng_tamil:
                    // The choice is saved through LocaleHelper before the texts are reloaded, so
                    // the reloaded strings and later starts use the new language.
                    LocaleHelper.setLanguage(getActivity(), "ta");
                    applyLanguage("ta", true);
                    break;
                case R.id.splash_btn_lng_english:
                    LocaleHelper.setLanguage(getActivity(), "en");
                    applyLanguage("en", true);
                    break;

                // This only hides the panel and unlocks the screen. The polling Timer keeps
                // running, the 60-second reset no longer fires because the panel is not visible,
                // and statusUiHandler can still stop polling when the back camera finishes.
                case R.id.status_ib_back:
                    setChildrenEnabled(emergencyRoot, true);
                    statusRoot.setVisibility(View.GONE);
                    break;


                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Status 1 is saved before the re-entry check. If the loading dialog is already showing, the
     * method returns. Otherwise it refreshes the emergency id window, takes a fix, builds and
     * stores the EmergencyContact record and sends SMS for type 1. Online it posts the record and
     * saves status 2; offline it saves status 4 and records, stores and texts locally. Any
     * uncaught exception saves status 4.
     */
    private void startEmergency(int emergencyType) {
        apiManager = SosApiClient.getInstanceForFragment(getActivity(), this);
        AppUtils.appendLogLine(getActivity(), "BUTTON EMERGENCY TRIGGERED STARTED ", "EmergencyTriggerTrace");
        emergencyStore.saveEmergencyTriggerStatus(1);

        try {
            // The loading dialog doubles as the re-entry guard. While it is showing, a second
            // trigger from the button or the countdown does nothing beyond saving status 1.
            if (!emergencyGuard.isShowing()) {
                emergencyGuard.show();
            } else {
                return;
            }
            this.emergencyType = emergencyType;
            try {
                // For example, a last emergency at 10:00 and a trigger at 10:31 give 31 minutes,
                // which is at least 30, so the stored id and time are cleared and this trigger
                // starts fresh. An exception here is logged and leaves both values as they were.
                long minutesDifference = AppUtils.getDateTimeDifferenceMinutes(emergencyStore.getLastEmergencyTime(), AppUtils.getCurrentDateTimeWithMillis());
                if (minutesDifference >= 30) {
                    emergencyStore.saveEmergencyId("");
                    emergencyStore.saveLastEmergencyTime("");
                }
            } catch (Exception ex) {
                AppUtils.appendLogLine(getActivity(), "BUTTON EMERGENCY Time difference Exception " + ex.getMessage(), "EmergencyTriggerTrace");
                ex.printStackTrace();
            }
            /**
             * Get the Current Location. The last trigger's fix is dropped first, so each trigger
             * sends where the phone is now.
             */
            latitude = "0.0";
            longitude = "0.0";
            // Each pass calls fetchCurrentLocation once, with no wait in between. The loop ends on
            // the first latitude other than "0.0", or after 5 calls, and then the values are sent
            // as they are. A tracker that is not ready therefore produces five immediate attempts
            // and a 0.0,0.0 location.
            while (latitude.equals("0.0")) {
                if (locationRetryCount == 5) {
                    break;
                } else {
                    locationRetryCount++;
                    fetchCurrentLocation();
                }
            }
            // Reset so the next trigger again gets five attempts.
            locationRetryCount = 0;
            /**
             * This Entity Object Holds the Individual User Details
             */
            String userName = AppUtils.getPhoneNumber(getActivity());
            EmergencyContact userInfo = new EmergencyContact();
            userInfo.setUserName(userName);
            userInfo.setLatitude(latitude);
            userInfo.setLongitude(longitude);
            userInfo.setLocationName(locationName);
            userInfo.setEmergencyType(String.valueOf(emergencyType));
            userInfo.setSourceType("3");
            userInfo.setEmergencyStatus("1");
            // The name is generated before the record is saved and kept in videoFileName, so
            // startVideoService later hands the same name to VideoCaptureService as the one sent
            // in this record.
            videoFileName = AppUtils.buildVideoFileName(2);
            Log.e("VideoFileName","InEmergencyFragment=" + videoFileName);
            userInfo.setVideoFileName(videoFileName);

            // The country and address values come from the geocoding done on the last location
            // attempt. A null currentLocation is caught here, and the record is still saved and
            // sent without these fields.
            try {
                userInfo.setCountryCode(countryCode);
                userInfo.setCountryName(countryName);
                userInfo.setUserCountryCode(currentLocation.getUserCountryCode());
                userInfo.setUserLatitude(currentLocation.getLatitude());
                userInfo.setUserLongitude(currentLocation.getLongitude());
                userInfo.setAddress(addressText);
            } catch (Exception ex) {
                AppUtils.appendLogLine(getActivity(), "BUTTON EMERGENCY address set Exception " + ex.getMessage(), "EmergencyTriggerTrace");
                ex.printStackTrace();
            }

            /**
             * Save the Emergency Details Object.
             */
            emergencyStore.saveEmergencyDetails(userInfo);

            // The SMS alerts go out before the connectivity check, so contacts are texted on both
            // paths. sendEmergencyAlert reads latitude and longitude from the fields, which is why
            // it runs only after the location loop.
            if (emergencyType == 1) {
                sendEmergencyAlert();
            }
            // The offline path dismisses the loading dialog itself because no API reply will come.
            // The online path leaves it showing until handleEmergencyResponse dismisses it.
            if (!AppUtils.isConnected(getActivity())) {

                emergencyStore.saveEmergencyTriggerStatus(4);

                /**
                 * Offline Case On Emergency Trigger
                 * Starts the Video Recording.
                 * Inserts to offline DB
                 * Send SMS
                 */
                startVideoService(emergencyType);
                saveOfflineRecord();
                notifyContacts();

                if (emergencyGuard.isShowing()) {
                    emergencyGuard.dismiss();
                }
            } else {
                /**
                 * Calls the API
                 */
                AppUtils.appendLogLine(getActivity(), "HOME EMERGENCY TRIGGERED STARTED ", "EmergencyTriggerTrace");
                apiManager.sendEmergencyAlert(userInfo);
                emergencyStore.saveEmergencyTriggerStatus(2);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            emergencyStore.saveEmergencyTriggerStatus(4);
        }
    }

    private boolean activationHandled;
    /**
     * A cached copy of the primary number. Every use reads it again from DataStore first.
     */
    private String primaryNumber;


    /**
     * Walks the tree depth-first and sets the flag on every descendant, groups included, but not
     * on the group passed in. It is used to lock the main screen while the status panel covers it.
     * An exception stops the walk part-way and is only logged.
     */
    public void setChildrenEnabled(ViewGroup viewGroup, boolean enabled) {

        try {
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    child.setEnabled(enabled);
                    setChildrenEnabled((ViewGroup) child, enabled);
                } else if (child != null) {
                    child.setEnabled(enabled);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Builds the confirmation dialog from its layout and routes its close, cancel and OK controls
     * to onClick. It stores the type so the OK path can use it, and starts a six-second countdown
     * whose end triggers the emergency unless one of those controls cancels it first. Only type 1
     * gets a title and message; other types show empty text.
     */
    public void showConfirmationDialog(final int emergencyType) {
        try {
            String message = "";
            String title = "";
            this.emergencyType = emergencyType;
            if (emergencyType == 1) {
                message = getString(R.string.emergency_confirmation);
                title = getString(R.string.emergency_alert);
            }
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialog = inflater.inflate(R.layout.dialog_emergency_confirmation, null);

            LinearLayout dialogRoot = dialog.findViewById(R.id.emergency_confirmation_LL_root);
            TextView titleText = dialog.findViewById(R.id.emergency_confirmation_title);
            TextView messageText = dialog.findViewById(R.id.emergency_confirmation_message);
            ImageButton close = dialog.findViewById(R.id.emergency_confirmation_close_iBtn);
            close.setOnClickListener(this);
            Button dialogCancel = dialog.findViewById(R.id.emergency_confirmation_btn_cancel);
            dialogCancel.setOnClickListener(this);
            Button dialogOk = dialog.findViewById(R.id.emergency_confirmation_btn_ok);
            dialogOk.setOnClickListener(this);
            dialogCancel.setOnClickListener(this);
            AppUtils.applyFontToViews(dialogRoot, getActivity());
            final TextView secondsLeftText = dialog.findViewById(R.id.emergency_confirmation_tv_secs_left);
            Log.d("emergencyType", "showConfirmEmergencyDialog==" + emergencyType);

            // Ticks every second. Integer division truncates, so 5999 ms left shows "5".
            confirmCountdown = new CountDownTimer(6000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    secondsLeftText.setText(String.valueOf(millisUntilFinished / 1000));

                }

                @Override
                public void onFinish() {

                    confirmDialog.dismiss();

                    Log.d("onFinish", "emergencyType===" + emergencyType);

                    String countryIso = AppUtils.getCountryIsoFromDevice(getActivity());
                    Log.d("CountryCode", "getCountry >-----> " + countryIso);

                    boolean isIndia = true;
                    if (countryIso != null && countryIso.length() > 0) {
                        Log.d("CountryCode", "getCountry null != locale >-----> " + countryIso);

                        if (countryIso.equalsIgnoreCase("in")) {
                            isIndia = true;
                        } else {
                            isIndia = false;
                        }
                    }
                    Log.d("CountryCode", "isIndia >-----> " + isIndia);
                    if (isIndia) {
                        Log.d("CountryCode", "isIndia >-----> " + isIndia);
                        startEmergency(emergencyType);
                        showStatusPanel(emergencyType);
                        // The OK path nulls the countdown as well. After the outside-boundary
                        // branch the finished countdown stays referenced, and the next dialog
                        // replaces it.
                        confirmCountdown = null;
                    } else {
                        showOutsideBoundaryDialog();
                    }

                }
            }.start();

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            // Not cancelable, so back or an outside tap cannot close the dialog while the
            // countdown runs; only its controls or the countdown end it.
            alert.setCancelable(false);
            alert.setView(dialog);
            messageText.setText(message);
            titleText.setText(title);
            // Assigned after the countdown has started. onFinish needs six seconds before it
            // touches confirmDialog, so the field is set by then.
            confirmDialog = alert.show();

        } catch (Exception e) {

            Log.d("EmergencyHome", "showConfirmEmergencyDialog" + e.getMessage());
        }

    }

    /**
     * Only type 1 shows status. Any previous polling is stopped first, so a single Timer runs at a
     * time. On a slow connection the panel stays hidden and the screen stays enabled, but polling
     * still starts.
     */
    private void showStatusPanel(int emergencyType) {
        if (emergencyType == 1) {
            try {
                stopStatusTimer();
                if (!AppUtils.isSlowConnection(getActivity())) {
                    statusRoot.setVisibility(View.VISIBLE);
                    setChildrenEnabled(emergencyRoot, false);
                }
                startStatusTimer();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The labels and the counter are reset before scheduling, so the first message starts from
     * "Recording Started" and "Yet to start recording". The task then maps three DataStore codes
     * to labels on the Timer thread and posts a message for statusUiHandler to apply.
     */
    private void startStatusTimer() {
        elapsedSeconds = 1;
        addressTextView.setText(addressText);
        smsStatus = "Recording Started";
        frontCameraStatus = "Yet to start recording";
        backCameraStatus = "Yet to start recording";

        try {
            statusTimer = new Timer();
            statusTask = new TimerTask() {

                @Override
                public void run() {
                    elapsedSeconds++;
                    // The first run is at time 0 and raises the counter from 1 to 2, so it reaches
                    // 60 on the run at about 58 seconds. The reset is posted only while the panel
                    // is visible, so a hidden panel keeps polling past that point.
                    if (statusRoot.getVisibility() == View.VISIBLE && elapsedSeconds >= 60) {
                        resetHandler.sendEmptyMessage(0);
                    }
                    // SMS codes 3 and 4 mean completed and failed, while the video codes below use
                    // 3 for failed and 4 for completed. Any unlisted code, including 0 after a
                    // reset, keeps the previous label.
                    switch (emergencyStore.getSmsStatus()) {
                        case 1:
                            smsStatus = "Recording Started";
                            break;
                        case 2:
                            smsStatus = "Recording In-Progress";
                            break;
                        case 3:
                            smsStatus = "Recording Completed";
                            break;
                        case 4:
                            smsStatus = "Recording Failed";
                            break;
                        default:
                            break;
                    }
                    // Front codes 9 to 12 produce the same labels as 1 to 4, and only codes 7 and
                    // 8 produce the upload results that statusUiHandler shows as icons.
                    switch (emergencyStore.getEmergencyFrontVideo()) {
                        case 1:
                            frontCameraStatus = "Recording Started";
                            break;
                        case 2:
                            frontCameraStatus = "Recording In-Progress";
                            break;
                        case 3:
                            frontCameraStatus = "Recording Failed";
                            break;
                        case 4:
                            frontCameraStatus = "Recording Completed";
                            break;
                        case 5:
                            frontCameraStatus = "Uploading Started";
                            break;
                        case 6:
                            frontCameraStatus = "Uploading In-Progress";
                            break;
                        case 7:
                            frontCameraStatus = "Uploading failed";
                            break;
                        case 8:
                            frontCameraStatus = "Uploading completed";
                            break;
                        case 9:
                            frontCameraStatus = "Recording Started";
                            break;
                        case 10:
                            frontCameraStatus = "Recording In-Progress";
                            break;
                        case 11:
                            frontCameraStatus = "Recording Failed";
                            break;
                        case 12:
                            frontCameraStatus = "Recording Completed";
                            break;
                        default:
                            break;
                    }
                    // The back camera accepts codes 1 to 8 only, and codes 7 and 8 are the only
                    // ones that let statusUiHandler close the panel.
                    switch (emergencyStore.getEmergencyBackVideo()) {
                        case 1:
                            backCameraStatus = "Recording Started";
                            break;
                        case 2:
                            backCameraStatus = "Recording In-Progress";
                            break;
                        case 3:
                            backCameraStatus = "Recording Failed";
                            break;
                        case 4:
                            backCameraStatus = "Recording Completed";
                            break;
                        case 5:
                            backCameraStatus = "Uploading Started";
                            break;
                        case 6:
                            backCameraStatus = "Uploading In-Progress";
                            break;
                        case 7:
                            backCameraStatus = "Uploading failed";
                            break;
                        case 8:
                            backCameraStatus = "Uploading completed";
                            break;
                        default:
                            break;
                    }
                    statusUiHandler.sendEmptyMessage(0);

                }
            };
            // Starts with no delay and repeats every 1000 ms on the Timer's own thread.
            statusTimer.schedule(statusTask, 0, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the offline trigger and from handleEmergencyResponse for type 1. It passes the
     * shared videoFileName so the recording carries the name stored in the emergency record,
     * together with camera facing 2, the type and the surface-view flag.
     */
    private void startVideoService(int emergencyType) {

        Log.d("emergencyVideoRecording", "SMS" + emergencyType);

        try {
            Log.e("VideoFileName","Before Starting the Video Service=" + videoFileName);
            Intent intent = new Intent(getActivity(), VideoCaptureService.class);
            intent.putExtra("cameraFacing", 2);
            intent.putExtra("emergencyType", emergencyType);
            intent.putExtra("videoFileName", videoFileName);
            intent.putExtra("InitializeSurfaceView", true);
            getActivity().startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call connects the tracker and fetches its instance with false. When a fix is ready it
     * stores it as strings, with the tracker's accuracy text as locationName; otherwise it writes
     * back the "0.0" values the retry loop watches for. Either way it geocodes whatever ended up
     * in the fields.
     */
    private void fetchCurrentLocation() {
        /**
         * Gets the Current Location using LocationTracker
         */
        try {
            LocationTracker.connect( );
            locationHelper = LocationTracker.getInstance(getActivity(), false);
            if (locationHelper.isReady( )) {
                double lat = locationHelper.getLatitude( );
                double longitudeVal = locationHelper.getLongitude( );
                Log.d("lat", "lat_long " + lat + " " + longitudeVal);
                latitude = String.valueOf(lat);
                longitude = String.valueOf(longitudeVal);
                locationName = locationHelper.getAccuracy( );
            } else {
                latitude = "0.0";
                longitude = "0.0";
                locationName = "";
            }
            
            resolveAddress();
        } catch (Exception e) {
            Log.d("EmergencyFragment", "getCurrentLocation" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Parses the string fields back to doubles before geocoding. A null result sets the "Cannot
     * get Address" text but keeps the country code and name from an earlier successful call. With
     * no fix this geocodes 0.0,0.0.
     */
    private void resolveAddress() {
        try {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);

            currentLocation = AppUtils.reverseGeocodeLocation(getActivity(), lat, lng);
            if (null != currentLocation) {
                countryCode = currentLocation.getCountryCode();
                countryName = currentLocation.getCountryName();
                Log.d("EmergencyCountry", "fragmentemergencyCountryCode" + currentLocation.getCountryCode());
                Log.d("EmergencyCountry", "fragmentemergencyCountryName" + currentLocation.getCountryName());
                addressText = currentLocation.getAddress();
                
                Log.d( "EmergencyCountry", "address : " + addressText );
            } else {
                addressText = "Cannot get Address";
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Initialising the layout elements.
     */
    private void initViews(View view) {
        try {

            emergencyRoot = getActivity().findViewById(R.id.emergency_root);
            statusRoot = getActivity().findViewById(R.id.emergency_status_root);
            ImageButton emergencyAlert = view.findViewById(R.id.emergencyHome_ib_emergencyIb);
            emergencyAlert.setOnClickListener(this);
            marqueeText = view.findViewById(R.id.txtMarqueeMessage);
            marqueeText.setSelected(true);
            ImageButton statusBack = getActivity().findViewById(R.id.status_ib_back);
            statusBack.setOnClickListener(this);
            frontCameraStatusText = getActivity().findViewById(R.id.frontcamerastatus);
            backCameraStatusText = getActivity().findViewById(R.id.backcamerastatus);
            frontCameraStatusIcon = getActivity().findViewById(R.id.frontcamerastatusIv);
            backCameraStatusIcon = getActivity().findViewById(R.id.backcamerastatusIv);
            smsStatusIcon = getActivity().findViewById(R.id.smsStatusIv);
            addressTextView = getActivity().findViewById(R.id.address);
            physicalHeading = getActivity().findViewById(R.id.physical_emergency_heading);
            physicalSubheading = getActivity().findViewById(R.id.physical_emergency_subheading);
            poweredByText = getActivity().findViewById(R.id.poweredby);
            hintText = getActivity().findViewById(R.id.hint1);
            NavigationView navigationView = getActivity().findViewById(R.id.navigation_view);
            View headerview = navigationView.getHeaderView(0);
            profileImage = headerview.findViewById(R.id.navigation_header_profie_image);
            profileImage.setOnClickListener(this);


            tamilButton = view.findViewById(R.id.splash_btn_lng_tamil);
            tamilButton.setOnClickListener(this);

            englishButton = view.findViewById(R.id.splash_btn_lng_english);
            englishButton.setOnClickListener(this);

            logoView = view.findViewById(R.id.iv_kavalan_logo);


            AppUtils.applyCustomFont(physicalHeading, getActivity(), "bold");
            AppUtils.applyCustomFont(physicalSubheading, getActivity(), "bold");
            AppUtils.applyCustomFont(poweredByText, getActivity(), "bold");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Inserts a data to the OFFLINE DB
     */
    private void saveOfflineRecord() {
        try {
            AppUtils.appendLogLine(getActivity(), "INSERTING INTO OFFLINE DB (EmergencyFragment)", "EmergencyTriggerTrace");
            OfflineRecord offlineRecord = new OfflineRecord();
            offlineRecord.setLatitude(latitude);
            offlineRecord.setLongitude(longitude);
            emergencyStore.saveOfflineRecord(offlineRecord);
            emergencyStore.saveOfflineDetail(offlineRecord);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Without camera permission it only requests it, so the user has to choose "Take Photo" again
     * after granting. The capture result arrives as request 1888 and is handled by
     * handleCameraResult.
     */
    private void takePhoto() {
        try {
            if (AppUtils.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING",
                        android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
                startActivityForResult(cameraIntent, 1888);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Like takePhoto: without read-storage permission it only requests it. The picked image
     * arrives as request 1889 and goes to handleGalleryResult.
     */
    private void pickFromGallery() {
        try {
            if (AppUtils.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 1889);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Registers the push token through the API client. It is skipped when the client has not been
     * created, as happens when setup was skipped for a reused view on a new instance.
     */
    private void refreshService() {
        try {
            if (apiManager != null) {
                apiManager.registerPushToken();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows Image Pick alert Dialog.
     */
    private void showPhotoDialog() {
        // The item tapped is chosen by comparing its label text, so the strings in items and in
        // the checks must match exactly.
        try {
            final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Add Photo!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Take Photo")) {
                        takePhoto();
                    } else if (items[item].equals("Choose from Library")) {
                        pickFromGallery();
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * The offline SMS path. It carries only the current latitude, longitude and stored user id,
     * and runs on an offline trigger and when an API reply list is empty.
     */
    private void notifyContacts() {

        try {
            String userId = emergencyStore.getUserId();
            EmergencyContact2 eParam = new EmergencyContact2();
            eParam.setLatitude(latitude);
            eParam.setLongitude(longitude);
            AppUtils.sendSosSms(getActivity(), eParam, userId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exceptions stay here so the trigger continues; a status is saved through
     * saveEmergencyLocalSmsLog instead.
     */
    private void sendEmergencyAlert() {

        // Reads the three emergency numbers with their verified flags and the police number, and
        // adds the location taken by startEmergency.
        try {
            String eNo1 = emergencyStore.getEmergencyNo1();
            String eNo2 = emergencyStore.getEmergencyNo2();
            String eNo3 = emergencyStore.getEmergencyNo3();


            String eNo1IsV = emergencyStore.getEmergencyNo1IsVerified();
            String eNo2IsV = emergencyStore.getEmergencyNo2IsVerified();
            String eNo3IsV = emergencyStore.getEmergencyNo3IsVerified();

            String policeNo = emergencyStore.getPoliceNo();
            EmergencyContact2 emergencyContact2 = new EmergencyContact2();
            emergencyContact2.setPoliceNo(policeNo);
            emergencyContact2.setEmergencyNo1(eNo1);
            emergencyContact2.setEmergencyNo2(eNo2);
            emergencyContact2.setEmergencyNo3(eNo3);
            emergencyContact2.setEmergencyNo1IsVerified(eNo1IsV);
            emergencyContact2.setEmergencyNo2IsVerified(eNo2IsV);
            emergencyContact2.setEmergencyNo3IsVerified(eNo3IsV);

            emergencyContact2.setLatitude(latitude);
            emergencyContact2.setLongitude(longitude);
            AppUtils.sendEmergencyAlerts(getActivity(), emergencyContact2);

        } catch (Exception ex) {
            ex.printStackTrace();
            emergencyStore.saveEmergencyLocalSmsLog(0, 0, 4, false);
        }

    }

    /**
     * Sent after an API response. The location link is the maps search path with "lat,lng"
     * appended, e.g. 13.08,80.27. It uses the primary, secondary and employee numbers.
     */
    private void reportLocation() {
        try {

            EmergencyContact2 emergencyContact2 = new EmergencyContact2();
            emergencyContact2.setLatitude(latitude);
            emergencyContact2.setLongitude(longitude);
            emergencyContact2.setFirstName(emergencyStore.getTrinityFirstName());
            emergencyContact2.setDateTime(AppUtils.getFormattedDateTimeWithSeconds());
            emergencyContact2.setLocationUrl("https://www.google.co.in/maps/search/" + emergencyContact2.getLatitude() + ","
                    + emergencyContact2.getLongitude());
            emergencyContact2.setEmergencyNo1(emergencyStore.getEmergencyPrimaryNo());
            emergencyContact2.setEmergencyNo2(emergencyStore.getEmergencySecondaryNo());
            emergencyContact2.setEmergencyNo3(emergencyStore.getEmergencyEmployeNo());

            apiManager.sendEmergencySms(emergencyContact2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the stored alert text, or the bundled default string when it is empty. Any failure is
     * caught and leaves the marquee unchanged.
     */
    private void showMarqueeMessage() {
        try {
            String msg = emergencyStore.getEmergencyAlertMessage();
            Log.d("msg", "msg" + msg);
            if (!msg.isEmpty()) {
                marqueeText.setText(msg);
            } else {
                marqueeText.setText(R.string.bulkmsg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the host activity to update its notification badge. A host of another type fails the
     * cast, which is only logged.
     */
    private void refreshHomeTab() {
        try {

            HomeFragmentTab homeActivity = (HomeFragmentTab) getActivity();
            homeActivity.updateNotificationCount();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Scales the camera thumbnail to a width of 512 while keeping its aspect ratio. For example,
     * 160x120 gives a scale of 3.2 and a 512x384 bitmap. If scaling throws, it returns before
     * saving; otherwise the unscaled photo is inserted into the MediaStore and its file path is
     * stored.
     */
    private void handleCameraResult(Intent data) {
        Bitmap photo = null;
        try {
            Bundle extras = data.getExtras();
            Objects.requireNonNull(extras);
            photo = (Bitmap) extras.get("data");
            if (photo != null) {
                double height = photo.getHeight();

                double width = photo.getWidth();

                // The width is a double, so this is floating-point division and not integer
                // division.
                double scale = 512 / width;

                int newHeight = (int) (height * scale);


                try {
                    Bitmap scaled = Bitmap.createScaledBitmap(photo, 512, newHeight, true);
                    profileImage.setImageBitmap(scaled);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }

            Uri imageURI = AppUtils.insertBitmapIntoMediaStore(getActivity(), photo);
            selectedImagePath = AppUtils.getRealPathFromUri(getActivity(), imageURI);
            emergencyStore.saveTrinityImagePath(selectedImagePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves the picked image to a file path through the DATA column, or falls back to the URI's
     * own path when the query returns no cursor. It stores that path, then loads a rotated bitmap
     * and scales it like the camera result: 3000x4000 gives a scale of about 0.1707, so 512x682.
     */
    private void handleGalleryResult(Intent data) {
        Bitmap photo = null;
        try {

            Uri imageURI = data.getData();
            Cursor cursor = null;
            String[] filePath = {MediaStore.Images.Media.DATA};
            if (imageURI != null) {
                cursor = getActivity().getContentResolver().query(imageURI, filePath, null, null, null);
            }
            if (cursor != null) {
                // The cursor is closed in finally, so it is released even when reading the column
                // throws.
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePath[0]);
                    selectedImagePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
            } else {
                if (imageURI != null) {
                    selectedImagePath = imageURI.getPath();
                }
            }
            emergencyStore.saveTrinityImagePath(selectedImagePath);
            photo = AppUtils.loadRotatedBitmap(selectedImagePath);

            if (photo != null) {
                double height = photo.getHeight();

                double width = photo.getWidth();

                double scale = 512 / width;

                int newHeight = (int) (height * scale);


                try {
                    Bitmap scaled = Bitmap.createScaledBitmap(photo, 512, newHeight, true);
                    profileImage.setImageBitmap(scaled);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Runs on every resume. When the map is ready it asks for location permission if neither fine
     * nor coarse is granted; otherwise it turns on the map's own-location layer.
     */
    private void setupMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment)
                    getActivity().getSupportFragmentManager().findFragmentById
                            (R.id.status_map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) &&
                            (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED)) {
                        AppUtils.requestLocationPermissions(getActivity());
                    } else {
                        map.setMyLocationEnabled(true);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shown when the device country code is present and not "in". Nothing is triggered, and the
     * dialog can be dismissed.
     */
    private void showOutsideBoundaryDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("you are outside the boundary regions")
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateHeadings() {
        try {
            physicalHeading.setText(getString(R.string.physical_emergency));
            physicalSubheading.setText(getString(R.string.phy_emg_text2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the notification list with emergencyType 0 in its intent.
     */
    private void openNotifications() {


        try {
            Log.d(logTag, "Emegergency Notification");
            Intent nintent = new Intent(getActivity(), Notifications.class);
            nintent.putExtra("emergencyType", 0);
            startActivity(nintent);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * With isSwitch true it reloads every localized text and menu. The highlight moves only for
     * "ta" or "en", so other codes keep the previous backgrounds. In all cases it resets the
     * host's header title.
     */
    private void applyLanguage(String language, boolean isSwitch) {

        try {
            if (isSwitch) {
                NavigationDrawer navigationDrawer = NavigationDrawer.getInstance(getActivity());

                physicalSubheading.setText(getString(R.string.phy_emg_text2));
                physicalHeading.setText(getString(R.string.physical_emergency));
                hintText.setText(getString(R.string.phy_emg_text3));
                logoView.setImageResource(R.drawable.kavalan_logo);
                poweredByText.setText(R.string.powered);
                showMarqueeMessage();
                getActivity().invalidateOptionsMenu();
                navigationDrawer.refreshMenu();
            }


            if (language.equals("ta")) {
                tamilButton.setBackgroundResource(R.drawable.tamil_rounded_active);
                englishButton.setBackgroundResource(R.drawable.eng_rounded_inactive);
            } else if (language.equals("en")) {
                englishButton.setBackgroundResource(R.drawable.eng_rounded_active);
                tamilButton.setBackgroundResource(R.drawable.tamil_rounded_inactive);
            }
            HomeFragmentTab fragmentActivity = (HomeFragmentTab) getActivity();
            fragmentActivity.resetHeaderTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Inflates the layout only while the static view is unset and reports the analytics start
     * then. Later calls return the same view and set viewReused, so onActivityCreated skips the
     * one-time setup. An inflation failure returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.activity_emergency, container, false);
                GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity( ));
            } else {
                viewReused = true;
            }
            Log.i(logTag, "onCreateView() >-----> " + getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return rootView;
    }

    /**
     * Clearing the static view here makes each new fragment instance inflate fresh. Only a
     * repeated onCreateView on the same instance reuses the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            rootView = null;
            Log.i(logTag, "onCreate() >-----> " + getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Unregisters the receiver registered in onResume, so the two calls stay paired. An unregister
     * failure is logged.
     */
    @Override
    public void onPause() {
        super.onPause( );

        try {
            Log.i(logTag, "onPause() >-----> " + getActivity( ));
            getActivity( ).unregisterReceiver(traceReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the trace receiver for its broadcast action and warns when offline. It also
     * prepares the map, gets the location tracker with true and, for the first three resumes,
     * restarts location updates. The store is fetched again before the emergencyType extra is
     * checked.
     */
    @Override
    public void onResume() {
        super.onResume( );


        try {
            Log.i(logTag, "onResume() >-----> " + getActivity( ));
            getActivity( ).registerReceiver(traceReceiver,new IntentFilter("com.obdetro.kavalansos.checktracme.broadcast"));
            if (!AppUtils.isConnected(getActivity( ))) {

                AppUtils.showNoInternetToast(getActivity( ), getResources( ).getString(R.string.no_internet));
            }
            setupMap();

            locationHelper = LocationTracker.getInstance(getActivity( ), true);

            if (gpsPromptCount < 3) {
                gpsPromptCount++;
                locationHelper.restartLocationUpdates(false);
            }


            emergencyStore = DataStore.getInstance(getActivity( ));

            // ShakeEmergencyTrigger opens this screen with emergencyType 1: the SOS button is
            // pressed once for it, with the button's checks and countdown.
            if (getActivity().getIntent().getIntExtra("emergencyType", 0) == 1) {
                getActivity().getIntent().removeExtra("emergencyType");
                rootView.findViewById(R.id.emergencyHome_ib_emergencyIb).performClick();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds on every start. serviceBound keeps whether the bind was accepted, so onStop unbinds
     * even before the connection completes or after the service disconnected.
     */
    @Override
    public void onStart() {
        super.onStart( );

        try {
            Log.i(logTag, "onStart() >-----> " + getActivity( ));
            Intent intent = new Intent(getActivity(), TraceLiveLocationService.class);
            serviceBound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.d(logTag, " Emergency Fragment onStart: ");
            LocationTracker.connect( );
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity( ));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the analytics stop that matches onStart's start, and unbinds only when bindService
     * had accepted the bind.
     */
    @Override
    public void onStop() {
        super.onStop( );
        Log.d(logTag, "onStop: Called ");
        try {
            Log.i(logTag, "onStop() >-----> " + getActivity( ));
            GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity( ));

            if (serviceBound) {

                getActivity().unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes by source code: 23 passes the "emergency" list to handleEmergencyResponse, 100 passes
     * the "ContactList" list to handleContactResponse, 88 opens the connection and refreshes the
     * badge, and 110 fetches the notification count. Each case has its own catch, so a failure is
     * logged and other codes are ignored.
     */
    @Override
    public void onResponse(Map<String, List<Object>> data, int source) {

        switch (source) {
            case 23:
                try {
                    handleEmergencyResponse(data.get("emergency"));
                } catch (Exception e) {
                    Log.d("Splash Screen", "OnAPIResponseComplete -" + e.getMessage());
                }
                break;
            case 88:
                try {
                    apiManager.openConnection(true);
                    refreshHomeTab();
                } catch (Exception e) {
                    Log.d("Splash Screen", "OnAPIResponseComplete -" + e.getMessage());
                }
                break;
            case 110:
                try {
                    apiManager.fetchNotificationCount(true);
                } catch (Exception e) {
                    Log.d("Splash Screen", "OnAPIResponseComplete -" + e.getMessage());
                }
                break;
            case 100:
                try {
                    handleContactResponse(data.get("ContactList"));
                } catch (Exception e) {
                    Log.d("Splash Screen", "OnAPIResponseComplete -" + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Element 0 is the success code and element 1 the message; any code other than 1 shows the
     * message as an alert. Only a number format failure is caught here; other failures reach
     * onResponse's catch.
     */
    private void handleContactResponse(List<Object> data) {
        try {
            int success = Integer.parseInt(data.get(0).toString());
            String message = (String) data.get(1);
            if (success != 1) {
                AppUtils.showSimpleAlert(getActivity(), message, "", true);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first block dismisses the loading dialog, sends the location SMS, stops tracking and
     * records the result. "Failed" hides the panel, shows the server message and returns. Any
     * other reply, or an exception in the first block, goes on to start video for type 1 and, with
     * a non-empty list, to set the 30-minute alarm window. An empty list takes the offline path
     * instead: SMS through notifyContacts and an offline record.
     */
    private void handleEmergencyResponse(List<Object> data) {
        try {

            if (emergencyGuard.isShowing()) {
                emergencyGuard.dismiss();
            }
            String response = data.get(0).toString();
            Log.d(logTag, "EMERGENCY ENDED");
            Log.d("EmergencyStatusCheck", "emergencyResponseAPI: ===" + response);
            reportLocation();
            Toast.makeText(getActivity(), "Response : " + response, Toast.LENGTH_SHORT).show();
            trackingService.stopTracking();
            if (response.equalsIgnoreCase("Success")) {
                Log.d("Trigger Status","emergencyResponseAPI success : ===" + response);
                emergencyStore.saveEmergencyTriggerStatus(3);
                // Milliseconds since boot stored as text, for example "123456789". It is not a
                // wall-clock time, so it only compares with other elapsedRealtime values.
                String elapsedRealTime = String.valueOf(SystemClock.elapsedRealtime());
                emergencyStore.saveEmergencyLastTriggerTime(elapsedRealTime);

                new Timer().scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {

                    }
                }, 0, 15000L);

            } else if (response.equalsIgnoreCase("Failed")) {
                new Timer().scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {

                    }
                }, 0, 15000L);
                hideStatusPanel();

                String responseMessage = data.get(1).toString();
                AppUtils.showSimpleAlert(getActivity(), responseMessage, "", true);
                return;
            } else {
                emergencyStore.saveEmergencyTriggerStatus(4);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Video capture starts only after the API has answered, using the file name already
            // sent in the record.
            if (emergencyType == 1) {
                startVideoService(emergencyType);
            }

            if (data.size() > 0) {
                String responseMessage = data.get(1).toString();
                if (emergencyType == 1) {
                    emergencyStore.saveEmergencyCallNumber("");
                }
                String currentTime = AppUtils.getCurrentDateTimeWithMillis();
                String lastTime = emergencyStore.getLastEmergencyTime();
                long timeDifference = AppUtils.getDateTimeDifferenceMinutes(lastTime, currentTime);
                // For example, with the last emergency at 10:00, a reply at 10:20 gives 20
                // minutes, so the current window and alarm continue. A reply at 10:35, or an empty
                // stored time, stores the new time and arms the alarm again.
                if (!(timeDifference < 30) || lastTime.equals("")) {
                    emergencyStore.saveLastEmergencyTime(currentTime);
                    // A new window: EmergencyLocationUpdateReceiver reports the location every
                    // minute until it cancels this alarm 30 minutes after this time.
                    Intent alarmIntent = new Intent(getActivity(), EmergencyLocationUpdateReceiver.class);
                    alarmIntent.putExtra("emergencyAlarmId", EMERGENCY_ALARM_ID);
                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    // The first broadcast comes one minute from now and then one every minute, on
                    // wall-clock time that wakes the device. The same request code and
                    // FLAG_UPDATE_CURRENT make re-arming replace the existing alarm rather than
                    // add a second one.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000L, 60000L,
                            PendingIntent.getBroadcast(getActivity(), EMERGENCY_ALARM_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                if (!responseMessage.isEmpty()) {
                    Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                notifyContacts();
                saveOfflineRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
