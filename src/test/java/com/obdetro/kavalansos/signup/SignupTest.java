/*
 * Drives the signup screens under Robolectric. Register hands off to CreateProfile, whose
 * submission produces an activation code that ActivationDialog checks before opening
 * HomeFragmentTab, and EditProfile then shows what was stored. Each test types into fields, clicks
 * buttons, and builds the next activity from the intent the previous screen started. It checks
 * results through shadows, the latest dialog or toast, DataStore and the records the test server
 * received. A shadowed Geocoder returns one fixed address, so the locate button fills the address
 * and town the same way on every run. Its static state field lets one test move that address into
 * another region.
 */
package com.obdetro.kavalansos.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;
import com.obdetro.kavalansos.login.ActivationDialog;
import com.obdetro.kavalansos.signup.createprofile.CreateProfile;
import com.obdetro.kavalansos.signup.createprofile.EditProfile;
import com.obdetro.kavalansos.signup.register.Register;
import com.obdetro.kavalansos.signup.register.TermsAndCondition;
import com.obdetro.kavalansos.userpreferences.CountryCode;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import core.DataStore;
import core.location.LocationTracker;
import support.App;
import support.Server;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignupTest.ChennaiGeocoder.class)
public class SignupTest {

    /** Geocoder with one address, found only at latitude 13.03, longitude 80.27 (so a swap finds nothing). */
    @Implements(Geocoder.class)
    public static class ChennaiGeocoder {
        /**
         * Admin area put on the returned address. It is static and mutable so a test can make the
         * same fix report another state. The test that changes it restores it in a finally block,
         * so later geocoding sees this default.
         */
        static String state = "Tamil Nadu";

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The comparison is exact on doubles. It matches only the literals that
            // useCurrentAddress sets, so any rounded value, or the swapped pair (80.27, 13.03),
            // gets an empty list.
            if (latitude != 13.03 || longitude != 80.27) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "4 Beach Road, Mylapore");
            address.setLocality("Mylapore");
            address.setAdminArea(state);
            return Collections.singletonList(address);
        }
    }

    /**
     * Application of the test run, used to grant permissions, read string resources and reach
     * system services such as connectivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setText replaces the field's content directly, with no key events. Any TextWatcher the
     * screen attached still fires.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The result is a CreateProfile that has gone through setup with the given intent, and whose
     * district list has loaded.
     */
    private CreateProfile createProfileWithDistricts(Intent intent) {
        CreateProfile screen = Robolectric.buildActivity(CreateProfile.class, intent).setup().get();
        Spinner districts = screen.findViewById(R.id.discrict_spinner);
        // Position 0 of the spinner is the placeholder, which the district check refuses. A count
        // above 1 therefore means real districts are present, so callers can pick setSelection(1).
        Server.await(() -> districts.getAdapter() != null && districts.getAdapter().getCount() > 1);
        return screen;
    }

    /** A location fix at the geocoder's one address, as Play services hands it over, then the locate button. */
    private static void useCurrentAddress(CreateProfile profile) {
        // The provider label only names the source. The coordinates below are the only ones the
        // shadowed geocoder answers.
        Location here = new Location("fused");
        here.setLatitude(13.03);
        here.setLongitude(80.27);
        // The fix goes into the LocationTracker returned for this activity before the click, so
        // the locate handler already has a position when it runs.
        LocationTracker.getInstance(profile, false).onLocationChanged(here);
        profile.findViewById(R.id.registrationCurrentLocation).performClick();
    }

    @Test
    public void signupFromRegisterToHomeAndProfileReadBackInEditProfile() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.register_et_phone, "9100000001");
        type(register, R.id.myprofile_et_firstname, "Asha");
        // The trailing space is deliberate: the record sent later must read "Asha Raghavan", so
        // the first and last names are trimmed and joined with a single space.
        type(register, R.id.myprofile_et_lastname, "Raghavan ");
        type(register, R.id.myprofile_et_alternate_phone, "9100000002");
        register.findViewById(R.id.myprofile_tv_male).performClick();
        register.findViewById(R.id.register_btn_next).performClick();
        // getNextStartedActivity pops the intent that the next button started. It is the intent
        // later used to build CreateProfile.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(CreateProfile.class.getName(), next.getComponent().getClassName());

        // Profile: date of birth 30 years and 10 days ago, photo from the gallery, current address.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        CreateProfile profile = createProfileWithDistricts(next);
        // Ten days past the thirtieth birthday keeps the expected age at 30 on any run day. For
        // example, with today minus 30 years and 10 days, Period.between gives 30 years, so Age
        // must be "30".
        LocalDate dob = LocalDate.now().minusYears(30).minusDays(10);
        // The dd-MM-yyyy form is also what EditProfile is expected to show at the end of the test.
        type(profile, R.id.myprofile_et_dob, dob.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));

        // A real 64x48 PNG on disk, so the file URI handed back as the gallery result decodes to
        // an image and the picture view gets a drawable.
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        profile.findViewById(R.id.myprofile_ib_choose_photo).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the pick result to the activity's result handler, as the gallery
        // would.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(((ImageView) profile.findViewById(R.id.myprofile_iv_profile_picture)).getDrawable());

        useCurrentAddress(profile);
        assertEquals("4 Beach Road, Mylapore", ((EditText) profile.findViewById(R.id.userdetails_et_address)).getText().toString());
        assertEquals("Mylapore", ((EditText) profile.findViewById(R.id.et_town)).getText().toString());

        // Selecting the first real district and keeping its label lets the test compare it with
        // the registration record and with EditProfile's selection.
        Spinner districts = profile.findViewById(R.id.discrict_spinner);
        districts.setSelection(1);
        String district = districts.getItemAtPosition(1).toString();
        profile.findViewById(R.id.myprofile_btn_next).performClick();

        // The code is made on the phone after the registration answer, stored, and sent to the server for SMS.
        DataStore store = DataStore.getInstance(app);
        // The wait requires two things together: DataStore holds a non-empty code, and the
        // server's latest otp record for this number carries that same code. Checking only one
        // side could pass before the other side was written.
        Server.await(() -> !store.getOtp().isEmpty() && Server.latest("otp", "mno", "9100000001") != null
                && store.getOtp().equals(Server.latest("otp", "mno", "9100000001").optString("otp")));
        String otp = store.getOtp();
        assertTrue(Server.latest("sms", "to", "9100000001").getString("text").contains(otp));
        JSONObject sent = Server.latest("registrations", "SIM_No", "9100000001");
        assertEquals("Asha Raghavan", sent.getString("Name"));
        assertEquals("Male", sent.getString("Gender"));
        assertEquals("9100000002", sent.getString("Altnum"));
        assertEquals("Mylapore", sent.getString("City"));
        assertEquals(district, sent.getString("district"));
        // The IMEI field must equal DataStore.getUniqueId, the same id the emergency contacts and
        // profile records carry.
        assertEquals(DataStore.getUniqueId(app), sent.getString("IMEI"));
        // Age is sent as whole years from Period.between, for example "30" for the date of birth
        // chosen above.
        assertEquals(String.valueOf(Period.between(dob, LocalDate.now()).getYears()), sent.getString("Age"));

        Intent activation = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActivationDialog.class.getName(), activation.getComponent().getClassName());

        // Built from the started intent, so any extras CreateProfile put on it reach the dialog.
        ActivationDialog dialog = Robolectric.buildActivity(ActivationDialog.class, activation).setup().get();
        type(dialog, R.id.activation_code_edt, otp);
        dialog.findViewById(R.id.activation_ok_btn).performClick();
        Intent home = shadowOf(dialog).getNextStartedActivity();
        assertEquals(HomeFragmentTab.class.getName(), home.getComponent().getClassName());
        // The "From" extra tells HomeFragmentTab it was reached through activation. Activation
        // status 1 in DataStore marks the user as activated.
        assertEquals("Activation", home.getStringExtra("From"));
        assertEquals(1, store.getActivationStatus());

        // The profile stored at signup is what EditProfile shows.
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        assertEquals("4 Beach Road, Mylapore", ((EditText) edit.findViewById(R.id.userdetails_et_address)).getText().toString());
        // The town typed at signup is expected in the field with id activity_medical_pincode.
        assertEquals("Mylapore", ((EditText) edit.findViewById(R.id.activity_medical_pincode)).getText().toString());
        assertEquals("9100000002", ((EditText) edit.findViewById(R.id.myprofile_et_alternate_phone)).getText().toString());
        assertEquals(dob.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                ((EditText) edit.findViewById(R.id.myprofile_et_dob)).getText().toString());
        Spinner editDistricts = edit.findViewById(R.id.discrict_spinner);
        // The district list fills later, so the selection is compared only once real entries
        // exist.
        Server.await(() -> editDistricts.getAdapter() != null && editDistricts.getAdapter().getCount() > 1);
        assertEquals(district, editDistricts.getSelectedItem().toString());
        // Its district check knows the same placeholder as CreateProfile's.
        editDistricts.setSelection(0);
        // Choosing the placeholder and saving must raise the same district_mandatory_popup alert
        // as CreateProfile.
        edit.findViewById(R.id.myprofile_btn_next).performClick();
        assertEquals(app.getString(R.string.district_mandatory_popup),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void registerRefusesEmptyOrShortMobileAndEmptyName() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        EditText phone = register.findViewById(R.id.register_et_phone);
        EditText name = register.findViewById(R.id.myprofile_et_firstname);
        register.findViewById(R.id.register_btn_next).performClick();
        assertEquals(register.getString(R.string.validation_login_number_empty), phone.getError().toString());
        phone.setText("91000");
        register.findViewById(R.id.register_btn_next).performClick();
        assertEquals(register.getString(R.string.validation_mobile_number_minimum_length), phone.getError().toString());
        phone.setText("9100000031");
        register.findViewById(R.id.register_btn_next).performClick();
        assertNull(phone.getError());
        assertEquals(register.getString(R.string.validation_signup_first_name_empty), name.getError().toString());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void countryCodeReturnsThePickedCodeToTheProfileScreens() {
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        edit.findViewById(R.id.myprofile_et_country_code).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CountryCode.class.getName(), pick.intent.getComponent().getClassName());
        // Request code 1 is what the result must carry back when it is passed to receiveResult.
        assertEquals(1, pick.requestCode);

        CountryCode picker = Robolectric.buildActivity(CountryCode.class, pick.intent).setup().get();
        type(picker, R.id.country_code_search, "Ind");
        ListView list = picker.findViewById(R.id.country_code_list);
        // With "Ind" typed into the search box, position 0 of the filtered list must be the row
        // for "IN".
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("IN", result.getStringExtra(CountryCode.EXTRA_COUNTRY_CODE));
        // Returns the picker's own result code and intent, so the code shown depends on what the
        // picker actually set.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).getResultCode(), result);
        assertEquals("+91", ((EditText) edit.findViewById(R.id.myprofile_et_country_code)).getText().toString());

        CreateProfile profile = Robolectric.buildActivity(CreateProfile.class).setup().get();
        profile.findViewById(R.id.myprofile_et_country_code).performClick();
        pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CountryCode.class.getName(), pick.intent.getComponent().getClassName());
        // CreateProfile is given the intent EditProfile received, with RESULT_OK, to show that
        // both screens read the same extra.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, result);
        TextView code = profile.findViewById(R.id.myprofile_et_country_code);
        assertEquals("+91", code.getText().toString());
        assertEquals("IN", code.getTag());
    }

    @Test
    public void termsShowTheLinkFromTheBaseDetailsOrSayOffline() {
        App.start(null);
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        TextView link = register.findViewById(R.id.register_toc1);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(TermsAndCondition.class.getName(), terms.getComponent().getClassName());

        ActivityController<TermsAndCondition> controller = Robolectric.buildActivity(TermsAndCondition.class, terms).setup();
        WebView web = controller.get().findViewById(R.id.webview);
        // The WebView loads the terms page through an embedded document viewer. The page address
        // is the sos.server system property plus "/terms.html", URI-encoded into the viewer's url
        // parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(System.getProperty("sos.server") + "/terms.html"),
                shadowOf(web).getLastLoadedUrl());
        // Paused while the page loads: the loading dialog of the cut-short load does not stay on screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A pause and resume while loading must dismiss the dialog opened by the interrupted load.
        controller.pause().resume();
        assertFalse(loading.isShowing());

        // Setting null active network info makes the device look offline to the next
        // TermsAndCondition.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TermsAndCondition page = Robolectric.buildActivity(TermsAndCondition.class, terms).setup().get();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Offline, the screen shows the no_internet toast and loads no URL at all. Its back button
        // must still finish it.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.back_terms_and_conditions).performClick();
        assertTrue(page.isFinishing());
    }

    /** The contacts provider with one phone row, as the picker hands it back. */
    public static class OneContact extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_URI});
            // The number carries a country prefix, a space and a dash. The screens must reduce it
            // to ten digits.
            row.addRow(new Object[]{"+91 98765-43210", "Devi", null});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedContactWithPrefixAndSeparatorsGivesItsTenDigitsOnBothProfileScreens() {
        // Registering under ContactsContract.AUTHORITY routes the picked data URI's query to
        // OneContact.
        Robolectric.setupContentProvider(OneContact.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        for (Activity screen : new Activity[]{Robolectric.buildActivity(Register.class).setup().get(),
                Robolectric.buildActivity(EditProfile.class).setup().get()}) {
            screen.findViewById(R.id.addContact_Ib).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
            // "+91 98765-43210" loses the prefix, space and dash, leaving "9876543210".
            assertEquals("9876543210", ((EditText) screen.findViewById(R.id.myprofile_et_alternate_phone)).getText().toString());
        }
    }

    @Test
    public void createProfileRefusesUnder13EmptyAddressPlaceholderDistrictAndOtherState() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CreateProfile profile = createProfileWithDistricts(new Intent());
        Spinner districts = profile.findViewById(R.id.discrict_spinner);
        // Exactly 12 years ago is below 13 on any run day.
        type(profile, R.id.myprofile_et_dob, LocalDate.now().minusYears(12).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        type(profile, R.id.et_town, "Adyar");
        districts.setSelection(1);
        profile.findViewById(R.id.myprofile_btn_next).performClick();
        assertEquals(app.getString(R.string.validation_age_below_13),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A valid date of birth moves the failure on to the still-empty address, which is reported
        // as an error on the field.
        type(profile, R.id.myprofile_et_dob, "01-01-1990");
        profile.findViewById(R.id.myprofile_btn_next).performClick();
        assertEquals(app.getString(R.string.validation_signup_address_empty),
                ((EditText) profile.findViewById(R.id.userdetails_et_address)).getError().toString());

        type(profile, R.id.userdetails_et_address, "1 Main Road");
        districts.setSelection(0);
        profile.findViewById(R.id.myprofile_btn_next).performClick();
        assertEquals(app.getString(R.string.district_mandatory_popup),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The locate button now gets the same address with Kerala as its admin area. The finally
        // block restores the default even if the click throws.
        ChennaiGeocoder.state = "Kerala";
        try {
            useCurrentAddress(profile);
        } finally {
            ChennaiGeocoder.state = "Tamil Nadu";
        }
        districts.setSelection(1);
        profile.findViewById(R.id.myprofile_btn_next).performClick();
        // Once the district is valid again, the other-state address is the remaining failure,
        // reported as the get_address_state_error toast.
        assertEquals(app.getString(R.string.get_address_state_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createProfileTakesThePhotoFromTheCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CreateProfile profile = Robolectric.buildActivity(CreateProfile.class).setup().get();
        profile.findViewById(R.id.myprofile_ib_take_photo).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.myprofile_iv_profile_picture)).getDrawable()).getBitmap();
        // The shown bitmap must be 30 wide, which is the capture's height, not the 40x30 bitmap as
        // delivered.
        assertEquals(30, shown.getWidth());
    }

    @Test
    public void activationRefusesEmptyAndWrongCodeThenResendsAndTheSmsCodeLandsHome() {
        DataStore store = DataStore.getInstance(app);
        // User details are written straight into DataStore, so the dialog opens for this number
        // without going through signup.
        store.saveTrinityUserDetails("9100000011", "Ravi", "", "", "2 Main Road", "", "Adyar", "01-01-1990", "Chennai");
        ActivationDialog dialog = Robolectric.buildActivity(ActivationDialog.class).setup().get();
        dialog.findViewById(R.id.activation_ok_btn).performClick();
        assertEquals(app.getString(R.string.validation_activiation_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        dialog.findViewById(R.id.activation_resend_tv).performClick();
        // The code is read after the resend click, because the resend stores a fresh one. The
        // server's otp record must then match it.
        String otp = store.getOtp();
        Server.await(() -> "OTP sent to 9100000011".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(otp, Server.latest("otp", "mno", "9100000011").optString("otp"));

        // Chooses "1000" unless that is the real code, in which case it chooses "1001", so the
        // typed code always differs from the stored one.
        type(dialog, R.id.activation_code_edt, otp.equals("1000") ? "1001" : "1000");
        dialog.findViewById(R.id.activation_ok_btn).performClick();
        assertEquals("Invalid Activation Code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dialog).getNextStartedActivity());

        // The SMS the server sent, as the SMS Retriever hands it to the app.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, Server.latest("sms", "to", "9100000011").optString("text")));
        // Idling the main looper delivers the broadcast and runs whatever the receiver posts,
        // before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(dialog).getNextStartedActivity();
        assertEquals(HomeFragmentTab.class.getName(), home.getComponent().getClassName());
        assertEquals(1, store.getActivationStatus());
    }

    @Test
    public void activationStartOverClearsTheCodeAndReturnsToRegister() {
        DataStore store = DataStore.getInstance(app);
        store.saveTrinityUserDetails("9100000012", "Ravi", "", "", "2 Main Road", "", "Adyar", "01-01-1990", "Chennai");
        store.saveOtp("4321");
        ActivationDialog dialog = Robolectric.buildActivity(ActivationDialog.class).setup().get();
        dialog.findViewById(R.id.activation_cancel_btn).performClick();
        // The start-over click only opens a confirmation alert. The reset happens on its positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Register.class.getName(), again.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes Register start in a cleared task, so the activation
        // screens are not left behind it.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(-1, store.getActivationStatus());
        assertEquals("", store.getOtp());
        assertEquals("", store.getTrinityRegMobileNo());
    }
}
