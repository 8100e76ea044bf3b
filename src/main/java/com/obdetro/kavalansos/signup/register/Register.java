/*
 * Collects sign-up details (mobile number, first and last name, gender and an optional alternate
 * phone) and, once they pass validation, stores them as a ProfileData through DataStore and opens
 * CreateProfile. The Next button, or the keyboard's Done action on the last name or alternate
 * phone field, copies the field text into the mobileNumber, firstName and alternatePhone fields.
 * It then validates, checks connectivity and hands off to proceedToCreateProfile, which validates
 * once more before saving. A check-mobile API reply with status 1 takes the same path. The contact
 * picker fills the alternate phone field, and a country result caps the phone field's length.
 */
package com.obdetro.kavalansos.signup.register;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.signup.createprofile.CreateProfile;
import com.obdetro.kavalansos.userpreferences.CountryCode;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.AnalyticsApplication;
import core.AppUtils;
import core.DataStore;
import core.LocaleHelper;
import core.SosApiClient;

import model.ProfileData;

import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, editor-action and API response listener, so widget callbacks and server
 * replies are routed through the switch and status checks below.
 */
public class Register extends AppCompatActivity implements View.OnClickListener, SosApiClient.ResponseListener, TextView.OnEditorActionListener {

    /**
     * Gender as saved in ProfileData: "1" for male and "2" for female, matching the values passed
     * to selectGender. It starts at "2", so a user who never taps either option is saved with that
     * code.
     */
    private String genderCode = String.valueOf(2);
    private EditText firstNameField, lastNameField, phoneField;
    private EditText alternatePhoneField;
    private TextView maleView, femaleView;

    private Button nextButton;
    private ImageButton cancelButton;
    private ImageView addContactButton;
    private LinearLayout rootLayout;

    /**
     * Fetched in onResume rather than onCreate; proceedToCreateProfile uses it to save the
     * collected profile.
     */
    private DataStore dataStore;
    /**
     * Set from the fields when Next is tapped. validateInput checks mobileNumber as stored here,
     * without trimming, while it re-reads and trims the first name and alternate phone itself.
     */
    private String mobileNumber, alternatePhone;
    private String firstName;

