/*
 * Drives the side navigation drawer: it wires the header views, fills them when the drawer opens
 * and turns menu selections into activity launches and into dial, share and store intents.
 * getInstance keeps one shared object and reruns init on every call. init stores the given context
 * in a static field, fetches the API client and DataStore, and looks up the drawer views in that
 * context's window. Every launch method uses the last stored context, so getInstance must run
 * before any of them, and the drawer acts on whichever screen called it most recently.
 */
package core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.emergencyservice.VideoCapturePreview;
import com.obdetro.kavalansos.hometabs.AboutUs;
import com.obdetro.kavalansos.mobilecomplaint.MobileComplaintActivity;
import com.obdetro.kavalansos.myLocation.MyLocation;
import com.obdetro.kavalansos.otherservices.HelpLineActivity;
import com.obdetro.kavalansos.phoneDirectory.DistrictSelectionPage;
import com.obdetro.kavalansos.signup.createprofile.EditProfile;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The class manager for navigation menu <br/>
 * events are controlled from here.
 */
public class NavigationDrawer implements NavigationView.OnNavigationItemSelectedListener {
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private CircleImageView profileImage;
	private TextView nameView;
	private TextView phoneView;
	private TextView versionNumberView, serverLabel;
	private static Context appContext;
	private DataStore userData;
	private static NavigationDrawer instance;
	private SosApiClient session;

	public NavigationDrawer() {
	}

