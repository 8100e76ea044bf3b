/*
 * Lets a signed-up user edit address, pincode, alternate phone, date of birth and district, sends
 * them to the server, and stores the accepted values locally. onCreate wires the views, asks the
 * API client for the district list and fills the fields from the stored profile. Replies come back
 * through onResponse, keyed by request code: the district list fills the spinner, and the update
 * reply saves the values and closes the screen. The Next button and the keyboard's Done key both
 * go through submitProfile, which validates, shows the loading dialog and sends the update. The
 * contact and country-code pickers return through onActivityResult, and the location button fills
 * address and pincode from the current fix.
 */
package com.obdetro.kavalansos.signup.createprofile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import model.ProfileData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class EditProfile extends AppCompatActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, SosApiClient.ResponseListener {

    /**
     * Shows the chosen ISD code with a flag and keeps the ISO code as its tag; the ISD value sets
     * the alternate phone length limit.
     */
    private EditText countryCodeField;
    private EditText alternatePhoneField;
    private EditText pincodeField;
    private EditText addressField;
    private EditText dateOfBirthField;
    private Spinner districtSpinner;
    private Button nextButton;

    /**
     * Always this activity; set in onCreate and used by the map callback for its permission
     * checks.
     */
    private Context context;

    private SosApiClient profileService;
    private SimpleDateFormat dateFormat;
    private DataStore userPrefs;

    /**
     * Becomes true once the user asks for the current address, and is passed to the location
     * tracker on each resume.
     */
    private Boolean locationFetched = false;
    private GoogleMap googleMap;
    private LocationTracker locationTracker;

    /**
     * Working copies of the profile: loadProfile fills them from stored details, validateInput
     * overwrites them from the fields, sendProfileUpdate sends them, and the success reply saves
     * them.
     */
    private String address;
    private String pincode;
    private String alternatePhone;
    private String dateOfBirth;
    private String district;

    /**
     * Shown while a request runs; while it is showing, submitProfile refuses a second submit.
     */
    private LoadingDialog loadingHelper;

    /**
     * Finds the form's views, routes clicks to onClick and the alternate phone's editor action to
     * onEditorAction, then applies the app font to every view under the root layout.
     */
    private void initViews() {
        try {
            LinearLayout registrationRootView = findViewById(R.id.myprofile_root_ll);

            ImageButton currentLoc_Ib = findViewById(R.id.registrationCurrentLocation);
            nextButton = findViewById(R.id.myprofile_btn_next);
            ImageButton cancelButton = findViewById(R.id.myprofile_btn_cancel);
            ImageView addContact_Ib = findViewById(R.id.addContact_Ib);

            pincodeField = findViewById(R.id.activity_medical_pincode);
            addressField = findViewById(R.id.userdetails_et_address);
            countryCodeField = findViewById(R.id.myprofile_et_country_code);
            alternatePhoneField = findViewById(R.id.myprofile_et_alternate_phone);
            dateOfBirthField = findViewById(R.id.myprofile_et_dob);
            districtSpinner = findViewById(R.id.discrict_spinner);

            currentLoc_Ib.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            addContact_Ib.setOnClickListener(this);
            countryCodeField.setOnClickListener(this);
            // Only the alternate phone field can submit from the keyboard.
            alternatePhoneField.setOnEditorActionListener(this);
            dateOfBirthField.setOnClickListener(this);
            AppUtils.attachFieldTextWatcher(addressField);

            AppUtils.applyFontToViews(registrationRootView, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the fields into the working strings, then checks in order: date of birth present, not
     * in the future, old enough, address, pincode, district chosen, and alternate phone different
     * from the account number. The first failure is shown and false is returned. An exception, for
     * example an unparseable date, is logged and also gives false.
     */
    private Boolean validateInput() {
        Boolean isValid = false;
        try {
            pincode = pincodeField.getText().toString().trim();
            address = addressField.getText().toString().trim();
            alternatePhone = alternatePhoneField.getText().toString().trim();
            // Before the district list has loaded nothing is selected: that counts as the placeholder.
            district= districtSpinner.getSelectedItem() != null ? districtSpinner.getSelectedItem().toString() : getString(R.string.district);
            dateOfBirth = dateOfBirthField.getText().toString().trim();

            if(dateOfBirth.isEmpty()){
                AppUtils.showAlertDialog(EditProfile.this,
                        getResources().getString(R.string.validation_signup_dob_empty), "", loadingHelper, false);
                return isValid;
            }else{
                // Today's date is formatted and parsed back with the same pattern, so both dates
                // sit at midnight and the difference counts whole days.
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy");
                String currentDate= simpleDate.format(new Date());
                Date toDate = simpleDate.parse(currentDate);
                Date fromDate = simpleDate.parse(dateOfBirth);
                if(fromDate.after(toDate)){
                    AppUtils.showAlertDialog(EditProfile.this,
                            "Please enter valid Date of Birth", "", loadingHelper, false);
                    return isValid;
                }
                // Example: a birth date ten years back gives about 3652 days, which is under 4748,
                // so the age alert is shown.
                long diff = toDate.getTime() - fromDate.getTime();
                // Integer division by the 86,400,000 ms in a day keeps whole days only.
                int diffDays = (int) (diff / (24 * 1000 * 60 * 60));
                if(diffDays<4748){
                    AppUtils.showAlertDialog(EditProfile.this,
                            getResources().getString(R.string.validation_age_below_13), "", loadingHelper, false);
                    return isValid;
                }
            }

            // The remaining checks stop at the first failure. Field errors focus that field, while
            // the district check uses a dialog, as a Spinner has no setError.
            if (address == null || address.isEmpty()) {
                addressField.requestFocus();
                addressField.setError(getResources().getString(
                        R.string.validation_signup_address_empty));
            } else if (pincode == null || pincode.isEmpty()) {
                pincodeField.requestFocus();
                pincodeField.setError(getResources().getString(
                        R.string.validation_signup_pincode_empty));
            }
            else if (getString(R.string.district).equals(district)) {
                AppUtils.showAlertDialog(EditProfile.this,
                        getResources().getString(R.string.district_mandatory_popup), "", loadingHelper, false);

            }
            else if (!alternatePhone.isEmpty()
                    && alternatePhone.equals(userPrefs
                    .getCreateAccountMobileNo())) {
                alternatePhoneField.requestFocus();
                alternatePhoneField
                        .setError(getResources()
                                .getString(
                                        R.string.validation_signup_alt_asregmob));
            } else {
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    @SuppressLint("Recycle")
    private void handleContactResult(Intent data) {
        try {
            Cursor cursor = null;
            // A result with no data URI leaves the cursor null and the field unchanged.
            Uri uri = data.getData();
            if (uri != null) {
                cursor = getContentResolver().query(uri, null, null, null,
                        null);
            }
            if (cursor != null) {
                cursor.moveToFirst();

                String phone = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                cursor.close();

                // For numbers with the +91 prefix, only the last 10 digits are kept. If 10 or
                // fewer remain after removing non-digits, the field is left unchanged.
                if (phone.contains("+91")) {
                    // Example: "+91 12345 67890" becomes "911234567890", which is 12 digits, so
                    // the last 10, "1234567890", are kept.
                    phone = phone.replaceAll("[\\D]", "");
                    if (phone.length() > 10) {
                        phone = phone.substring(phone.length() - 10);
                        phone = phone.replaceAll("\"\"\\s+ {2}", "");
                        phone = phone.replaceAll("[\\D]", "");
                        alternatePhoneField.setText(phone.replace(" ", ""));
                    }
                } else {
                    // Numbers without the prefix keep every digit, and focus moves to the field.
                    phone = phone.replaceAll("\"\"\\s+ ", "");
                    alternatePhoneField.requestFocus();
                    phone = phone.replaceAll("[\\D]", "");
                    alternatePhoneField.setText(phone.replace(" ", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the picked ISD code with a flag drawable found by the lower-cased ISO code, and keeps
     * the ISO code as the field's tag. It then limits the alternate phone to 10 characters for 91
     * or +91, and to 15 otherwise.
     */
    private void applyCountryCode(String isoCode, String isdValue) {
        try {
            Drawable drawable;
            drawable = AppUtils.getDrawableByName(this,
                    isoCode.toLowerCase());
            SpannableString isdStr = new SpannableString(isdValue);
            countryCodeField.setText(isdStr);
            countryCodeField.setTag(isoCode);
            countryCodeField.setCompoundDrawablesWithIntrinsicBounds(drawable,
                    null, null, null);
            // Replacing the filter array also removes any other filter already set on the field.
            if (isdStr.toString().equals("91")
                    || isdStr.toString().equals("+91")) {
                alternatePhoneField
                        .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                10)});
            } else {
                alternatePhoneField
                        .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                15)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the map asynchronously only while none is held. The callback stores the map and
     * turns on the my-location layer when either location permission is granted; if neither is
     * granted, it asks for permission instead.
     */
    private void initMap() {
        try {
            if (googleMap == null) {
                SupportMapFragment mapFrag =
                        (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.status_map);
                mapFrag.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        googleMap = map;
                        // Either permission is enough, so permission is requested only when both
                        // fine and coarse are missing.
                        if (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                                .PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(context,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                                .PERMISSION_GRANTED) {
                            AppUtils.requestLocationPermissions(context);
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

    /**
     * Fills the working strings from the stored profile, turning each null into an empty string,
     * then writes four of them into the fields. The district is only kept here; populateDistricts
     * uses it later to pick the spinner row. Without a stored profile, the strings keep their
     * current values.
     */
    private void loadProfile() {

        ProfileData obj = userPrefs.getTrinityDetails();
        if (obj != null) {
            if (obj.getAddress() == null) {
                address = "";
            } else {
                address = obj.getAddress();
            }
            if (obj.getPincode() == null) {
                pincode = "";
            } else {
                pincode = obj.getPincode();
            }
            if (obj.getAlternatePhone() == null) {
                alternatePhone = "";
            } else {
                alternatePhone = obj.getAlternatePhone();
            }
            if(obj.getDateOfBirth()==null){
                dateOfBirth="";
            }
            else{
                dateOfBirth=obj.getDateOfBirth();
            }
            if(obj.getDistrict()==null){
                district="";
            }
            else{
                district=obj.getDistrict();
            }
        }

        addressField.setText(address);

        pincodeField.setText(pincode);

        alternatePhoneField.setText(alternatePhone);

        dateOfBirthField.setText(dateOfBirth);
    }

    private void openCountryCodePicker() {
        Intent countryCodeIntent = new Intent(this, CountryCode.class);
        // Request code 1 is the one onActivityResult sends to applyCountryCode.
        startActivityForResult(countryCodeIntent, 1);
    }

    /**
     * Opens a date picker whose latest pickable date is today. Choosing a date writes it as
     * dd-MM-yyyy and clears any error on the field. When the field is empty, the picker starts
     * eighteen years before today.
     */
    private void showDobPicker(String date) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.add(Calendar.YEAR, -18);
        Boolean isToday = false;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        if (!date.isEmpty()) {
            String[] split = date.split("-");
            day = Integer.valueOf(split[2]);
            month =  Integer.valueOf(split[1]);
            year = Integer.valueOf(split[0]);
        }
        else{
            isToday=true;
        }
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                dateOfBirthField.setText(dateFormat.format(cal.getTime()));
                dateOfBirthField.setError(null);
            }
        };
        DatePickerDialog dpd = new DatePickerDialog(this,
                dateSetListener, day, month-1, year); //month-1 to convert 0 based
        // Capping at the current time keeps future dates out of the picker; validateInput checks
        // again on submit.
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        // Passing the dialog itself as the button listener keeps DatePickerDialog's own handling,
        // so OK still reports the date to dateSetListener.
        dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK", dpd);
        dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                "CANCEL",
                dpd);
        if(isToday) {
            dpd.updateDate(year, month, day);
        }
        dpd.show();


    }

    /**
     * Validation comes first, so invalid input never shows the loading dialog. If the dialog is
     * already showing, a request is in flight, and a repeated tap sends nothing.
     */
    private void submitProfile() {
        if (!validateInput())
            return;

        if (loadingHelper.isShowing()) {
            return;
        }

        loadingHelper.show();
        sendProfileUpdate();
    }

    /**
     * Connects the location tracker and, if it already has a fix, turns it into an address for the
     * address field and a locality for the pincode field. When a lookup returns its error string,
     * that text becomes the field's hint and any typed value stays.
     */
    private void fetchCurrentAddress() {
        try {
            LocationTracker.connect();
            // Set before the readiness check, so later resumes tell the tracker that location was
            // asked for even when no fix was ready.
            locationFetched = true;

            if (locationTracker.isReady()) {
                double latitude = locationTracker.getLatitude();
                double longitude = locationTracker.getLongitude();

                // This local hides the address field of the class; validateInput later reads the
                // address from the text field.
                String address = AppUtils.getAddressFromLocation(this,
                        latitude, longitude);
                String city = AppUtils.getLocalityName(this, latitude,
                        longitude);

                if (address.equals(getString(R.string.get_address_error))) {
                    addressField.setHint(address);
                } else {
                    addressField.setText(address);
                }
                if (city.equals(getString(R.string.get_address_city_error))) {
                    pincodeField.setHint(city);
                } else {
                    pincodeField.setText(city);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the spinner from the district-list reply, whose first element is a CityList, and
     * selects the stored district. ArrayAdapter.getPosition returns -1 for a name not in the list,
     * such as the empty string loadProfile sets when no district is stored.
     */
    private void populateDistricts( List<Object> dataExtracted){
        try {
            loadingHelper.dismiss();
            List<String> districtList = ((CityList) dataExtracted.get(0)).getCityNames();
            final ArrayAdapter<String> dataAdapter = new DistrictAdapter(this, R.layout.district_row, districtList);
            districtSpinner.setAdapter(dataAdapter);
            int spinnerPosition = dataAdapter.getPosition(district);
            districtSpinner.setSelection(spinnerPosition);
            // Each time a row is chosen, the shown row's text is set to black and the selection is
            // applied again with animation.
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    ((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);
                    districtSpinner.setSelection(position, true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("HardwareIds")
    private void sendProfileUpdate() {
        // When offline, the retry dialog is shown and nothing is sent.
        if (!AppUtils.isConnected(this)) {
            AppUtils.showNoInternetDialogWithRetry(
                    this, nextButton, loadingHelper);
            return;
        }

        try {
            String imei, regMobile;
            ProfileData profileDetails = new ProfileData();

            // The device id is set only when phone-state permission is held, falling back to the
            // registered mobile number when the id is null. Without that permission, the update
            // still goes out without an id and the permission is requested.
            if (AppUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                imei=DataStore.getUniqueId(this);
                regMobile = userPrefs.getTrinityRegMobileNo();

                if(imei != null) {

                    profileDetails.setImei(imei);
                }
                else {
                    profileDetails.setImei(regMobile);
                }
            } else {
                Toast.makeText(this, "Please enable the requested permission for the app to function properly", Toast.LENGTH_SHORT).show();
                AppUtils.requestPermissionIfMissing(this,Manifest.permission.READ_PHONE_STATE);
            }

            profileDetails.setAddress(addressField.getText().toString());
            profileDetails.setPincode(pincode);
            profileDetails.setAlternatePhone(alternatePhone);
            profileDetails.setDistrict(district);
            profileDetails.setDateOfBirth(CreateProfile.formatDobForServer(dateOfBirth));
            profileService.updateUserDetails(profileDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the reply list to hold a status and then a message. If the status is "Success" in
     * any letter case, it saves the stored name, mobile and image path together with the submitted
     * values and closes the screen. Any other status shows the message. A null or empty list only
     * dismisses the loading dialog.
     */
    private void handleProfileResponse(List<Object> data) {
        loadingHelper.dismiss();

        if (data != null && data.size() > 0) {
            String status = data.get(0).toString(), message = data.get(1)
                    .toString();

            if (status.equalsIgnoreCase("Success")) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();

                // Name, mobile and image path are read back unchanged, so the save keeps them
                // while replacing the editable values.
                String regMobile = userPrefs.getTrinityRegMobileNo(), firstName = userPrefs
                        .getTrinityFirstName(), imagePath = userPrefs
                        .getTrinityImagePath();
                String lastName = userPrefs.getTrinityLastName();
                userPrefs.saveTrinityUserDetails(regMobile, firstName,
                        lastName, imagePath, address, alternatePhone, pincode,dateOfBirth,district);

                finish();
            } else {
                AppUtils.showSimpleAlert(this, message, "", true);
            }
        }
    }

    /**
     * Hides the soft keyboard only when an EditText has focus. The address field's window token
     * serves for any field, since they share the activity window.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null
                && getCurrentFocus() instanceof EditText) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(
                        addressField.getWindowToken(), 0);
            }
        }
    }

    /**
     * The API client calls this with the parsed reply map. Each request code reads its own key
     * from the map, and any other code is ignored.
     */
    @Override
    public void onResponse(Map<String, List<Object>> result, int requestCode) {
        switch (requestCode) {
            // profile update
            case 6:
                try {
                    handleProfileResponse(result.get("editProfile"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // district list
            case 111:
                try {
                    populateDistricts(result.get("cityListJSON"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        switch (requestCode) {
            case 4:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        handleContactResult(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        String code = data.getStringExtra(CountryCode.EXTRA_COUNTRY_CODE);
                        String ISD = data.getStringExtra(CountryCode.EXTRA_COUNTRY_ISD);

                        applyCountryCode(code, ISD);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registrationCurrentLocation:
                fetchCurrentAddress();
                break;

            case R.id.myprofile_btn_next:
                // The offline check runs before hideKeyboard, so the keyboard stays up when
                // offline; sendProfileUpdate checks again before sending.
                if (!AppUtils.isConnected(this)) {
                    AppUtils.showNoInternetDialog(this, nextButton);
                    return;
                }
                hideKeyboard();
                submitProfile();
                break;

            case R.id.myprofile_btn_cancel:
                // Zero for both resources asks for no transition animation when the screen closes.
                overridePendingTransition(0, 0);
                onBackPressed();
                break;

            case R.id.addContact_Ib:
                // Request code 4 brings the picked contact back through onActivityResult to
                // handleContactResult.
                if (AppUtils.hasPermission(this, Manifest.permission.READ_CONTACTS))
                    pickContact(4);
                else {
                    Toast.makeText(this, "Please enable the requested permission for the app to function properly", Toast.LENGTH_SHORT).show();
                    AppUtils.requestPermissionIfMissing(this,Manifest.permission.READ_CONTACTS);
                }
                break;

            case R.id.myprofile_et_country_code:
                try {
                    openCountryCodePicker();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.myprofile_et_dob:
                showDobPicker(dateOfBirthField.getText().toString());
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        try {
            Configuration configuration;
            configuration = getResources().getConfiguration();
            // Forces a font scale of 1, so text size ignores the system font setting.
            applyFontScale(configuration);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            profileService = SosApiClient.getInstance(this);
            userPrefs = DataStore.getInstance(this);
            context = this;

            dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

            loadingHelper = new LoadingDialog(this);
            initViews();
            profileService.fetchCityList();
            loadProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Analytics runs in its own try, so a failure in the setup above still lets the screen
        // view be reported.
        try {
            Tracker tracker;
            tracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);

            tracker.setScreenName("User Profile");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:

                if (!AppUtils.isConnected(this)) {
                    AppUtils.showNoInternetDialog(this, nextButton);
                    break;
                }
                hideKeyboard();
                submitProfile();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        profileService = SosApiClient.getInstance(this);
        initMap();
        locationTracker = LocationTracker.getInstance(this, true);
        locationTracker.restartLocationUpdates(locationFetched);
        // Paired with reportActivityStop in onStop.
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
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the given configuration's font scale to 1 and scaledDensity equal to density, so sp
     * sizes render like dp, then applies both to the base context's resources. Example: with
     * density 2.0, scaledDensity becomes 2.0 and 14sp draws at 28px.
     */
    public void applyFontScale(Configuration config) {
        try {
            float FONT_SIZE = 1f;
            config.fontScale = FONT_SIZE;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = config.fontScale * metrics.density;
            getBaseContext().getResources()
                    .updateConfiguration(config, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks from phone entries, so the returned row carries the NUMBER column that
     * handleContactResult reads.
     */
    public void pickContact(int requestCode) {
        Intent i = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(i, requestCode);
    }
}
