/*
 * Home screen activity. onCreate pins the font scale, inflates the layout, gets the
 * NavigationDrawer and LocationTracker instances, sets up swipe detection, wires the views and a
 * one-page pager, asks for permissions, and opens notifications when launched from a push. The
 * badge count is read from DataStore on every resume and whenever a "refreshScreen" broadcast
 * arrives while the activity is started. Top-bar buttons lead to the drawer, the notifications
 * screen or a popup menu, whose items route to screens or to NavigationDrawer actions. Request
 * codes 1 (location settings) and 2 (the settings screen) come back through onActivityResult.
 */
package com.obdetro.kavalansos.hometabs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.emergencyhome.EmergencyFragment;
import com.obdetro.kavalansos.notifications.Notifications;
import com.obdetro.kavalansos.signup.newemergencycontact.EmergencyContacts;
import com.obdetro.kavalansos.userpreferences.setting.Setting;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import core.AppUtils;
import core.DataStore;
import core.NavigationDrawer;
import core.location.LocationTracker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <h1>Home screen hosting the emergency tab, the navigation drawer and the more-options menu.</h1>
 */
public class HomeFragmentTab extends AppCompatActivity implements GestureDetector.OnGestureListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HomeFragmentAdapter pagerAdapter;
    private ImageButton menuButton;
    private DrawerLayout drawerLayout;
    private DataStore prefs;
    private TextView notificationCountView;
    private ImageButton moreButton;
    private ImageView notificationIcon;
    /**
     * Display width in pixels, measured once in onCreate. onFling uses it to find the right-edge
     * strip; it stays 0 if measuring fails.
     */
    private float screenWidth = 0;
    private GestureDetector gestureDetector;
    /**
     * Fetched in onCreate and again on each menu tap. The popup menu items call into it.
     */
    private NavigationDrawer appMenu;
    private final String logTag = this.getClass().getSimpleName();
    private TextView headerTitle;
    private CircleImageView profileImage;
    /**
     * Used when request code 1 returns OK, to resume location updates.
     */
    private LocationTracker locationHelper;

    /**
     * Registered in onStart and unregistered in onStop, so the badge refreshes from broadcasts
     * only while the activity is started. Any intent matching the filter triggers a re-read of the
     * stored count.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationCount();
        }
    };

    /**
     * Asks for all permissions first, then shows the overlay permission dialog only when drawing
     * over other apps is not yet allowed. Failures are printed, not rethrown.
     */
    private void requestPermissions() {
        try {
            AppUtils.requestAllPermissions(HomeFragmentTab.this);
            if (!AppUtils.canDrawOverlays(HomeFragmentTab.this)) {
                AppUtils.showOverlayPermissionDialog(HomeFragmentTab.this, 1234);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void measureScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the point with the display size in pixels; only the x value is kept.
        display.getSize(size);
        screenWidth = size.x;
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed, so edge swipes cannot open the drawer; locked-closed mode still allows
        // opening it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // prefs is set here, and updateNotificationCount and onClick depend on it.
        prefs = DataStore.getInstance(this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        menuButton = findViewById(R.id.emergencyHome_ib_menu);
        menuButton.setOnClickListener(this);
        notificationIcon = findViewById(R.id.home_ib_notification);
        notificationCountView = findViewById(R.id.viewTextNotificationCount);

        headerTitle = findViewById(R.id.kavalan_header_title);
        notificationIcon.setOnClickListener(this);

        moreButton = findViewById(R.id.emergencyHomee_ib_more);
        moreButton.setOnClickListener(this);

        NavigationView navigationView = findViewById(R.id.navigation_view);
        // Takes the first header view of the navigation view, which holds the profile image.
        View headerView = navigationView.getHeaderView(0);

        profileImage = headerView.findViewById(R.id.navigation_header_profie_image);
        profileImage.setOnClickListener(this);

        headerTitle.setText(getString(R.string.header_menu_kavalan));
        // Runs last, because it needs viewPager and tabLayout found above.
        setupViewPager();
    }

    /**
     * This method is used to navigate user to add/edit emergency contact details screen
     */
    private void navigateToEditEmergencyDetails() {
        try {
            Intent intent = new Intent(this, EmergencyContacts.class);
            // regType 1 is passed to the contacts screen, which opens it for editing rather than
            // fresh entry. The new-task flag starts it in a new task.
            intent.putExtra("regType", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.d("CommonMethods", "navigateToEditEmergencyDetails" + e.getMessage());
        }
    }

    /**
     * This method is used to navigate user to app settings screen
     */
    private void navigateToSettings() {
        try {
            // Request code 2 lets onActivityResult restart this screen when the settings screen
            // reports a locale change.
            startActivityForResult(new Intent(this, Setting.class), 2);
        } catch (Exception e) {
            Log.d("CommonMethods", "navigateToMyLocationList" + e.getMessage());
        }
    }

    /**
     * This method is used to force pop up icons for more option menu
     */
    private void forceShowPopupIcons(PopupMenu popup) {
        // Uses reflection: finds the field named mPopup on the PopupMenu's class, reads the helper
        // object it holds, and calls its public setForceShowIcon(true). If the field or method is
        // missing, the exception is caught and the menu simply shows without icons.
        try {
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    // Looking the class up by its own name yields the helper's runtime class,
                    // whose public methods getMethod then searches.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to set up view pager and tab layout
     */
    private void setupViewPager() {
        pagerAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
        // The pager holds a single page, so the tab layout shows one tab with this title.
        pagerAdapter.addFragment(new EmergencyFragment(), "KAVALAN-SOS");
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's count and page titles, so the
        // adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * This method will alert user for exiting the app.
     */
    private void showExitDialog() {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
        exitDialog.setTitle(this.getResources().getString(R.string.tab_cms));
        exitDialog.setMessage(this.getResources().getString(R.string.exit_confirmation_description));
        exitDialog.setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // A null listener means the No button only dismisses the dialog.
        exitDialog.setNegativeButton(getResources().getString(R.string.no), null);
        exitDialog.show();
    }

    /**
     * This method is used to display the pop up menu while click on more options menu.
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        // Icons are forced on before show, so the first display already includes them.
        forceShowPopupIcons(popup);
        popup.show();
        // Attached right after show; item clicks arrive later and reach onMenuItemClick.
        popup.setOnMenuItemClickListener(this);
    }

    /**
     * This method is used to redirect user to Notifications screen.
     */
    private void openNotifications() {
        Log.d(logTag, "Home Notification");
        Intent intent = new Intent(this, Notifications.class);
        // Notifications opened from here always pass emergency type 0.
        intent.putExtra("emergencyType", 0);
        startActivity(intent);
    }

    /**
     * This method is used to reset the header title to the application's default title.
     */
    public void resetHeaderTitle() {
        try {
            headerTitle.setText(getString(R.string.header_menu_kavalan));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to update the notification count in the notification icon.
     */
    public void updateNotificationCount() {
        try {
            String notificationTxt = prefs.getHomeNotificationCount();
            // The badge shows only when the stored text is not the literal "NULL", not "0" and not
            // empty. For example, "3" shows 3, while "0" hides the badge and resets its text. A
            // null value throws, and the exception is printed with the badge left as it was.
            if (!notificationTxt.equals("NULL") && !notificationTxt.equals("0") && notificationTxt.length() != 0) {
                notificationCountView.setText(notificationTxt);
                notificationCountView.setVisibility(View.VISIBLE);
            } else {
                notificationCountView.setText("0");
                notificationCountView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through the gesture detector before any view sees it. The call
        // returns true mainly when onFling accepts an edge swipe, since onDown, onScroll and
        // onSingleTapUp all return false; that event is then consumed and never dispatched to the
        // views.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("tab", "User agreed to make required location settings changes.");
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the location-settings resolution and code 2 is the settings screen; any other
        // code is ignored.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.i("tab", "User agreed to make required location settings changes.");
                        locationHelper.requestLocationUpdates();
                        break;
                    case RESULT_CANCELED:
                        Log.i("tab", "User chose not to make required location settings changes.");
                        break;
                    default:
                        // Result codes other than OK or cancel return here without clearing the
                        // dialog flag below.
                        return;
                }
                // Cleared after an OK or a cancel, so the location-settings dialog can be raised
                // again.
                LocationTracker.dialogShown = false;
                break;
            case 2:
                if (data != null) {
                    boolean localeChanged = data.getBooleanExtra("isLocaleChanged", false);
                    if (localeChanged) {
                        Log.d(logTag, "onActivityResult: recreated");
                        // Relaunches this activity with its own intent and finishes the current
                        // one, so the new instance loads resources in the changed locale.
                        startActivity(getIntent());
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; only the Yes button in
        // the dialog finishes it.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emergencyHome_ib_menu:
                // The drawer instance is fetched again on each tap before it is shown.
                appMenu = NavigationDrawer.getInstance(this);
                appMenu.showNavigationDrawer(1);
                break;
            case R.id.home_ib_notification:
                // The notifications screen needs a connection; without one, a no-internet dialog
                // with a retry option is shown, tied to the notification icon.
                if (!AppUtils.isConnected(this)) {
                    AppUtils.showNoInternetDialogWithRetry(this, notificationIcon, null);
                } else {
                    openNotifications();
                }
                break;
            case R.id.emergencyHomee_ib_more:
                // With no primary emergency number stored (an empty string), the button goes
                // straight to contact setup instead of the menu.
                if (prefs.getEmergencyPrimaryNo().length() == 0) {
                    startActivity(new Intent(this, EmergencyContacts.class));
                } else {
                    showPopupMenu(moreButton);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs before setContentView, so the layout is inflated under font scale 1.
            applyFontScale(getResources().getConfiguration());
            setContentView(R.layout.bottom_tabs);

            appMenu = NavigationDrawer.getInstance(this);
            locationHelper = LocationTracker.getInstance(this, true);
            gestureDetector = new GestureDetector(this);
            getIntent().getIntExtra("tabType", -1);
            measureScreenWidth();
            initViews();
            // Runs after initViews, so permission prompts appear over the built screen.
            requestPermissions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is a separate try, so a failure in the setup above still lets a push-launched start
        // open notifications.
        try {
            boolean pushNotification = getIntent().getBooleanExtra("IS_PUSH_NOTIFICATION_FLOW", false);
            Log.d(logTag, "OnCreate HOME Notification intent value === " + pushNotification);

            if (pushNotification) {
                Log.d(logTag, "OnCreate HOME Notification");
                openNotifications();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Thresholds in pixels and pixels per second: a fling must travel more than 120 px
        // horizontally, drift at most 250 px vertically, and move faster than 200 px/s.
        int SWIPE_MIN_DISTANCE = 120;
        int SWIPE_MAX_OFF_PATH = 250;
        int SWIPE_THRESHOLD_VELOCITY = 200;
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            return false;
        // A leftward fling counts only if it starts within 50 px of the right edge. For example,
        // with a 1080 px width, a start at x 1050 (over 1030) is consumed, while a start at 900
        // falls through and returns false.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            Log.d("Swipe", "Right Condition Pass=" );
            if(e1.getX() > (screenWidth - 50)){
                return true;
            }
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            Log.d("Swipe", "Left Condition Pass=" );
            // A rightward fling counts only if it starts within 50 px of the left edge. Returning
            // true makes dispatchTouchEvent swallow it, so edge swipes never reach the pager.
            if(e1.getX() < 50){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Edit-contacts and settings open screens directly. About, share, call support and rate go
        // through the drawer helper. Unknown items return false, so the menu leaves them
        // unhandled.
        switch (item.getItemId()) {
            case R.id.popup_menu_edit_emergency:
                navigateToEditEmergencyDetails();
                return true;
            case R.id.popup_menu_settings:
                navigateToSettings();
                return true;
            case R.id.tabmenu_about:
                appMenu.openActivity(AboutUs.class);
                return true;
            case R.id.tabmenu_share:
                appMenu.shareApp();
                return true;
            case R.id.tabmenu_callsupport:
                appMenu.callSupport();
                return true;
            case R.id.tabmenu_rate:
                appMenu.rateApp();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open drawer when the activity is paused, so it is shut when the user returns.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-reads the badge on each resume, covering count changes made while the receiver
            // was unregistered.
            updateNotificationCount();
            applyFontScale(getResources().getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("refreshScreen");
            // Only the custom "refreshScreen" action is listened for, and it is paired with the
            // unregister call in onStop.
            registerReceiver(refreshReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // try keeps that from crashing onStop.
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fixed font scale as the About screen. It is reapplied on every resume, so a font-size
     * change made in device settings while the app was away is overridden again.
     */
    public void applyFontScale(Configuration configuration) {
        try {
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