    //Called when the check mobile number api response is received.
    private void onCheckMobileResponse(List<Object> objectArrayList) {
        try{
            // The list holds the status code at index 0 and a message at index 1. Status 1
            // continues to profile creation, and any other status shows the message. A null or
            // empty list does nothing.
            if (objectArrayList != null) {
                if(objectArrayList.size() > 0) {
                    int errorCode = Integer.valueOf(objectArrayList.get(0).toString());
                    String errorMessage = objectArrayList.get(1).toString();
                    if (errorCode == 1) {
                        proceedToCreateProfile();
                    } else {
                        AppUtils.showSimpleAlert(this, errorMessage, "", true);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.d("Register", "onCheckMobileResponse" + e);
        }
    }

    private void closeScreen() {
        finish();
    }

    private void hideKeyboard() {
        // Runs only when an EditText has focus. The three fields share this activity's window, so
        // each call targets the same window.
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
            inputManager.hideSoftInputFromWindow(lastNameField.getWindowToken(), 0);
            inputManager.hideSoftInputFromWindow(alternatePhoneField.getWindowToken(), 0);
        }
    }

    /**
     * Binds the layout widgets and listeners. It must run after setContentView, and the click and
     * editor handlers below use these fields.
     */
    private void initViews() {
        try {
            rootLayout = findViewById(R.id.register_root_ll);
            firstNameField = findViewById(R.id.myprofile_et_firstname);
            lastNameField = findViewById(R.id.myprofile_et_lastname);

            maleView = findViewById(R.id.myprofile_tv_male);
            femaleView = findViewById(R.id.myprofile_tv_female);
            maleView.setOnClickListener(this);
            femaleView.setOnClickListener(this);

            AppUtils.attachFieldTextWatcher(firstNameField);
            AppUtils.attachFieldTextWatcher(lastNameField);

            // Done on the last name keyboard, and below on the alternate phone keyboard, presses
            // Next through onEditorAction.
            lastNameField.setOnEditorActionListener(this);

            alternatePhoneField = findViewById(R.id.myprofile_et_alternate_phone);
            alternatePhoneField.setOnEditorActionListener(this);

            addContactButton = findViewById(R.id.addContact_Ib);
            addContactButton.setOnClickListener(this);

            phoneField = findViewById(R.id.register_et_phone);
            nextButton = findViewById(R.id.register_btn_next);
            nextButton.setOnClickListener(this);

            cancelButton = findViewById(R.id.register_btn_cancel);
            cancelButton.setOnClickListener(this);

            // The span covers the whole terms text, so a tap anywhere on it opens
            // TermsAndCondition. The LinkMovementMethod set below is what lets the TextView
            // deliver taps to the span.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openTermsAndConditions();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Recolours the link text after super applies the default link styling.
                    ds.setColor(getResources().getColor(R.color.inventCare_green));
                }
            };
            TextView termsView = findViewById(R.id.register_toc1);
            SpannableString termsText = new SpannableString(termsView.getText());
            termsText.setSpan(clickableSpan, 0, termsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsView.setText(termsText);
            termsView.setMovementMethod(LinkMovementMethod.getInstance());

            AppUtils.applyFontToViews(rootLayout, this);

            // When the saved language is Tamil, a hint dialog is shown whenever the views are
            // built. Back presses and outside taps cannot dismiss it; only its button does, and
            // that button's listener adds nothing beyond the default close.
            if(LocaleHelper.getLanguage(this).equals("ta")){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getResources().getString(R.string.tamil_lang_hint))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.no_internet_try_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when mobileNumber is non-empty and exactly 10 characters and the trimmed
     * first name is non-empty. On the first failure it focuses that field and sets its error.
     * Example: "98765" fails the length rule, while "9876543210" with a blank first name puts the
     * error on the first name field. Last name and alternate phone are not checked.
     */
    private Boolean validateInput() {
        Boolean result = false;
        try{
            // Replaces the untrimmed values stored by onClick with trimmed copies, so
            // proceedToCreateProfile saves the trimmed text.
            firstName = firstNameField.getText().toString().trim();
            alternatePhone = alternatePhoneField.getText().toString().trim();

            if (mobileNumber.isEmpty()) {
                phoneField.requestFocus();
                phoneField.setError(getResources().getString(R.string.validation_login_number_empty));
            } else if (mobileNumber.length() != 10) {
                phoneField.requestFocus();
                phoneField.setError(getResources().getString(R.string.validation_mobile_number_minimum_length));
            } else {
                // Clears an earlier phone error once the number passes.
                phoneField.setError(null);
                if (firstName == null || firstName.isEmpty()) {
                    firstNameField.requestFocus();
                    firstNameField.setError(getResources().getString(R.string.validation_signup_first_name_empty));
                }  else{
                    result = true;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // A failed check does not block the user.
            result = true;
        }
        return  result;
    }

    private void openTermsAndConditions() {
        Intent tocIntent = new Intent(this, TermsAndCondition.class);
        startActivity(tocIntent);
    }

    /**
     * Reads the first row of the picked phone entry and writes a digits-only number into the
     * alternate phone field.
     */
    private void handleContactPicked(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();

            // These columns are present because pickContact queries the Phone content URI, whose
            // rows carry the number and display name.
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

            String phoneNo = cursor.getString(phoneIndex);
            String name = cursor.getString(nameIndex);
            cursor.close();

            // For "+91" numbers, non-digits are removed and the last 10 digits are kept. Example:
            // "+91 98765-43210" becomes "919876543210" (12 digits), then "9876543210". If 10 or
            // fewer digits remain, the field is left unchanged.
            if(phoneNo.contains("+91")) {
                String notEmptyContactNumber = phoneNo.replaceAll("[\\D]", "");
                Log.d("countryISDCode", "notEmptyContactNumber replace" + notEmptyContactNumber);
                if(notEmptyContactNumber.length()>10) {
                    String contactNum = notEmptyContactNumber.substring(notEmptyContactNumber.length() - 10);
                    contactNum = contactNum.replaceAll("\"\\\\[(.*?)\\\\]\"\\s+", "");
                    contactNum = contactNum.replaceAll("[\\D]", "");
                    alternatePhoneField.setText(contactNum);
                }
            }
            else {
                phoneNo = phoneNo.replaceAll("\"\\\\[(.*?)\\\\]\"\\s+", "");
                // Numbers without "+91" keep all their digits, with no length cut.
                phoneNo = phoneNo.replaceAll("[\\D]", "");
                alternatePhoneField.setText(phoneNo);
            }

            // Hides the keyboard if an EditText still has focus after the field is filled.
            hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with a country result. It caps the phone field at 10 characters, the same length
     * validateInput demands, so longer numbers cannot be typed.
     */
    private void setCountryInfo(String countryCode, String countryName) {
        try {
            Drawable res = AppUtils.getDrawableByName(this, countryCode.toLowerCase());

            SpannableString code = new SpannableString(countryName);
            phoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        } catch (Exception e) {
            Log.d("Register", "setCountryInfo -" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Stores the code and swaps colours, so the chosen option is green with white text and the
     * other the reverse. The male and female labels pass 1 and 2.
     */
    private void selectGender(int selectedGender, TextView selectedGenderView, TextView unSelectedGenderView) {
        genderCode = String.valueOf(selectedGender);
        selectedGenderView.setBackgroundColor(getResources().getColor(R.color.inventCare_green));
        selectedGenderView.setTextColor(getResources().getColor(R.color.white));
        unSelectedGenderView.setBackgroundColor(getResources().getColor(R.color.white));
        unSelectedGenderView.setTextColor(getResources().getColor(R.color.inventCare_green));
    }

    /**
     * Runs validateInput again because it is also reached from the check-mobile reply, not only
     * from Next. On success the collected values go into a ProfileData saved via DataStore, and
     * CreateProfile is started without finishing this screen.
     */
    private void proceedToCreateProfile() {
        try{
            if(!validateInput()){
                return;
            }
            ProfileData createAccount = new ProfileData();
            createAccount.setMobileNumber(mobileNumber);
            createAccount.setFirstName(firstName);
            // The last name is read here, trimmed and unvalidated, so it may be empty.
            createAccount.setLastName(lastNameField.getText().toString().trim());
            createAccount.setGender(genderCode);
            createAccount.setAlternatePhone(alternatePhone);

            dataStore.saveCreateAccount(createAccount);

            Intent createProfileIntent = new Intent(this, CreateProfile.class);
            startActivity(createProfileIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only status code 52, the check-mobile call, is handled. The list under "checkMobileNo" goes
     * to onCheckMobileResponse, and other codes are ignored.
     */
    @Override
    public void onResponse(Map<String, List<Object>> responseMap, int statusCode) {
        //Map: {"checkMobileNo", ArrayList<Object>("Status", "Error Desc")}
        if (statusCode == 52) {
            Log.d("Data system ", "checkMobileNoAPI ");
            onCheckMobileResponse(responseMap.get("checkMobileNo"));
        }
    }

    /**
     * Forces a font scale of 1 and sets scaledDensity equal to density, so sp-sized text draws at
     * the same size as dp whatever the system font setting. Example: with density 2.0 and a system
     * scale of 1.3, scaledDensity becomes 2.0 instead of 2.6.
     */
    public void resetFontScale(Configuration configuration) {
        try{
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 carries a country selection and 4 a picked contact. Other codes and non-OK
     * results only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setCountryInfo(data.getStringExtra(CountryCode.EXTRA_COUNTRY_CODE),
                    data.getStringExtra(CountryCode.EXTRA_COUNTRY_ISD));
        }

        // Code 4 is the request code the add-contact button passes to pickContact.
        if ((requestCode == 4) && (resultCode == Activity.RESULT_OK)) {
            // A contact was picked. Here we will just display it
            // to the user.
            handleContactPicked(data);
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    System.out.println(" user has turned the gps back on");

                    break;
                case Activity.RESULT_CANCELED:
                    System.out.println(" user has denied the gps to be turned on");
                    Toast.makeText(this, "Location is required", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes each registered click. Exceptions are logged, so a failed handler leaves the screen
     * open.
     */
    @Override
    public void onClick(View view) {
        try{
            switch (view.getId()) {
                case R.id.register_btn_next:
                    // Copies raw field text first, because validateInput reads mobileNumber only
                    // from this field of the activity.
                    mobileNumber = phoneField.getText().toString();
                    firstName = firstNameField.getText().toString();
                    alternatePhone = alternatePhoneField.getText().toString();

                    if(!validateInput()){
                        return;
                    }

                    // Connectivity is checked only after validation, so input errors still show
                    // offline. With no connection the dialog is shown and nothing is saved.
                    if (!AppUtils.isConnected(this)) {
                        AppUtils.showNoInternetDialog(this, nextButton);
                        return;
                    }
                    proceedToCreateProfile();
                    break;
                case R.id.register_btn_cancel:
                    closeScreen();
                    break;
                case R.id.myprofile_tv_male:
                    selectGender(1, maleView, femaleView);
                    break;
                case R.id.myprofile_tv_female:
                    selectGender(2, femaleView, maleView);
                    break;
                case R.id.addContact_Ib:
                    // Without READ_CONTACTS the picker is not opened; a toast explains and the
                    // permission is requested instead.
                    if (AppUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
                        pickContact(4);
                    }
                    else {
                    Toast.makeText(this,"Please enable the requested permission for the app to function properly",Toast.LENGTH_SHORT).show();
                    AppUtils.requestPermissionIfMissing(this, Manifest.permission.READ_CONTACTS);
                    }
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the layout before resetting fonts and binding views, then sends the analytics screen
     * hit. Any failure along the way is only logged, leaving the activity up with whatever was
     * already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        try {
            resetFontScale(getResources().getConfiguration());

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            initViews();

            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            Tracker tracker = application.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);

            tracker.setScreenName("Register");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception ex) {
            Log.d("Register Screen", "onCreate" + ex);
        }

    }

    /**
     * Done from either field with this listener presses Next. Returning false leaves the event
     * unconsumed, so the framework's default Done handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            nextButton.performClick();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        dataStore = DataStore.getInstance(this);
    }

    @Override
    public void onStart() {
        // Paired with reportActivityStop in onStop so analytics sees when this screen starts and
        // stops.
        super.onStart();
        try {
            // Register activity with analytics.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Register activity with analytics.
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system picker over phone entries rather than whole contacts, so the returned URI
     * points to one number row. requestId comes back in onActivityResult, which handles 4.
     */
    public void pickContact(int requestId) {
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactIntent, requestId);
    }

}