	private void updateServerLabel() {
		String activeServerUrl = session.getPushUrl();
		String demoUrl = AppConfig.demoUrl;

		// Leaves the label untouched when the header has no label view or the client has no push
		// URL.
		if (serverLabel == null || activeServerUrl == null || activeServerUrl.isEmpty()) {
			return;
		}

		try {
			// Compares parsed URLs rather than strings; a match shows "Demo Server", any other URL
			// clears the label, and a malformed URL is only logged.
			boolean isDemoServer = new URL(activeServerUrl).equals(new URL(demoUrl));
			serverLabel.setText(isDemoServer ? "Demo Server" : "");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "Call support": opens the dialer with the support number, as MyLocation's customer-care
	 * button does.
	 */
	public void callSupport() {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:18005550100"));
		// NEW_TASK lets the start succeed even when appContext is not an Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	public static NavigationDrawer getInstance(Context context) {
		// Reuses the single instance but always calls init, so the stored context and view
		// references switch to the caller's.
		if (instance == null) {
			instance = new NavigationDrawer();
		}
		instance.init(context);
		return instance;
	}

	private void showVersion() {
		PackageManager pkgmgr = appContext.getPackageManager();

		try {
			PackageInfo info = pkgmgr.getPackageInfo(appContext.getPackageName(), 0);
			// versionCode is only logged; the header shows the version label followed by
			// versionName, and a null versionName leaves the text as it was.
			int versionCode = info.versionCode;
			String versionName = info.versionName;

			Log.d("versionnumber", "version" + versionCode);
			Log.d("versionnumber", "version" + versionName);
			if (versionName != null) {
				versionNumberView.setText(appContext.getString(R.string.version) + " " + versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void initViews(boolean flag) {
		if (!flag) {
			return;
		}
		try {
			// Assumes appContext is an Activity; any other context throws here, the exception is
			// printed and the view fields keep what they held before.
			Window window = ((Activity) appContext).getWindow();
			View decorView = window.getDecorView();
			View contentView = decorView.findViewById(android.R.id.content);
			if (contentView == null) {
				return;
			}
			navigationView = contentView.findViewById(R.id.navigation_view);

			// Views are looked up only when the current layout contains the navigation view;
			// otherwise the fields keep their earlier references.
			if (navigationView != null) {
				navigationView.setNavigationItemSelectedListener(this);
				navigationView = contentView.findViewById(R.id.navigation_view);
				drawerLayout = contentView.findViewById(R.id.drawer_layout);

				AppUtils.applyFontToViews(navigationView, appContext);

				profileImage = navigationView.findViewById(R.id.navigation_header_profie_image);
				nameView = navigationView.findViewById(R.id.navigation_header_name);
				phoneView = navigationView.findViewById(R.id.navigation_header_Phonenumber);
				versionNumberView = navigationView.findViewById(R.id.navigation_version_no_tv);
				serverLabel = navigationView.findViewById(R.id.navigation_version_tv);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void openMyLocation() {
		Intent intent = new Intent(appContext, MyLocation.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);

	}

	/** Init the emergency help activity: the help-line list */
	private void openEmergencyHelp() {
		Intent intent = new Intent(appContext, HelpLineActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);

	}

	/** init, the edit profile activity */
	private void openEditProfile() {
		Intent intent = new Intent(appContext, EditProfile.class);
		intent.putExtra("regType", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	private void init(Context context) {
		this.appContext = context;
		// Fetches the shared API client without asking for a refresh, then the DataStore, both
		// bound to the new context.
		this.session = SosApiClient.getInstanceWithRefresh(appContext, false);
		userData = DataStore.getInstance(appContext);
		initViews(true);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {

		// The drawer is closed before any action, so it is already shut when the next screen
		// appears.
		drawerLayout.closeDrawers();

		// Each known item returns true right after starting its target; unknown ids reach the
		// final return true, so every selection is reported as handled.
		switch (menuItem.getItemId()) {

		case R.id.nav_myLocation: {
			openMyLocation();
			return true;
		}

		case R.id.nav_menu_help: {
			openEmergencyHelp();
			return true;
		}

		case R.id.nav_menu_edit_profile: {
			openEditProfile();
			return true;
		}

		case R.id.tabmenu_about: {
			instance.openActivity(AboutUs.class);
			return true;
		}

		case R.id.tabmenu_share: {
			instance.shareApp();
			return true;
		}

		case R.id.tabmenu_rate: {
			instance.rateApp();
			return true;
		}

		case R.id.nav_menu_phone_dir: {
			// Unlike the other launches, this intent carries no NEW_TASK flag.
			Intent intent = new Intent(appContext, DistrictSelectionPage.class);
			appContext.startActivity(intent);
			return true;
		}

		case R.id.nav_menu_complaint: {
			instance.openActivity(MobileComplaintActivity.class);
			return true;
		}

		case R.id.nav_menu_video_report: {
			instance.openActivity(VideoCapturePreview.class);
			return true;
		}
		}

		return true;
	}

	/**
	 * open the given activity
	 * 
	 * @param targetClass
	 */
	public void openActivity(Class targetClass) {
		Intent intent = new Intent(appContext, targetClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	/**
	 * refresh the navigation menu
	 */
	public void refreshMenu() {

		if (navigationView != null) {
			// Clearing first keeps inflateMenu from appending a second copy of the items.
			navigationView.getMenu().clear();
			navigationView.inflateMenu(R.menu.nav_menu);
		}
	}

	/**
	 * Launch the Google play app page to rate
	 */
	public void rateApp() {
		try {
			Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// NO_HISTORY keeps the store page off the back stack once the user leaves it.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			appContext.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// If no installed app handles the market scheme, the same details page is opened
			// through the web URL instead.
			appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appContext.getPackageName())));
		}
	}

	/**
	 * show/hide the navigation drawer
	 */
	public void showNavigationDrawer(int userType) {
		try {
			// The results of these two lookups are discarded; the header is filled from the
			// getTrinity getters further down.
			userData.getFullName();

			session.getProfileImage();

			// Acts as a toggle: an open drawer is closed, while a closed one is opened from the
			// left and only then has its header refreshed.
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawers();
			} else {
				drawerLayout.openDrawer(Gravity.LEFT);

				nameView.setText(userData.getTrinityFullName());
				phoneView.setText(userData.getTrinityRegMobileNo());
				// BitmapFactory.decodeFile returns null for a missing or unreadable path, which
				// clears the header image.
				profileImage.setImageBitmap(BitmapFactory.decodeFile(userData.getTrinityImagePath()));
				Log.d("showNavigationDrawer", "showNavigationDrawer: image==" + userData.getTrinityImagePath());
				showVersion();
				updateServerLabel();
			}

		} catch (Exception ex) {
			// Any failure, such as header views not found on this screen, is printed and the
			// drawer stays as it was.
			ex.printStackTrace();
		}
	}

	/**
	 * creating intent to share app to other apps
	 */
	public void shareApp() {
		String shareMessage = AppConfig.shareMessage;
		String subject = "I use Kavalan - SOS, so should you!";
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.setType("text/plain");
		// Wrapped in a chooser so the user picks the target app each time; the body text comes
		// from AppConfig.shareMessage.
		appContext.startActivity(Intent.createChooser(shareIntent, "Share"));
	}

}
