/*
 * Collects the second sign-up step: date of birth, address, town or pincode, district, an optional
 * work address and a profile photo. The account fields (mobile number, names, gender, password,
 * alternate number) are read from DataStore, where an earlier step saved them. On submit,
 * validateInput checks the form, submitRegistration builds a ProfileData and SosApiClient sends
 * it. Server replies come back through onResponse, keyed by an action code and a map key, and are
 * routed to the matching handler. The location button reverse-geocodes the device position to
 * prefill the address and town, and remembers the state name that validation checks.
 */
package com.obdetro.kavalansos.signup.createprofile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.login.ActivationDialog;
import com.obdetro.kavalansos.signup.register.TermsAndCondition;
import com.obdetro.kavalansos.userpreferences.CountryCode;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import core.AnalyticsApplication;
import core.AppUtils;
import core.DataStore;
import core.LoadingDialog;
import core.SosApiClient;
import core.location.LocationTracker;

import model.CityList;
import model.EmergencyContact;
import model.ProfileData;

import widget.DateTextWatcher;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import model.common.LocationM;

public class CreateProfile extends AppCompatActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, SosApiClient.ResponseListener,
		CompoundButton.OnCheckedChangeListener, DateTextWatcher.DateInputListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * camera uses the separate CAMERA_REQUEST.
	 */
	private static int REQUEST_PICK_IMAGE = 1;
	private static int REQUEST_COUNTRY_CODE = 2;
	private ImageView profileImageView;
	private String phoneNumber;
	/**
	 * Filled from the form by validateInput and from DataStore by submitRegistration, then read
	 * again by onSignUpResponse to save the user details, so they must still hold the submitted
	 * values when the reply arrives.
	 */
	private String firstName, dateOfBirth, lastName, gender, email, languageCode;
	private DataStore session;
	private LoadingDialog progressHelper;

	private TextView welcomeTextView;
	private Spinner districtSpinner;
	private ImageButton currentLocationButton;
	/**
	 * Read from the "regType" intent extra, defaulting to 0; in this class it is only logged when
	 * Next is pressed.
	 */
	private int registrationType;
	private LocationTracker locationHelper;
	private EditText dobField;
	private String alternatePhone;
	private EditText emailField;

	private EditText townField;

	private Button nextButton;
	private GoogleMap googleMap;
	private TextView languageTextView;

	private EditText addressField;

	private String address;

	private Context appContext;
	private LinearLayout updateButtonLayout;
	private SosApiClient userManager;
	private String workAddress;
	private EditText workAddressField;
	private String district;
	private String pincode;
	/**
	 * Stays empty until fetchLocation finds a non-empty state. While it is empty, validateInput
	 * accepts any state; once set, the lower-cased name must contain "tamil".
	 */
	private String stateName = "";
	/**
	 * Set by the gallery or camera handlers or by populateRegistrationDetail; its file extension
	 * becomes part of the uploaded image name.
	 */
	private String profileImagePath = "";

	/**
	 * Passed to restartLocationUpdates. A click on the location button resets it to false, and it
	 * becomes true after the first fetch.
	 */
	private Boolean locationRequested = false;
	private TreeSet<Integer> districtTree = new TreeSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile);
		// All setup shares one try block, so an exception in any step skips every later step and
		// leaves the fields after it unset.
		try {
			Configuration configuration = getResources().getConfiguration();
			resetFontScale(configuration);
			if (getSupportActionBar() != null) {
				getSupportActionBar().hide();
			}
			// Must be assigned before initViews, which calls fetchCityList on it.
			userManager = SosApiClient.getInstance(this);
			session = DataStore.getInstance(this);
			appContext = this;
			progressHelper = new LoadingDialog(this);
			// Default gender code; submitRegistration replaces it with the value stored in
			// DataStore.
			gender = String.valueOf(2);
			// Only its length is checked later, in populateRegistrationDetail, to decide whether
			// the address and languages are filled in.
			languageCode = session.getEmergencyNo1();
			initViews();
			// Read after initViews; reading it does not depend on any view.
			registrationType = getIntent().getIntExtra("regType", 0);
			// Needs welcomeTextView, which initViews has just bound.
			setWelcomeMessage();

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Analytics has its own try block so that a tracker failure cannot affect the screen setup
		// above.
		try {
			Tracker tracker = ((AnalyticsApplication) getApplication())
					.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
			tracker.setScreenName("User Profile");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views and click listeners, then starts the asynchronous city-list request. Its
	 * reply arrives as action 111 and fills the district spinner; until then the spinner has no
	 * items.
	 */
	private void initViews() {
		try {
			LinearLayout mainLayout = findViewById(R.id.myprofile_root_ll);
			updateButtonLayout = findViewById(R.id.updatebutton);
			currentLocationButton = findViewById(R.id.registrationCurrentLocation);
			currentLocationButton.setOnClickListener(this);
			dobField = findViewById(R.id.myprofile_et_dob);
			// The watcher reports back to this activity through onDateFormatted and onDateChanged.
			dobField.addTextChangedListener(new DateTextWatcher(dobField,
					CreateProfile.this));
			welcomeTextView = findViewById(R.id.welcomesMessage);
			nextButton = findViewById(R.id.myprofile_btn_next);
			nextButton.setOnClickListener(this);
			findViewById(R.id.myprofile_btn_cancel).setOnClickListener(this);
			profileImageView = findViewById(R.id.myprofile_iv_profile_picture);
			findViewById(R.id.myprofile_ib_choose_photo)
					.setOnClickListener(this);
			findViewById(R.id.myprofile_ib_take_photo).setOnClickListener(this);
			((CheckBox) findViewById(R.id.profile_cb_isPolice))
					.setOnCheckedChangeListener(this);
			townField = findViewById(R.id.et_town);
			emailField = findViewById(R.id.myprofile_et_email);
			findViewById(R.id.myprofile_et_country_code).setOnClickListener(this);
			addressField = findViewById(R.id.userdetails_et_address);
			districtSpinner = findViewById(R.id.discrict_spinner);
			userManager.fetchCityList();
			TextView termsView = findViewById(R.id.register_toc1);
			termsView.setOnClickListener(this);
			workAddressField = findViewById(R.id.myprofile_et_work_address);
			AppUtils.attachFieldTextWatcher(addressField);

			// Shows a placeholder picture until a photo is picked or loaded from the server.
			profileImageView.setBackgroundResource(R.drawable.ic_profile_female);
			AppUtils.applyFontToViews(mainLayout, this);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Copies the form into fields, then checks them in a fixed order: date of birth, address,
	 * pincode, district, state. The first failure shows one dialog, field error or toast and
	 * leaves the result false. True is returned only when every check passes. An exception outside
	 * the date parsing is printed and also yields false.
	 */
	private Boolean validateInput() {
		Boolean returnval = false;
		try {
			dateOfBirth = dobField.getText().toString().trim();
			email = emailField.getText().toString().trim();

			pincode = townField.getText().toString().trim();
			address = addressField.getText().toString().trim();
			workAddress = workAddressField.getText().toString();
			// With no selection the district becomes the placeholder text R.string.district, which
			// the district check below rejects.
			district = districtSpinner.getSelectedItem() != null ? districtSpinner.getSelectedItem().toString() : getString(R.string.district);

			if (dateOfBirth == null || dateOfBirth.isEmpty()) {
				AppUtils.showAlertDialog(
						this,
						getResources().getString(
								R.string.validation_signup_dob_empty), "",
						progressHelper, false);
			} else {

				Boolean isDobValid = false;
				try {

					StringBuilder numberBuilderDob = new StringBuilder();
					// The regex removes every character other than a digit, dots included, so
					// "05-08-2001" becomes "05082001".
					String dobS = dateOfBirth.replaceAll("[^\\d.]|\\.", "");
					numberBuilderDob.append(dobS);

					// Exactly eight digits are required, matching ddMMyyyy; for example "5-8-2001"
					// leaves six digits and is rejected here.
					if (numberBuilderDob.toString().length() != 8) {

						AppUtils.showAlertDialog(this,
								"Please enter valid Date of Birth", "",
								progressHelper, false);
					} else {

						// Formatting today and parsing it back drops the time of day, so the
						// comparison and the day count below both work from midnight.
						// SimpleDateFormat is lenient by default, so an out-of-range day or month
						// rolls over instead of failing.
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
						String dateNow = sdf.format(new Date());
						Date todaysDate = sdf.parse(dateNow);

						Date enteredDate = sdf.parse(dateOfBirth);
						// Only dates after today fail this check; today's own date passes it and
						// then fails the age check.
						Boolean isDateBigger = enteredDate.after(todaysDate);


						if (isDateBigger) {
							AppUtils.showAlertDialog(
									this,
									"Please enter valid Date of Birth", "",
									progressHelper, false);
						} else {
							/* 13 years * 365 days + 3 leap days = 4748 days
                                    1000*60*60*24L = 86400000 milliseconds in a day */
							int days = (int) ((todaysDate.getTime() - enteredDate
									.getTime()) / (1000*60*60*24L));


							if (days < 4748) {
								AppUtils.showAlertDialog(
										this,
										getResources()
												.getString(
														R.string.validation_age_below_13),
										"", progressHelper, false);
							} else {
								isDobValid = true;
							}
						}
					}
				} catch (Exception exception) {
					AppUtils.showAlertDialog(this,
							"Please enter valid Date of Birth", "",
							progressHelper, false);
				}

				// Address and pincode errors appear inline on their fields rather than in dialogs.
				if (isDobValid) {
					if (address == null || address.isEmpty()) {
						addressField.setError(getResources()
								.getString(
										R.string.validation_signup_address_empty));
					} else {
						if (pincode == null || pincode.isEmpty()) {
							townField.setError(getResources()
									.getString(
											R.string.validation_signup_pincode_empty));
						} else {
							// Falls back to "2", the same default set in onCreate.
							if (gender.isEmpty()) {
								gender = String.valueOf(2);
							}

							if (getString(R.string.district).equals(district)) {
								AppUtils.showAlertDialog(
										this,
										getResources()
												.getString(
														R.string.district_mandatory_popup),
										"", progressHelper, false);
							} else {

								// A state obtained from location must contain "tamil"; with no
								// state known, the check is skipped.
								if (!stateName.isEmpty()) {
									if (!stateName.toLowerCase().contains("tamil")) {
										Toast.makeText(this, getString(R.string.get_address_state_error), Toast.LENGTH_SHORT).show();
									} else {
										returnval = true;
									}
								} else {
									returnval = true;
								}

							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnval;
	}

	private void openTermsPage() {
		Intent termsIntent = new Intent(this, TermsAndCondition.class);
		startActivity(termsIntent);
	}

	/**
	 * Expects the list to hold the status at index 0 and a message at index 1. A list with one
	 * element throws at index 1, and the catch below logs it.
	 */
	private void onSignUpResponse(List<Object> arrayList) {
		try {
			progressHelper.dismiss();
			Log.d("SIGN_UP_API", "newSignUpResponseAPI: " + "SIGN_UP_API");
			if (arrayList != null && arrayList.size() > 0) {

				String status = arrayList.get(0).toString();
				String msg = arrayList.get(1).toString();

				// On "Success" the steps run in order: save the entered details, generate and
				// store an OTP, set activation status 2, send the OTP for verification to the
				// registered mobile, then open the activation screen.
				if (status.equalsIgnoreCase("Success")) {
					Toast.makeText(CreateProfile.this,
							"Registered Successfully", Toast.LENGTH_LONG)
							.show();

					session.saveTrinityUserDetails(phoneNumber,
							firstName, lastName, profileImagePath,
							address, alternatePhone, pincode, dateOfBirth,
							district);

					String otp = AppUtils.generateOtp();
					session.saveOtp(otp);

					session.saveActivationStatus(2);
					userManager.verifyOtp(
							session.getTrinityRegMobileNo(), otp);
					openActivation();
				} else {

					// Any other status shows the server's message.
					AppUtils.showSimpleAlert(CreateProfile.this, msg, "",
							true);
				}

			} else {
				Log.d("SIGN_UP_API", "newSignUpResponseAPI: "
						+ "SIGN_UP_API NULL");
			}
		} catch (Exception ex) {
			Log.d("CreateProfile::",
					"newSignUpResponseAPI: " + ex.getMessage());
		}

	}

	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int CAMERA_REQUEST = 1888;

	/**
	 * Asks for a portrait, front-facing capture. No output URI is given, so ACTION_IMAGE_CAPTURE
	 * returns only a small bitmap in the "data" extra, which setProfileImageFromCamera reads.
	 */
	private void openCamera() {
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cameraIntent.putExtra("android.intent.extras.CAMERA_FACING",android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	/**
	 * Opens the external image store for picking; the chosen Uri comes back under
	 * REQUEST_PICK_IMAGE.
	 */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
	}

	/**
	 * Connects the tracker and restarts updates with the previous flag, then marks location as
	 * requested. If the tracker is not ready yet, nothing is filled in and the user must press the
	 * button again. When it is ready, one coordinate pair is reverse-geocoded three times, for the
	 * state, the address line and the locality.
	 */
	private void fetchLocation() {
		try {

			LocationTracker.connect();
			locationHelper.restartLocationUpdates(locationRequested);
			locationRequested = true;

			if (locationHelper.isReady()) {


				double longitude = locationHelper.getLongitude();
				double latitude = locationHelper.getLatitude();


				LocationM locationM = AppUtils.reverseGeocodeLocation(
						CreateProfile.this, latitude, longitude);

				String cityName = AppUtils.getAddressFromLocation(
						CreateProfile.this, latitude, longitude);
				String localityName = AppUtils.getLocalityName(
						CreateProfile.this, latitude, longitude);

				// Current location state

				if (locationM.getStateName() != null && locationM.getStateName().length() > 0) {
					// An empty state leaves any earlier value in place.
					stateName = locationM.getStateName();
				}

				// The error string is returned as a sentinel; in that case only a hint is set. On
				// success the button switches to its disabled drawable and the address is filled
				// in.
				if (cityName.equals(getString(R.string.get_address_error))) {
					addressField
							.setHint(getString(R.string.home_door_no_street_mandatory));

				} else {
					currentLocationButton
							.setBackgroundResource(R.drawable.recenter_disable);

					addressField.setText(cityName);
				}

				// The returned text equals the hint string when no locality was found, so it is
				// shown as a hint rather than as text.
				if (localityName.equals(getString(R.string.village_town_mandatory))) {
					townField.setHint(localityName);
				} else {
					townField.setText(localityName);
				}
			}
		} catch (Exception e) {
			Log.e("Location fetch Error : ", e.toString());
		}
	}

	/**
	 * Looks up the device's country ISO and dial code through AppUtils; failures are logged and
	 * ignored.
	 */
	private void setDefaultCountryCode() {
		try {
			String countryName = AppUtils.getCountryIsoFromDevice(this);
			String countryCode = AppUtils.getCountryDialCode(this);


		} catch (Exception e) {
			Log.d("Edit Profile", "setDefaultCountryCode -" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Shows the captured bitmap turned 90 degrees, for example 160×120 becoming 120×160. The
	 * MediaStore copy, whose path becomes profileImagePath, is made from the bitmap as received,
	 * before rotation. Missing extras throw, and the catch logs it.
	 */
	private void setProfileImageFromCamera(Intent intent) {
		try {
			Bitmap imageBitmap = (Bitmap) intent.getExtras().get("data");
			// Show the captured image rotated by 90 degrees
			Matrix matrix = null;
			if (imageBitmap != null) {
				matrix = new Matrix();
				matrix.postRotate(90);

				Bitmap rotatedimageBitmap = Bitmap.createBitmap(imageBitmap, 0,
						0, imageBitmap.getWidth(), imageBitmap.getHeight(),
						matrix, true);

				profileImageView.setImageBitmap(rotatedimageBitmap);
			}
			Uri imageUri = AppUtils.insertBitmapIntoMediaStore(CreateProfile.this,
					imageBitmap);
			profileImagePath = AppUtils.getRealPathFromUri(CreateProfile.this,
					imageUri);
		} catch (Exception e) {
			Log.d("CreateProfile:", "setProfileImageFromCamera: "
					+ e.getMessage());
		}
	}

	/**
	 * Resolves the picked Uri to a file path through the media DATA column, falling back to the
	 * Uri's own path when the query gives no cursor. It then loads the bitmap with rotation
	 * applied and scales it to 512 px wide, keeping the aspect ratio.
	 */
	@SuppressWarnings("deprecation")
	private void setProfileImageFromGallery(Intent intent) {
		try {
			Uri selectedImage = intent.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = null;
			if (selectedImage != null) {
				cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
			}
			if (cursor != null) {
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				profileImagePath = cursor.getString(columnIndex);
				cursor.close();
			} else {
				if (selectedImage != null) {
					profileImagePath = selectedImage.getPath();
				}
			}

			Bitmap selectedImageBitmap = AppUtils
					.loadRotatedBitmap(profileImagePath);

			// When the bitmap cannot be loaded, the preview is left unchanged, but
			// profileImagePath already holds the new path.
			if (selectedImageBitmap == null) {
				return;
			}
			// For example, a 1024×768 image scales to 512×384 (768 × 0.5).
			int targetWidth = 512;
			int targetHeight = (int) (selectedImageBitmap.getHeight()
					* (512.0 / selectedImageBitmap.getWidth()));

			Bitmap result = Bitmap.createScaledBitmap(selectedImageBitmap,
					targetWidth, targetHeight, true);
			profileImageView.setImageBitmap(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs from every onResume but requests the map only while googleMap is null. The callback
	 * enables the my-location layer when fine or coarse location is granted, and otherwise asks
	 * for the permissions.
	 */
	private void setupMap() {
		try {
			if (googleMap == null) {
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.status_map);
				mapFragment.getMapAsync(new OnMapReadyCallback() {

					@Override
					public void onMapReady(GoogleMap map) {
						googleMap = map;

						if (ContextCompat.checkSelfPermission(
								appContext,
								Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
								&& ContextCompat.checkSelfPermission(
										appContext,
										Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							AppUtils.requestLocationPermissions(appContext);
						} else {
							googleMap.setMyLocationEnabled(true);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openActivation() {
		Intent intent = new Intent(this, ActivationDialog.class);
		startActivity(intent);
	}

	/**
	 * The picker returns a code and an ISD extra; onActivityResult shows the ISD and keeps the
	 * code as the field's tag.
	 */
	private void openCountryCodePicker() {
		Intent in = new Intent(this, CountryCode.class);
		startActivityForResult(in, REQUEST_COUNTRY_CODE);
	}

	/**
	 * Runs only after validateInput succeeds. It adds the account data stored in DataStore, builds
	 * a ProfileData and registers asynchronously; the reply comes back as action 1 to
	 * onSignUpResponse.
	 */
	@SuppressLint("HardwareIds")
	private void submitRegistration() {
		try {

			if (validateInput()) {

				phoneNumber = session.getCreateAccountMobileNo();
				firstName = session.getCreateAccountFirstName();
				lastName = session.getCreateAccountLastName();
				gender = session.getCreateAccountGender();
				alternatePhone = session.getCreateAccountAltNumber();

				ProfileData userProfile = new ProfileData();
				userProfile.setTag(userManager.getSignUpTag());
				userProfile.setMobileNumber(phoneNumber);
				userProfile.setRegistrationFlag(String.valueOf(1));
				userProfile.setMobileCountryCode(session.getCreateAccountMobileCountryCode());
				userProfile.setEmail(session.getCreateAccountEmail());
				userProfile.setPassword(session.getCreateAccountPassword());
				userProfile.setFirstName(firstName);

				userProfile.setLastName(lastName);
				// Turns the displayed date into server order, for example "15-06-2010" into
				// "2010-06-15".
				userProfile.setDateOfBirth(formatDobForServer(dateOfBirth));
				userProfile.setGender(gender);
				// The second setEmail call replaces the one above it, so the form's email is the
				// value sent.
				userProfile.setEmail(email);
				// The image name is the mobile number, a timestamp, a dot and the picked file's
				// extension.
				userProfile.setImageName(phoneNumber + AppUtils.getTimestampForFile()
						+ "." + AppUtils.getFileExtension(profileImagePath));
				userProfile.setImagePath(session.getCreateProfileImagePath());
				// Likewise, this path replaces the one stored in DataStore.
				userProfile.setImagePath(profileImagePath);
				userProfile.setDistrict(district);
				userProfile.setAddress(addressField.getText().toString());
				userProfile.setPincode(pincode);

				// The device identifier is attached only when READ_PHONE_STATE is granted, and the
				// registered mobile number is used when the id is null. Without the permission, a
				// toast appears and the permission is requested, but registration still proceeds
				// without an identifier.
				if (AppUtils.hasPermission(this,
						Manifest.permission.READ_PHONE_STATE)) {
					String uuid = DataStore.getUniqueId(this);
					String number = session.getTrinityRegMobileNo();
					session.saveUuidFlag();
					if (uuid != null) {
						userProfile.setImei(uuid);
					} else {
						userProfile.setImei(number);
					}
				} else {
					Toast.makeText(
							this,
							"Please enable the requested permission for the app to function properly",
							Toast.LENGTH_SHORT).show();
					AppUtils.requestPermissionIfMissing(this,
							Manifest.permission.READ_PHONE_STATE);
				}

				// The optional fields are sent only when non-empty.
				if (workAddress != null && !workAddress.isEmpty()) {
					userProfile.setWorkAddress(workAddress);
				}

				if (alternatePhone != null && !alternatePhone.isEmpty()) {
					userProfile.setAlternatePhone(alternatePhone);
				}

				userManager.registerUser(userProfile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With permission granted, the location is fetched at once. Otherwise the permission is
	 * requested, and onRequestPermissionsResult fetches only for request code 1.
	 */
	private void checkLocationPermission() {
		if (AppUtils.hasPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			fetchLocation();
		} else {
			AppUtils.requestPermissionIfMissing(this,
					Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}

	/**
	 * Builds "welcome text, space, dial code, space, mobile number". A dial code without "+" is
	 * replaced by "+91".
	 */
	@SuppressLint("SetTextI18n")
	private void setWelcomeMessage() {
		try {
			setDefaultCountryCode();
			String countryCode = AppUtils.getDialCodeForCountry(this,
					session.getCreateAccountMobileCountryCode());
			if (!countryCode.contains("+")) {
				countryCode = "+91";
			}
			String phone = countryCode + " " + session.getCreateAccountMobileNo();
			welcomeTextView.setText(getResources().getString(R.string.welcome)
					+ " " + phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first list element must be a CityList, whose names feed the district adapter. A null
	 * list throws, and the catch logs it.
	 */
	private void onCityListResponse(List<Object> list) {
		try {

			progressHelper.dismiss();
			CityList cityListJson = (CityList) list.get(0);
			List<String> cityList = cityListJson.getCityNames();

			DistrictAdapter districtAdapter = new DistrictAdapter(this,
					R.layout.district_row, cityList);
			districtSpinner.setAdapter(districtAdapter);
			districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view,
						int position, long l) {
					// Child 0 of the spinner is the view showing the current choice; it is
					// recoloured black on every selection.
					View v = adapterView.getChildAt(0);
					((TextView) v).setTextColor(Color.BLACK);

					districtSpinner.setSelection(position, true);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		} catch (Exception e) {
			Log.d("CreateProfile::", "cityListResponse:  " + e.getMessage());
		}
	}

	/**
	 * Handles the edit-profile reply. The status must parse as an integer; on 1 the stored user
	 * details and profile image are cleared and the screen closes. A non-numeric status throws,
	 * and the catch prints it.
	 */
	private void onEditProfileResponse(List<Object> arrayList) {
		try {
			progressHelper.dismiss();

			if (arrayList != null) {
				if ((arrayList.size() > 0)) {

					String status = arrayList.get(0).toString();
					String msg = arrayList.get(1).toString();

					if (Integer.valueOf(status) == 1) {

						userManager.clearUserDetails();
						AppUtils.deleteProfileImage(this);
						finish();
						Toast.makeText(CreateProfile.this, msg, Toast.LENGTH_LONG)
								.show();
					} else {

						AppUtils.showSimpleAlert(CreateProfile.this, msg, "",
								true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the form from the first ProfileData in the list and converts the date of birth from
	 * yyyy-MM-dd for display. For the stored image path, the file name after the last '/' is
	 * looked up in the app's private files; a local file with that name is used instead of the
	 * remote path.
	 */
	private void populateRegistrationDetail(List<Object> list) {
		try {
			ProfileData userProfile = (ProfileData) list.get(0);
			String email = userProfile.getEmail();
			phoneNumber = userProfile.getMobileNumber();
			String dob = userProfile.getDateOfBirth();
			String pincode = userProfile.getPincode();
			townField.setText(pincode);
			dobField.setError(null);
			emailField.setText(email);
			welcomeTextView.setVisibility(View.GONE);
			dobField.setText(formatDobForDisplay(dob));
			String imagePath = userProfile.getImagePath();
			AppUtils.loadImageWithCache(this, session.getProfileImageUrl(),
					"ic_profimg", profileImageView);

			if (imagePath != null && !imagePath.isEmpty()) {
				// For example, ".../photos/abc.jpg" gives "abc.jpg". A path ending in '/' gives an
				// empty name and leaves profileImagePath unchanged.
				String imageFilename = imagePath.substring(imagePath
						.lastIndexOf('/') + 1);
				if (!imageFilename.isEmpty()) {
					File imageLocalPath = getFileStreamPath(imageFilename);
					if (imageLocalPath.exists()) {
						imagePath = imageLocalPath.getPath();
					}
					profileImagePath = imagePath;
				}
			} else {
				profileImagePath = "";
			}
			if (userProfile.getWorkAddress() != null && !userProfile.getWorkAddress().isEmpty()) {
				workAddressField.setText(userProfile.getWorkAddress());
			}
			if (userProfile.getMobileCountryCode() != null && !userProfile.getMobileCountryCode().isEmpty()) {
				String countryCode = AppUtils
						.getDialCodeForCountry(this, userProfile.getMobileCountryCode());
			} else {
				setDefaultCountryCode();
			}
			// The address and language list are filled only when languageCode is non-empty.
			// Language names are joined with commas, for example "A,B".
			if (languageCode.length() > 0) {
				addressField.setText(userProfile.getAddress());
				List<EmergencyContact> listLanguage = userProfile.getLanguages();

				List<String> languageArray = new ArrayList<>();
				for (int i = 0; i < listLanguage.size(); i++) {
					languageArray.add(listLanguage.get(i).getName());
					Log.d("RegistrationDetail",
							"lang  : " + listLanguage.get(i).getName());
				}

				if (languageArray.size() > 0) {
					String str = TextUtils.join(",", languageArray);
					Log.d("RegistrationDetail", "selectedLanguage : " + str);
					languageTextView.setText(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when an EditText has focus; the address field's token serves because the soft
	 * keyboard is hidden per window.
	 */
	private void hideKeyboard() {

		if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(
						addressField.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Applies the watcher's formatted text and clamps the cursor to its length. Text longer than
	 * the ten characters of dd-MM-yyyy is cut, for example "12-05-20011" becoming "12-05-2001".
	 */
	@Override
	public void onDateFormatted(String date, int position) {
		try {
			if (date != null && !date.equalsIgnoreCase("")) {
				dobField.setText(date);
				dobField.setSelection(position < date.length() ? position : date.length());

				String fullDateString = dobField.getText().toString();
				if (fullDateString != null
						&& !fullDateString.equalsIgnoreCase("")
						&& fullDateString.length() > 10) {
					String fullTime = fullDateString.substring(0, 10);
					dobField.setText(fullTime);
					dobField.setSelection(position >= date.length() ? date.length() : position);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only trims text beyond ten characters and puts the cursor at the length of the reported
	 * date.
	 */
	@Override
	public void onDateChanged(String date, int position) {
		try {
			if (date != null && !date.equalsIgnoreCase("")) {

				String fullDateString = dobField.getText().toString();
				if (fullDateString != null
						&& !fullDateString.equalsIgnoreCase("")
						&& fullDateString.length() > 10) {
					String fullTime = fullDateString.substring(0, 10);
					dobField.setText(fullTime);
					dobField.setSelection(date.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Portrait is forced again on every return, since the camera or picker may have changed
		// orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			// Each request code is checked independently. A gallery result that is not OK is
			// ignored, and a camera result with null data is ignored without an alert.
			if ((requestCode == REQUEST_PICK_IMAGE) && (data != null)) {
				if (resultCode == RESULT_OK) {
					setProfileImageFromGallery(data);
				}
			}
			if ((requestCode == CAMERA_REQUEST) && (data != null)) {
				if (resultCode == RESULT_OK) {
					setProfileImageFromCamera(data);

				} else {
					AppUtils.showSimpleAlert(CreateProfile.this,
							"This Image cannot be uploaded", "", false);
				}

			}
			// Null data is tolerated here because it is checked together with the result code.
			if (requestCode == REQUEST_COUNTRY_CODE) {
				if (resultCode == RESULT_OK && data != null) {
					String countryCode = data
							.getStringExtra(CountryCode.EXTRA_COUNTRY_CODE);
					String countryISD = data
							.getStringExtra(CountryCode.EXTRA_COUNTRY_ISD);
					TextView countryCodeField = findViewById(R.id.myprofile_et_country_code);
					countryCodeField.setText(countryISD);
					countryCodeField.setTag(countryCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the default back handling closes the screen.
		hideKeyboard();
		super.onBackPressed();
	}

	/**
	 * Slides the update-button layout 10 px down when the police checkbox is ticked and back to 0
	 * when it is cleared.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		try {

			if (isChecked) {
				updateButtonLayout.animate().translationY(10.0F);
				Animation animate = new AlphaAnimation(0.0f, 1.0f);
				animate.setInterpolator(new DecelerateInterpolator());

				animate.setDuration(1000);
			} else {
				updateButtonLayout.animate().translationY(0.0F);
			}

		} catch (Exception ex) {
			Log.d("CreateProfile:", "onCheckedChanged:  " + ex.getMessage());
		}
	}

	@Override
	public void onClick(View view) {
		String permissionToCheck;
		// Dispatches on the clicked view's id; storage and camera access are checked first and
		// requested when missing.
		switch (view.getId()) {
		case R.id.register_toc1:
			openTermsPage();
			break;
		case R.id.myprofile_ib_choose_photo:
			permissionToCheck = Manifest.permission.READ_EXTERNAL_STORAGE;
			if (AppUtils.hasPermission(this, permissionToCheck)) {
				openGallery();
			} else {
				Toast.makeText(
						this,
						"Please enable the requested permission for the app to function properly",
						Toast.LENGTH_SHORT).show();
				AppUtils.requestPermissionIfMissing(this, permissionToCheck);
			}

			break;
		case R.id.myprofile_ib_take_photo:
			permissionToCheck = Manifest.permission.CAMERA;
			if (AppUtils.hasPermission(this, permissionToCheck)) {
				openCamera();
			} else {
				Toast.makeText(
						this,
						"Please enable the requested permission for the app to function properly",
						Toast.LENGTH_SHORT).show();
				AppUtils.requestPermissionIfMissing(this, permissionToCheck);
			}

			break;
		case R.id.myprofile_et_country_code:
			try {
				openCountryCodePicker();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.id.myprofile_btn_cancel:

			// Zero animations are set before going back, so the cancel action closes without a
			// transition.
			overridePendingTransition(0, 0);
			onBackPressed();
			break;
		case R.id.myprofile_btn_next:
			// Registration is attempted only with a connection; otherwise a no-internet dialog is
			// shown.
			if (AppUtils.isConnected(this)) {
				Log.d("CreateProfile", "registration_Mode==" + registrationType);
				hideKeyboard();
				submitRegistration();
			} else {
				AppUtils.showNoInternetDialog(this, nextButton);
			}
			break;
		case R.id.registrationCurrentLocation:
			// Resetting the flag makes the next fetch restart updates with false.
			locationRequested = false;
			checkLocationPermission();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the Done action submits; returning true consumes every editor action, Done or not.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (AppUtils.isConnected(this)) {
				submitRegistration();
			} else {
				AppUtils.showNoInternetDialog(this, nextButton);
			}
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Fetches the location only when request code 1 carries exactly one permission, fine
		// location, and it was granted.
		if (requestCode == 1) {
			if (permissions.length == 1
					&& Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				fetchLocation();
			}

		}
	}

	/**
	 * Routes each asynchronous reply by action code: 13 to the registration detail, 111 to the
	 * city list, 1 to sign-up and 6 to edit profile. Each case reads its own map key and logs its
	 * own failures, so one bad reply cannot escape onResponse.
	 */
	@Override
	public void onResponse(Map<String, List<Object>> listMap, int action) {
		switch (action) {
		case 13:
			try {
				List<Object> list = listMap.get("getRegDetail");
				if (list != null) {
					if (list.size() > 0) {
						populateRegistrationDetail(list);
					}
				}
			} catch (Exception e) {
				Log.d("CreateProfile",
						"OnAPIResponseComplete: " + e.getMessage());
			}
			break;
		case 111:
			try {
				onCityListResponse(listMap.get("cityListJSON"));
			} catch (Exception e) {
				Log.d("CreateProfile",
						"OnAPIResponseComplete: " + e.getMessage());
			}
			break;

		case 1:
			try {
				onSignUpResponse(listMap.get("signUp"));
			} catch (Exception ex) {
				Log.d("CreateProfile",
						"OnAPIResponseComplete: " + ex.getMessage());
			}
			break;
		case 6:
			try {
				onEditProfileResponse(listMap.get("editProfile"));
			} catch (Exception e) {
				Log.d("CreateProfile",
						"OnAPIResponseComplete: " + e.getMessage());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on every return to the screen. It gets the API client again, requests the map if not
	 * yet ready, obtains the location tracker and restarts updates with the current flag.
	 * fetchLocation relies on the tracker assigned here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		userManager = SosApiClient.getInstance(this);
		setupMap();
		locationHelper = LocationTracker.getInstance(this, false);
		locationHelper.restartLocationUpdates(locationRequested);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			// Stops the analytics session reported as started in onResume.
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pins the font scale to 1 so the system text-size setting does not enlarge text; scaled
	 * density then equals plain density.
	 */
	public void resetFontScale(Configuration configuration) {
		try {

			configuration.fontScale = 1.0f;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			metrics.scaledDensity = configuration.fontScale * metrics.density;
			getBaseContext().getResources().updateConfiguration(configuration,
					metrics);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts "2010-06-15" to "15-06-2010". An unparseable string returns null; a null argument
	 * is not caught here.
	 */
	public String formatDobForDisplay(String d) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = sdf1.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		return new SimpleDateFormat("dd-MM-yyyy").format(date);
	}

	/**
	 * The reverse of formatDobForDisplay: "15-06-2010" becomes "2010-06-15", and an unparseable
	 * string returns null.
	 */
	public static String formatDobForServer(String d) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
		Date date;
		try {
			date = sdf1.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

}
