/*
 * Singleton client that turns profile, contact, incident and session data into JSON bodies and
 * sends each one through HttpRequestTask. Each request goes with a two-element array of URL and
 * request code. Every reply comes back through onResponse, which switches on that code to a
 * parser. The parser packs the result into a List<Object> under a string key and forwards it, with
 * a numeric code, to the static ResponseListener set by the last getInstance or
 * getInstanceForFragment call. Context, listener and DataStore are static and shared by every
 * caller, so a factory call must come before any request, since requests read them. Login and
 * edit-emergency replies also refresh the session fields, the parsed user details and stored
 * preferences.
 */
package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.emergencyhome.EmergencyFragment;
import com.obdetro.kavalansos.myLocation.station.StationListResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.CityList;
import model.EmergencyContact;
import model.EmergencyContact2;
import model.NotificationItem;
import model.ProfileData;
import model.SessionInfo;
import model.incident.IncidentReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Client for all the APIs (HTTP GET/POST requests).
 */
public class SosApiClient implements HttpRequestTask.ResponseListener {
    public String imageBaseUrl = "https://api.sos-portal.example/img/";
    /**
     * Fallback city list address: buildCityRequest uses it only when DataStore holds no city URL,
     * or holds an empty one.
     */
    public String cityListUrl = "https://api.sos-portal.example/citylist.json";

    /**
     * Filled from DataStore by loadSession before requests that send uid and sid, and overwritten
     * by a successful login reply.
     */
    private String sessionId;
    private String userId;
    /**
     * Set only when a login reply has status 1, by parsing its "utype" string.
     */
    private int userType;
    /**
     * Emptied in place by clearEmergencyContacts.
     */
    private List<Object> emergencyContacts = new ArrayList<>();
    /**
     * Forwarded as-is under "getEmergencyDetails" when a code 9 reply arrives.
     */
    private List<Object> emergencyDetails = new ArrayList<>();
    /**
     * Replaced by parseUserDetails with a new list holding one ProfileData when parsing succeeds;
     * clearUserDetails empties the current list in place.
     */
    private List<Object> userDetails = new ArrayList<>();
    /**
     * Rebuilt by parseUserDetails from the full "preflanglist" array, with every entry marked
     * unselected.
     */
    private List<EmergencyContact> languageList = new ArrayList<>();
    /**
     * Mirrors the last notification list reply. It is cleared at the start of each parse, so a
     * failed parse leaves it empty or holding only the entries read before the failure.
     */
    private List<Object> notifications = new ArrayList<>();
    private String imei;
    /**
     * Written from a background thread by saveImage, so getProfileImage returns the earlier value,
     * or null, until that thread finishes.
     */
    private Bitmap profileImage;
    /**
     * Created by the first call to any factory method and reused by all later calls.
     */
    private static SosApiClient instance;
    /**
     * Shared by every caller. Each getInstance or getInstanceForFragment call replaces it, so
     * replies go to whichever screen obtained the instance last, not necessarily the one that sent
     * the request.
     */
    private static ResponseListener listener;
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    @SuppressLint("StaticFieldLeak")
    private static DataStore prefs;

    /**
     * Configuration endpoint fetched with GET by fetchAppBaseDetails under request code 108.
     */
    private static String baseUrl = "https://api.sos-portal.example/kavalan.json";
    /**
     * Prefix used by buildPushRequest; stored into SessionInfo on login and returned by
     * getPushUrl.
     */
    private static String pushNotificationUrl = "https://api.sos-portal.example/controller/pushnotification.php?";
    /**
     * Prefix used by buildLegacyRequest; it holds the same value as pushNotificationUrl, so both
     * builders reach the same address.
     */
    private static String pushApiUrl = "https://api.sos-portal.example/controller/pushnotification.php?";
    /**
     * Joined with the recorded video file name to form the VideoPath field of an emergency alert.
     */
    public static String uploadFilesUrl = "https://api.sos-portal.example:444/Uploadfiles/";
    /**
     * Base for buildSosApiRequest; a path segment such as "doregister" or "alert_message" is
     * appended to it.
     */
    private static String sosApiUrl = "https://api.sos-portal.example:1077/SOS_MEAP/sos/";
    /**
     * Base for buildSosRequest, which appends the connection-open query used by openConnection.
     */
    private static String sosMeapUrl = "https://api.sos-portal.example:1077/SOS_MEAP/";
    /**
     * Fetched with GET by fetchDistrictNumber under request code 109.
     */
    private static String districtUrl = "https://api.sos-portal.example/districtnumber.json";

    /**
     * Each constant's name is the literal JSON key: toString() on an enum constant returns its
     * name, so ResponseKey.status.toString() yields "status". Renaming a constant changes the key
     * that is looked up.
     */
    public enum ResponseKey {
        status, msg, sid, id, utype, name,
        policeno, eno1, eno2, eno3, ename
    }

    public static String getDistrictUrl() {
        return districtUrl;
    }

    public static String getSosMeapUrl() {
        return sosMeapUrl;
    }

    public static String getSosApiUrl() {
        return sosApiUrl;
    }

    /**
     * Each parser delivers exactly one map entry. Receivers tell replies apart by the numeric
     * code, because some keys are shared: "serverSms" arrives for codes 106 and 107, and
     * "editEmergencyDetails" for codes 7 and 101.
     */
    public interface ResponseListener {
        void onResponse(Map<String, List<Object>> response, int responseFor);
    }

    /**
     * To make it singleton.
     */
    private SosApiClient() {
    }

    /**
     * To make it singleton and create new context generic for all the fragments and activities.
     *
     * @param context Context of activity or application.
     * @return instance of SosApiClient class with new context.
     */
    public static SosApiClient getInstance(Context context) {
        // The cast throws ClassCastException unless the context implements ResponseListener, so
        // only listening activities can use this factory; other callers must use
        // getInstanceWithRefresh.
        listener = (ResponseListener) context;
        SosApiClient.context = context;

        // Lazy creation: later calls reuse the same instance but still overwrite listener, context
        // and prefs above and below.
        if (instance == null)
            instance = new SosApiClient();

        prefs = DataStore.getInstance(context);

        return instance;
    }

    public static SosApiClient getInstanceForFragment(Context context, Fragment fragment) {
        // Replies go to the fragment, which must implement ResponseListener, while the context
        // argument is what requests and storage use.
        listener = (ResponseListener) fragment;
        SosApiClient.context = context;

        if (instance == null)
            instance = new SosApiClient();

        prefs = DataStore.getInstance(context);

        return instance;
    }

    /**
     * To make it singleton and set a new context without changing the listener.
     *
     * @param context Context of activity or application.
     * @return instance of SosApiClient class with new context.
     */
    public static SosApiClient getInstanceWithRefresh(Context context, boolean refresh) {
        // The listener is left as the last factory call set it. If none was ever set, the parsers'
        // listener calls throw NullPointerException, which the catch in onResponse logs.
        SosApiClient.context = context;

        if (instance == null)
            instance = new SosApiClient();

        prefs = DataStore.getInstance(context);

        return instance;
    }

    /**
     * Dispatches an API response to its parser by the request code.
     *
     * @param inputStream Response body.
     * @param params      Url of the API call and the request code.
     */
    @Override
    public void onResponse(String inputStream, String... params) {
        // The status and msg read here are only logged, then discarded. A body that is not JSON is
        // logged and ignored, and dispatch below still runs.
        try {
            if (inputStream != null) {
                JSONObject json = new JSONObject(inputStream);
                int status = getJsonInt(json, ResponseKey.status.toString());
                getJsonString(json, ResponseKey.msg.toString());
                Log.d("Data System", "getAPIType " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs for every non-null reply, whatever the request code. Any response carrying a
        // "localsms" array makes the device send those messages before the reply's parser runs.
        if (inputStream != null) {
            try {
                sendLocalSms(inputStream);
            } catch (Exception e) {
                Log.d("asyncResponse ", "Local SMS: " + inputStream);
            }
        }

        try {
            // params[1] is the request code as a decimal string, as built by the build*Request
            // helpers. A missing or non-numeric code throws here, the catch below logs it, and no
            // parser runs. A null body still reaches the chosen parser; most of them catch the
            // failure and deliver an empty list.
            switch (Integer.valueOf(params[1])) {
                case 1:
                    parseSignUpResponse(inputStream);
                    Log.d("SIGN UP_API Response", "API Response: " + inputStream);
                    break;
                case 2:
                    parseLoginResponse(inputStream);
                    Log.d("LOGIN_API Response", "API Response received");
                    break;
                case 3:
                    parseForgotPasswordResponse(inputStream);
                    break;
                case 4:
                    parseVerifyPasswordResponse(inputStream);
                    break;
                case 9:
                    parseEmergencyDetailsResponse(inputStream);
                    Log.d("EMERGENCY_API", "API Response: " + inputStream);
                    break;
                case 7:
                    parseEditEmergencyResponse(inputStream);
                    Log.d("EDIT_EMERGENCY_DETAILS", "API Response: " + inputStream);
                    break;
                case 6:
                    parseEditProfileResponse(inputStream);
                    Log.d("EDIT_PROFILE", "API Response: " + inputStream);
                    break;
                case 10:
                    parseChangePasswordResponse(inputStream);
                    Log.d("CHANGE_PASSWORD", "API Response: " + inputStream);
                    break;
                // Code 8 is only logged; no parser runs and the listener is not called.
                case 8:
                    Log.d("EDIT_ADDRESS", "API Response: " + inputStream);
                    break;
                case 23:
                    parseEmergencyResponse(inputStream);
                    Log.d("EMERGENCY_API", "API Response: " + inputStream);
                    break;
                case 100:
                    parseContactListResponse(inputStream);
                    Log.d("CONTACT_LIST", "API Response: " + inputStream);
                    break;
                case 101:
                    parseAddEmergencyContactResponse(inputStream);
                    break;
                case 98:
                    parseLogoutResponse(inputStream);
                    Log.d("LOGOUT", "API Response: " + inputStream);
                    break;
                case 88:
                    parseNotificationCountResponse(inputStream);
                    Log.d("NOTIFICATION_COUNT_API", "API Response: " + inputStream);
                    break;
                case 89:
                    parseNotificationListResponse(inputStream);
                    Log.d("NOTIFICATION_LIST_API", "API Response: " + inputStream);
                    break;
                case 62:
                    parseDeleteNotificationResponse(inputStream);
                    Log.d("NOTIFICATION_DELETE_API", "API Response: " + inputStream);
                    break;
                case 61:
                    parseNotificationReadResponse(inputStream);
                    Log.d("NOTIFICATION_READ_API", "API Response: " + inputStream);
                    break;
                case 59:
                    parseResendActivationResponse(inputStream);
                    Log.d("RESEND_ACTIVATION_API", "API Response: " + inputStream);
                    break;
                case 60:
                    parseEmergencyContactLinkResponse(inputStream);
                    break;
                case 50:
                    parseCitizenAlertResponse(inputStream);
                    Log.d("CITIZEN_ALERT_API", "API Response: " + inputStream);
                    break;
                case 108:
                    parseBaseUrlResponse(inputStream);
                    break;
                case 107:
                    parseServerSmsResponse(inputStream);
                    Log.d("EMERGENCY_SMS", "API Response: " + inputStream);
                    break;
                case 52:
                    parseCheckMobileResponse(inputStream);
                    Log.d("CHECK_MOBILE_NO_API", "API Response: " + inputStream);
                    break;
                case 110:
                    parseNotificationResponse(inputStream);
                    Log.d("EMERGENCY_SMS", "API Response: " + inputStream);
                    break;
                case 105:
                    parseAuthTokenResponse(inputStream);
                    Log.d("sp ", "API Response received");
                    break;
                // Code 1081 is not produced by any request method here, but its replies are still
                // routed to parseDialResponse.
                case 1081:
                    parseDialResponse(inputStream);
                    Log.d("SIGN UP_API Response", "API Response: " + inputStream);
                    break;
                case 106:
                    parseOtpResponse(inputStream);
                    break;
                case 231:
                    parseEmergencyLogResponse(inputStream);
                    break;
                case 90:
                    parseCityListResponse(inputStream);
                    break;
                case 112:
                    parseStationListResponse(inputStream);
                    break;
                case 109:
                    // The raw body is saved to the internal file "district" before it is forwarded
                    // unparsed, as a one-element list under "District".
                    AppUtils.writeStringToInternalFile(context, "district", inputStream);
                    Map<String, List<Object>> apiData = new HashMap<>();
                    List<Object> districtParsedList = new ArrayList<>();
                    districtParsedList.add(inputStream);
                    apiData.put("District", districtParsedList);
                    listener.onResponse(apiData, 109);
                    Log.d("sp ", "API Response: " + inputStream);
                    break;
                default:
                    Log.d("asyncResponse", "Default: " + inputStream);
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by a parser without its own catch, or by the listener
            // itself, so one failing callback does not end the response path.
            Log.d("Data System", "asyncResponse " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Registers a new user with the given profile details.
     *
     * @param p User's details to create new account.
     */
    public void registerUser(ProfileData p) {
        try {
            // A null gender throws NullPointerException in the first comparison below; the catch
            // logs it and no request is sent.
            AppUtils.md5(p.getPassword());
            String gender = "";

            // Gender "1" is sent as "Male" and "2" as "Female"; any other value is sent as an
            // empty string.
            if (p.getGender().equals("1"))
                gender = "Male";
            else if (p.getGender().equals("2"))
                gender = "Female";

            // Null alternate phone and work address become empty strings, so the body carries ""
            // instead of JSON null.
            String altMobileNo = p.getAlternatePhone() == null ? "" : p.getAlternatePhone();
            String workAddress = p.getWorkAddress() == null ? "" : p.getWorkAddress();

            // Name joins first and last name with one space: "Ana" and "Lee" give "Ana Lee". City
            // carries the pincode. Every relative and relation field is sent empty;
            // addEmergencyContacts sends contacts separately.
            JSONStringer body = new JSONStringer().object()
                    .key("Name").value(p.getFirstName() + " " + p.getLastName())
                    .key("newSimNo").value("")
                    .key("City").value(p.getPincode())
                    .key("district").value(p.getDistrict())
                    .key("Address").value(p.getAddress())
                    .key("Work_Address").value(workAddress)
                    .key("SIM_No").value(p.getMobileNumber())
                    .key("IMEI").value(p.getImei())
                    .key("Email").value(p.getEmail())
                    .key("DeviceType").value("1")
                    .key("Contact1_relation").value("")
                    .key("Contact2_relation").value("")
                    .key("Contact3_relation").value("")
                    .key("Gender").value(gender)
                    .key("Relative_Name1").value("")
                    .key("Relative_Name2").value("")
                    .key("Relative_Name3").value("")
                    .key("Relative_Contact1").value("")
                    .key("Relative_Contact2").value("")
                    .key("Relative_Contact3").value("")
                    .key("Altnum").value(altMobileNo)
                    .key("Age").value(AppUtils.calculateAge(p.getDateOfBirth()))
                    .endObject();

            // Produces {sosApiUrl + "doregister", "1"}; the reply therefore goes to
            // parseSignUpResponse, which reads "Value" and "Message".
            String[] type = buildSosApiRequest(1, "doregister");
            p.getImagePath();

            // The mode string selects how HttpRequestTask sends the body. Every call to the
            // sosApiUrl and sosMeapUrl endpoints in this class uses this same mode.
            new HttpRequestTask(context, this, "TRINITY", body).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "userSignUpAPI " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * No-op.
     */
    public void handleEmergencyHome(EmergencyFragment emergencyFragment) {
    }

    /**
     * Clears the stored emergency contacts.
     */
    public void clearEmergencyContacts() {
        emergencyContacts.clear();
    }

    /**
     * Clear User Details
     */
    public void clearUserDetails() {
        userDetails.clear();
    }

    /**
     * Sends the emergency SMS request for up to three contact numbers.
     */
    public void sendEmergencySms(EmergencyContact2 contact) {
        try {
            // The three numbers are copied as given from the contact. The reply comes back as code
            // 107 and is reported by parseServerSmsResponse under "serverSms".
            JSONStringer body = new JSONStringer()
                    .object()
                    .key("code").value("TRINITYEMERSMS")
                    .key("name").value(contact.getFirstName())
                    .key("url").value(contact.getLocationUrl())
                    .key("time").value(contact.getDateTime())
                    .key("mno1").value(contact.getEmergencyNo1())
                    .key("mno2").value(contact.getEmergencyNo2())
                    .key("mno3").value(contact.getEmergencyNo3())
                    .endObject();

            String[] type = buildPushRequest(107);
            new HttpRequestTask(context, this, "POST", body).execute(type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "checkMobileNoAPI " + e.getMessage());
        }
    }

    /**
     * Opens a connection with the SOS server; the auth token is read from the response.
     */
    public void openConnection(boolean flag) {
        try {
            // The body is an empty JSON object. The reply, code 105, is handled by
            // parseAuthTokenResponse, which stores the token but never calls the listener, so
            // callers cannot wait for it through onResponse.
            JSONStringer kavalanData = new JSONStringer()
                    .object()
                    .endObject();
            // Appended to sosMeapUrl by buildSosRequest to form the full connection-open address.
            String url = "application-management?action=connection-open-request&app-name=sos_meap&app-version=0.0.1a";

            String[] type = buildSosRequest(105, url);
            new HttpRequestTask(context, this, "TRINITY", kavalanData, flag).execute(type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "getEmergencyDetailAPI " + e.getMessage());
        }
    }

    /**
     * Emergency Service API to send the current location, device id, video path and message.
     */
    public void sendEmergencyAlert(EmergencyContact p) {
        try {
            loadSession();
            // The device id is the stored unique id when the UUID flag is set, otherwise the
            // device IMEI. addEmergencyContacts and updateUserDetails make the same choice, so all
            // three send one consistent identifier.
            String imei = prefs.getUuidFlag() ? DataStore.getUniqueId(context) :
                    AppUtils.getDeviceImei(context);

            // deviceType is written as the number 1, not the string "1" used by registerUser.
            // VideoPath is uploadFilesUrl plus the file name, so "clip.mp4" becomes uploadFilesUrl
            // followed by "clip.mp4".
            JSONStringer body = new JSONStringer()
                    .object()
                    .key("SIM_NO").value(prefs.getTrinityRegMobileNo())
                    .key("Latitude").value(p.getLatitude())
                    .key("IMEI").value(imei)
                    .key("Code").value("policesos")
                    .key("deviceType").value(1L)
                    .key("datetime").value(AppUtils.getCurrentDateTimeNow(context))
                    .key("Longitude").value(p.getLongitude())
                    .key("VideoPath").value(uploadFilesUrl + p.getVideoFileName())
                    .key("Message").value("I am in an Emergency")
                    .endObject();

            // The diagnosis log receives the full request body and video path. The start time
            // written next pairs with the stop time that parseEmergencyResponse writes when the
            // reply arrives, which gives the round-trip time.
            AppUtils.appendLogLine(context, "BUTTON TRIGGER POST=" + body, "KavalanSOSDiagnosis");
            AppUtils.appendLogLine(context, "VIDEO PATH=" + uploadFilesUrl + p.getVideoFileName(), "KavalanSOSDiagnosis");

            AppUtils.appendLogLine(context, "Trigger Start Time : " + AppUtils.getCurrentDateTimeWithMillis() , "KavalanSOSReq_Res");
            Log.v("Trigger Start Time : " , AppUtils.getCurrentDateTimeWithMillis());

            Log.v("kavla : " , "VIDEO PATH="  + uploadFilesUrl + p.getVideoFileName());
            // Request code 23 routes the reply to parseEmergencyResponse.
            String[] type = buildSosApiRequest(23, "alert_message");
            new HttpRequestTask(context, this, "TRINITY", body).execute(type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "emergencyAPI " + e.getMessage());
        }
    }

    public String getEmergencyLogTag() {
        return "EMERGENCYLOG";
    }

    /**
     * Getting the emergency contact details (Police, Ambulance, Fire)
     */
    public void fetchEmergencyDetails() {
        try {
            // The uid and sid come from DataStore through loadSession. If no login has been saved,
            // they hold whatever DataStore returns for absent values.
            loadSession();
            JSONStringer body = new JSONStringer()
                    .object()
                    .key("code").value("GETEMERCONTACT")
                    .key("uid").value(userId)
                    .key("sid").value(sessionId)
                    .endObject();
            // Request code 9 routes the reply to parseEmergencyDetailsResponse.
            String[] type = buildPushRequest(9);
            new HttpRequestTask(context, this, "POST", body).execute(type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "getEmergencyDetailAPI " + e.getMessage());
        }
    }

    /**
     * Uploads up to three emergency contacts.
     */
    public void addEmergencyContacts(EmergencyContact p) {
        try {
            loadSession();
            String imei = "";
            new JSONArray();
            // The list must hold at least two contacts: indexes 0 and 1 are read unconditionally,
            // and a shorter list throws, is caught and sends nothing. A third contact is optional.
            // With exactly two, name3, contact3 and contact3_relation are sent as empty strings.
            List<EmergencyContact> list = p.getContactList();

            if (prefs.getUuidFlag()) {
                imei = DataStore.getUniqueId(context);
            } else {
                imei = AppUtils.getDeviceImei(context);
            }

            Log.d("Data system", "IMEINo ==" +  imei);
            Log.d("Data system", "isUUID ==" + prefs.getUuidFlag());

            JSONStringer body = new JSONStringer()
                    .object()
                    .key("imei").value(imei)
                    .key("name1").value(list.get(0).getContactName())
                    .key("name2").value(list.get(1).getContactName())
                    .key("name3").value(list.size() > 2 ? list.get(2).getContactName() : "")
                    .key("contact1").value(list.get(0).getContactNumber())
                    .key("contact2").value(list.get(1).getContactNumber())
                    .key("contact3").value(list.size() > 2 ? list.get(2).getContactNumber() : "")
                    .key("contact1_relation").value(list.get(0).getRelation())
                    .key("contact2_relation").value(list.get(1).getRelation())
                    .key("contact3_relation").value(list.size() > 2 ? list.get(2).getRelation() : "")
                    .endObject();

            // Request code 101 routes the reply to parseAddEmergencyContactResponse, which reports
            // it under "editEmergencyDetails".
            String[] type = buildSosApiRequest(101, "insertContacts");
            new HttpRequestTask(context, this, "TRINITY", body).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "addEmergencyContactAPI " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Edit the user details (City, Address, alternate number, district, age).
     *
     * @param obj User details.
     */
    public void updateUserDetails(ProfileData obj) {
        try {
            String imei = "";
            // loadSession is not needed here because the body carries the device id rather than
            // uid and sid.
            if (prefs.getUuidFlag()) {
                imei = DataStore.getUniqueId(context);
            } else {
                imei = AppUtils.getDeviceImei(context);
            }

            String altMobileNo = obj.getAlternatePhone() == null ? "" : obj.getAlternatePhone();

            // "city" carries the pincode, and Age is computed from the stored date of birth, as in
            // registerUser.
            JSONStringer body = new JSONStringer()
                    .object()
                    .key("imei").value(imei)
                    .key("city").value(obj.getPincode())
                    .key("address").value(obj.getAddress())
                    .key("altnum").value(altMobileNo)
                    .key("district").value(obj.getDistrict())
                    .key("Age").value(AppUtils.calculateAge(obj.getDateOfBirth()))
                    .endObject();

            // Request code 6 routes the reply to parseEditProfileResponse, which reads "Value" and
            // "Message".
            String[] type = buildSosApiRequest(6, "updateuserdetail");
            new HttpRequestTask(context, this, "TRINITY", body).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "userSignUpAPI " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Report the incident with all the incident details; a file is attached
     * unless the media type is 4.
     *
     * @param obj Incident details (lat, lang, type of file, firstname, description, etc..).
     */
    public void reportIncident(IncidentReport obj) {
        try {
            Log.d("ReportIncid", "emergencyReportIncidentAPI");
            Log.d("ReportIncid", "authoritytype" + obj.getAuthorityType());
            loadSession();
            // Session ids are sent alongside the report, so loadSession must run first. Every
            // other field is copied from the IncidentReport unchanged.
            JSONStringer body = new JSONStringer()
                    .object()
                    .key("code").value("PFR")
                    .key("uid").value(userId)
                    .key("sid").value(sessionId)
                    .key("msg").value(obj.getMessage())
                    .key("lat").value(obj.getLat())
                    .key("lng").value(obj.getLng())
                    .key("mtype").value(obj.getMediaType())
                    .key("fname").value(obj.getFirstName())
                    .key("isan").value(obj.getIsAn())
                    .key("authid").value(obj.getAuthorityType())
                    .key("crimeid").value(obj.getCrimeId())
                    .key("state").value(obj.getState())
                    .key("countryname").value(obj.getCountryName())
                    .key("countrycode").value(obj.getCountryCode())
                    .key("address").value(obj.getAddress())
                    .key("gpsaccuracy").value(obj.getGpsAccuracy())
                    .key("pincode").value(obj.getPincode())
                    .endObject();

            Log.d("ReportIncident Params =", "Report request built");
            Log.d("ReportIncident Path =", "Report" + obj.getFilePath());
            String filePath = obj.getFilePath();
            // Request code 50 routes the reply to parseCitizenAlertResponse.
            String[] type = buildPushRequest(50);

            HttpRequestTask httpRequestTask;
            // The media type is a numeric string. A non-numeric value throws
            // NumberFormatException, which the catch below logs, and no request is sent.
            int mediaType = Integer.parseInt(obj.getMediaType());

            // Media type 4 sends the JSON body alone. Any other value sends it with the file at
            // filePath in the zip-upload mode.
            if (mediaType == 4) {
                httpRequestTask = new HttpRequestTask(context, this, "POST", body);
            } else {
                httpRequestTask = new HttpRequestTask(context, this, "POST_WITH_FILE_ZIP", body, filePath);
            }

            httpRequestTask.execute(type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "citizenAlertAPI" + e.getMessage());
        }
    }

    /**
     * Posts the coordinates and asks for nearby police station details. A null latLng throws, and
     * the catch logs it without sending. Request code 112 routes the reply to
     * parseStationListResponse.
     */
    public void fetchPoliceStationDetails(LatLng latLng) {
        try {
            String[] type = buildPushRequest(112);
            JSONStringer body = new JSONStringer()
                    .object()
                    .key("code").value("POLICESTADETAILS")
                    .key("lat").value(latLng.latitude)
                    .key("lng").value(latLng.longitude)
                    .endObject();

            new HttpRequestTask(context, this, "POST", body).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "userSignUpAPI " + e.getMessage());
        }
    }

    /**
     * Verifies the OTP sent to the given mobile number.
     *
     * @param mobileNo Phone number.
     * @param otpNo    OTP number.
     */
    public void verifyOtp(String mobileNo, String otpNo) {
        try {
            // The email is the last one stored in DataStore, not a parameter, so it must have been
            // saved earlier in the flow.
            String mailId = prefs.getLastEmailId();
            JSONStringer stringer = new JSONStringer()
                    .object()
                    .key("code").value("KAVALANOTP")
                    .key("mno").value(mobileNo)
                    .key("otp").value(otpNo)
                    .key("apptype").value("1")
                    .key("email").value(mailId)
                    .endObject();

            // Request code 106 routes the reply to parseOtpResponse, which reports it under
            // "serverSms", the same key code 107 uses.
            String[] type = buildPushRequest(106);
            new HttpRequestTask(context, this, "POST", stringer).execute(type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "checkMobileNoAPI " + e.getMessage());
        }
    }

    /**
     * Handles the reply to sendPushToken. status and msg are read with getString, so a missing key
     * throws after the earlier items are added, and the listener receives a shorter list.
     */
    private void parseNotificationResponse(String inputStream) {
        Log.d("Data system ", "responseString== " + inputStream);
        List<Object> forgotList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            forgotList.add(jsonObject.getString("status"));
            forgotList.add(jsonObject.getString("msg"));
        } catch (Exception e) {
            Log.d("Data system ", "splitLogOutAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> forgotMap = new HashMap<>();
        forgotMap.put("notification", forgotList);
        listener.onResponse(forgotMap, 110);
    }

    /**
     * Parsing the OTP reponse (Success/Failure).
     */
    private void parseOtpResponse(String inputStream) {
        // getJsonInt turns a missing or non-numeric status into 0, so receivers see 0 instead of
        // an exception.
        List<Object> resendList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            int status = getJsonInt(jsonObject, ResponseKey.status.toString());
            String msg = getJsonString(jsonObject, ResponseKey.msg.toString());
            resendList.add(status);
            resendList.add(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitCheckMobileNoAPIResponse" + e.getMessage());
        }

        Map<String, List<Object>> resendMap = new HashMap<>();
        resendMap.put("serverSms", resendList);
        listener.onResponse(resendMap, 106);
    }

    /**
     * Parses the emergency SMS response (status and message).
     */
    private void parseServerSmsResponse(String inputStream) {
        // Same parsing as parseOtpResponse, but reported with code 107 so receivers can tell the
        // two "serverSms" replies apart.
        List<Object> resendList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            int status = getJsonInt(jsonObject, ResponseKey.status.toString());
            String msg = getJsonString(jsonObject, ResponseKey.msg.toString());
            resendList.add(status);
            resendList.add(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitCheckMobileNoAPIResponse" + e.getMessage());
        }

        Map<String, List<Object>> resendMap = new HashMap<>();
        resendMap.put("serverSms", resendList);
        listener.onResponse(resendMap, 107);
    }

    /**
     * GETs the city list with an empty body from the address chosen by buildCityRequest; the reply
     * is handled by parseCityListResponse.
     */
    public void fetchCityList() {
        try {
            String[] type = buildCityRequest(90);
            new HttpRequestTask(context, this, "GET", new JSONStringer()).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "notificationCountAPI " + e.getMessage());
        }
    }

    /**
     * Fetches the notification count.
     */
    public void fetchNotificationCount(boolean flag) {
        try {
            loadSession();
            // The count is requested for the create-account mobile number, not the registered one
            // used by sendPushToken.
            String mobileNo = prefs.getCreateAccountMobileNo();
            JSONStringer stringer = new JSONStringer()
                    .object()
                    .key("code").value("GETNOTIFICATIONCOUNT")
                    .key("mobno").value(mobileNo)
                    .key("apptype").value("1")
                    .endObject();

            // Request code 88 routes the reply to parseNotificationCountResponse, which also
            // stores the count.
            String[] type = buildLegacyRequest(88);

            new HttpRequestTask(context, this, "POST", stringer, flag).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "notificationCountAPI " + e.getMessage());
        }
    }

    /**
     * Authentication parse callback.
     */
    private void parseAuthTokenResponse(String inputStream) {
        try {
            // Any missing level throws, is printed and stops before saveTrinityToken, so the
            // previously stored token is kept.
            JSONObject jsonObject = new JSONObject(inputStream);
            JSONObject connOpenObj = jsonObject.getJSONObject("connectionOpenResponse");
            String token = connOpenObj.getString("authToken");
            prefs.saveTrinityToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the notification list.
     */
    public void fetchNotificationList() {
        try {
            // No session is loaded; the list is looked up by the create-account mobile number.
            // Request code 89 routes the reply to parseNotificationListResponse.
            String mobileNo = prefs.getCreateAccountMobileNo();
            JSONStringer stringer = new JSONStringer()
                    .object()
                    .key("code").value("GETNOTIFICATIONLIST")
                    .key("mobno").value(mobileNo)
                    .key("apptype").value("1")
                    .endObject();

            String[] type = buildLegacyRequest(89);
            new HttpRequestTask(context, this, "POST", stringer).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "notificationCountAPI " + e.getMessage());
        }
    }

    /**
     * Marks the notifications as read.
     */
    public void readNotification() {
        try {
            String mobileNo = prefs.getCreateAccountMobileNo();
            // "nid" is sent as an empty string. Request code 61 routes the reply to
            // parseNotificationReadResponse.
            JSONStringer stringer = new JSONStringer()
                    .object()
                    .key("code").value("READNOTIFICATION")
                    .key("mobno").value(mobileNo)
                    .key("apptype").value("1")
                    .key("nid").value("")
                    .endObject();

            String[] type = buildLegacyRequest(61);
            new HttpRequestTask(context, this, "POST", stringer, true).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "notificationCountAPI " + e.getMessage());
        }
    }

    /**
     * To delete the particular notification which is in server.
     *
     * @param id     Notification ID.
     * @param status Module type of the screen, sent as "modtype".
     */
    public void deleteNotification(String id, String status) {
        try {
            loadSession();
            String mobileNo = prefs.getCreateAccountMobileNo();
            // id is sent under "nid" and status under "modtype"; request code 62 routes the reply
            // to parseDeleteNotificationResponse.
            JSONStringer stringer = new JSONStringer()
                    .object()
                    .key("code").value("DELETENOTIFICATION")
                    .key("mobno").value(mobileNo)
                    .key("apptype").value("1")
                    .key("nid").value(id)
                    .key("modtype").value(status)
                    .endObject();

            String[] type = buildLegacyRequest(62);
            new HttpRequestTask(context, this, "POST", stringer).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "deleteTransporterAPI " + e.getMessage());
        }
    }

    /**
     * API call to resend the emergency contact verification link.
     */
    public void resendEmergencyVerificationLink(String mobileNo, String verifyText) {
        try {
            loadSession();
            // mobileNo is sent under "emccode" and verifyText under "emno". Request code 60 routes
            // the reply to parseEmergencyContactLinkResponse.
            JSONStringer stringer = new JSONStringer()
                    .object()
                    .key("code").value("RESENDEMERVERIFY")
                    .key("uid").value(userId)
                    .key("sid").value(sessionId)
                    .key("emccode").value(mobileNo)
                    .key("emno").value(verifyText)
                    .endObject();

            String[] type = buildPushRequest(60);
            new HttpRequestTask(context, this, "POST", stringer).execute(type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "reSendEmergencyVerificationLinkAPI " + e.getMessage());
        }
    }

    /**
     * There is no local catch: a malformed body throws from Gson into onResponse's catch, and the
     * listener is not called. Gson returns null for a null body, so the listener then receives a
     * list holding one null element.
     */
    private void parseStationListResponse(String inputStream) {
        List<Object> detailsList = new ArrayList<>();

        StationListResponse stationListResponse = new Gson()
                .fromJson(inputStream, StationListResponse.class);

        detailsList.add(stationListResponse);

        Map<String, List<Object>> emergencyMap = new HashMap<>();
        emergencyMap.put("stationList", detailsList);
        listener.onResponse(emergencyMap, 112);
    }

    /**
     * Register for server push notification by sending device tokenId
     * to server.
     */
    public void registerPushToken() {
        try {
            // The token arrives asynchronously, and only the success path is handled, so a failed
            // token lookup sends nothing. sendPushToken's JSONException is caught inside the
            // callback.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    try {
                        String pushToken = instanceIdResult.getToken();
                        sendPushToken(pushToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "getEmergencyDetailAPI " + e.getMessage());
        }
    }

    /**
     * Name and mobile number come from the registration data stored in DataStore. The ugender,
     * ostype and apptype values are fixed. Request code 110 routes the reply to
     * parseNotificationResponse.
     */
    private void sendPushToken(String token) throws JSONException {
        String uname = prefs.getTrinityFullName();
        String mobileNo = prefs.getTrinityRegMobileNo();
        JSONStringer body = new JSONStringer()
                .object()
                .key("code").value("PUSHNOTIFICATION")
                .key("mobno").value(mobileNo)
                .key("pnid").value(token)
                .key("uname").value(uname)
                .key("ugender").value("1")
                .key("ostype").value("2")
                .key("apptype").value("1")
                .endObject();

        String[] type = buildLegacyRequest(110);
        new HttpRequestTask(context, this, "POST", body, true).execute(type);
    }

    /**
     * Fetches the app's base configuration (share link, terms url, app version).
     */
    public void fetchAppBaseDetails() {
        try {
            // Request code 108 routes the reply to parseBaseUrlResponse, which also stores the
            // city list URL later read by buildCityRequest.
            String[] type = buildBaseRequest(108);
            JSONStringer stringer = new JSONStringer().object();
            new HttpRequestTask(context, this, "GET", stringer).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "userSignUpAPI " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fetches the district numbers.
     */
    public void fetchDistrictNumber() {
        try {
            JSONStringer stringer = new JSONStringer();
            // Built inline instead of with a builder; index 1 must still be the decimal code so
            // onResponse can dispatch it to case 109.
            String[] type = {getDistrictUrl(), "109"};
            new HttpRequestTask(context, this, "GET", stringer).execute(type);
        } catch (Exception e) {
            Log.d("Data system ", "userSignUpAPI " + e.getMessage());
        }
    }

    /**
     * Copies the stored ids into the fields read when request bodies are built; it must run before
     * any body that sends uid or sid.
     */
    private void loadSession() {
        userId = prefs.getUserId();
        sessionId = prefs.getSessionId();
    }

    /**
     * Builds the city list request; uses the stored city url when there is one.
     */
    private String[] buildCityRequest(int requestCode) {
        // Index 0 is the URL and index 1 the decimal request code, the shape onResponse reads
        // back. A null or empty saved URL falls back to cityListUrl. parseBaseUrlResponse saves
        // "citylisturl" with optString, which yields "" when the key is absent, so the fallback
        // applies then too.
        String[] type = new String[2];
        try {
            String cityBaseUrl = DataStore.getInstance(context).getCityUrl();
            if (cityBaseUrl == null || "".equals(cityBaseUrl)) {
                type[0] = cityListUrl;
            } else {
                type[0] = cityBaseUrl;
            }
            type[1] = "" + requestCode;
        } catch (Exception e) {
            Log.d("Data System", "getAPIType " + e.getMessage());
        }
        return type;
    }

    /**
     * Reads the capitalised "Value" and "Message" keys used by the sosApiUrl endpoints, not status
     * and msg. A missing key leaves the list short, but the listener is still called with code 1.
     */
    private void parseSignUpResponse(String inputStream) {
        List<Object> signUpList = new ArrayList<>();
        Map<String, List<Object>> signUpAPI = new HashMap<>();
        signUpList.clear();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            signUpList.add(jsonObject.getString("Value"));
            signUpList.add(jsonObject.getString("Message"));
        } catch (Exception e) {
            Log.d("Data system ", "splitSignUpAPI JSON Response " + e.getMessage());
        }
        signUpAPI.put("signUp", signUpList);
        listener.onResponse(signUpAPI, 1);
    }


    private void parseLoginResponse(String inputStream) {
        List<Object> loginList = new ArrayList<>();
        loginList.clear();

        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            // status becomes 0 when missing or non-numeric, which falls outside the status == 1
            // branch, so nothing is saved.
            int status = getJsonInt(jsonObject, ResponseKey.status.toString());
            String msg = getJsonString(jsonObject, ResponseKey.msg.toString());
            String strUserType = getJsonString(jsonObject, ResponseKey.utype.toString());

            loginList.add(status);
            loginList.add(msg);

            // Only status 1 stores the session. If "utype" is empty or non-numeric, parseInt
            // throws after status and msg are already in the list. The catch skips every save
            // below, but the listener still gets [status, msg] with code 2.
            if (status == 1) {
                sessionId = getJsonString(jsonObject, ResponseKey.sid.toString());
                userType = Integer.parseInt(strUserType);
                userId = getJsonString(jsonObject, ResponseKey.id.toString());

                String pno = getJsonString(jsonObject, "pno");
                String ambno = getJsonString(jsonObject, "ambno");
                String fireno = getJsonString(jsonObject, "fireno");
                String iscorporateuser = getJsonString(jsonObject, "iscorporateuser");
                String corporatelogo = getJsonString(jsonObject, "corporatelogo");
                // The police, ambulance and fire numbers from the login reply are stored before
                // the session, so they are kept even if a later step throws.
                prefs.saveEmergencyContactDetail(pno, ambno, fireno);


                String userName = getJsonString(jsonObject, ResponseKey.name.toString());
                SessionInfo sessionInfo = new SessionInfo();
                // The saved session records the push URL along with the ids, type, name and
                // corporate fields just parsed.
                sessionInfo.setPushUrl(pushNotificationUrl);
                sessionInfo.setUserId(userId);
                sessionInfo.setSessionId(sessionId);
                sessionInfo.setUserType(String.valueOf(userType));
                sessionInfo.setName(userName);
                sessionInfo.setCorporate(iscorporateuser);
                sessionInfo.setCorporateLogo(corporatelogo);

                prefs.saveLoginDetails(sessionInfo);

                try {
                    // Saved under its own catch, so a failure here does not stop the user details
                    // and count from being parsed.
                    prefs.saveUserInfo(userId, sessionId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fills userDetails and languageList from the same body before the listener hears
                // about the login.
                parseUserDetails(inputStream);

                try {
                    // Parses "ncount" from the login body, which stores the count and fires code
                    // 88 to the listener before the code 2 login callback below.
                    parseNotificationCountResponse(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.d("Data system ", "splitLoginAPIResponse " + e.getMessage());
            e.printStackTrace();
        }

        // Sent on every path, including failed logins and parse errors, so the receiver always
        // gets a code 2 callback.
        Map<String, List<Object>> loginMap = new HashMap<>();
        loginMap.put("login", loginList);
        listener.onResponse(loginMap, 2);
    }

    private void parseForgotPasswordResponse(String inputStream) {
        List<Object> forgotList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            // Both fields go through the lenient helpers, so the list always has two items: status
            // 0 and an empty msg when they are missing.
            int status = getJsonInt(jsonObject, ResponseKey.status.toString());
            String msg = getJsonString(jsonObject, ResponseKey.msg.toString());

            forgotList.add(status);
            forgotList.add(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitForgotPasswordAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> forgotMap = new HashMap<>();
        forgotMap.put("forgotPassword", forgotList);
        listener.onResponse(forgotMap, 3);
    }

    /**
     * Same two-item pattern as the forgot-password reply, reported under "verifyPassword" with
     * code 4.
     */
    private void parseVerifyPasswordResponse(String inputStream) {
        List<Object> verifyList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            int status = getJsonInt(jsonObject, ResponseKey.status.toString());
            String msg = getJsonString(jsonObject, ResponseKey.msg.toString());

            verifyList.add(status);
            verifyList.add(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitVerifyPasswordAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> verifyMap = new HashMap<>();
        verifyMap.put("verifyPassword", verifyList);
        listener.onResponse(verifyMap, 4);
    }

    /**
     * status and msg are strings here, not ints. The nested count parse stores the new count and
     * fires code 88 before this code 61 callback.
     */
    private void parseNotificationReadResponse(String inputStream) {
        List<Object> notificationList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            notificationList.add(jsonObject.getString("status"));
            notificationList.add(jsonObject.getString("msg"));
            notificationList.add(getJsonString(jsonObject, "ncount"));

            parseNotificationCountResponse(inputStream);
        } catch (Exception e) {
            Log.d("Data system ", "splitDeleteTransporterAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> verifyMap = new HashMap<>();
        verifyMap.put("notificationRead", notificationList);
        listener.onResponse(verifyMap, 61);
    }

    /**
     * Lenient parse into [int status, msg], reported with code 59. No request method in this class
     * uses that code.
     */
    private void parseResendActivationResponse(String inputStream) {
        List<Object> resendList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            int status = getJsonInt(jsonObject, ResponseKey.status.toString());
            String msg = getJsonString(jsonObject, ResponseKey.msg.toString());

            resendList.add(status);
            resendList.add(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitReSendActivationAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> resendMap = new HashMap<>();
        resendMap.put("resendActivation", resendList);
        listener.onResponse(resendMap, 59);
    }

    /**
     * Reply to resendEmergencyVerificationLink, parsed leniently into [int status, msg].
     */
    private void parseEmergencyContactLinkResponse(String inputStream) {
        List<Object> detailsList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            int status = getJsonInt(jsonObject, ResponseKey.status.toString());
            String msg = getJsonString(jsonObject, ResponseKey.msg.toString());

            detailsList.add(status);
            detailsList.add(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitReSendEmergencyVerificationLinkResponse " + e.getMessage());
        }

        Map<String, List<Object>> emergencyMap = new HashMap<>();
        emergencyMap.put("emergencyContactLink", detailsList);
        listener.onResponse(emergencyMap, 60);
    }

    /**
     * status and msg are kept as strings; a missing key throws and leaves the list empty or
     * holding one item.
     */
    private void parseDeleteNotificationResponse(String inputStream) {
        List<Object> deleteNotificationList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("msg");
            deleteNotificationList.add(status);
            deleteNotificationList.add(msg);
        } catch (Exception e) {
            Log.d("Data system ", "splitDeleteNotificationAPIResponse " + e.getMessage());
        }
        Map<String, List<Object>> deleteNotification = new HashMap<>();
        deleteNotification.put("notificationDelete", deleteNotificationList);
        listener.onResponse(deleteNotification, 62);
    }

    private void parseNotificationListResponse(String inputStream) {
        List<Object> notificationList = new ArrayList<>();
        // The shared list is cleared before parsing, so getNotificationList already returns an
        // empty list even if this reply fails.
        notifications.clear();
        try {
            NotificationItem notificationDTO;
            JSONObject jsonObject = new JSONObject(inputStream);

            String n_image = "", n_title = "", n_msg = "", n_created_date = "", n_id = "", n_type = "";
            getJsonInt(jsonObject, "modtype");
            JSONArray loginArray = jsonObject.getJSONArray("notilist");

            // Each "notilist" entry becomes one NotificationItem added to both the returned list
            // and the shared field. Missing fields inside an entry become "". A malformed entry
            // stops the loop, leaving only the items before it in both lists.
            for (int i = 0; i < loginArray.length(); i++) {
                JSONObject uObject = loginArray.getJSONObject(i);
                n_image = getJsonString(uObject, "n_image");
                n_title = getJsonString(uObject, "n_title");
                n_msg = getJsonString(uObject, "n_msg");
                n_created_date = getJsonString(uObject, "n_created_date");
                n_id = getJsonString(uObject, "n_id");
                n_type = getJsonString(uObject, "n_type");
                notificationDTO = new NotificationItem();
                notificationDTO.setFileName(n_image);
                notificationDTO.setTitle(n_title);
                notificationDTO.setMessage(n_msg);
                notificationDTO.setCreatedDate(n_created_date);
                notificationDTO.setNotificationId(n_id);
                notificationDTO.setType(n_type);
                notificationList.add(notificationDTO);
                notifications.add(notificationDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitGetNotificationAPIResponse" + e.getMessage());
        }

        Map<String, List<Object>> emergencyMap = new HashMap<>();
        emergencyMap.put("childSecureNotificationList", notificationList);
        listener.onResponse(emergencyMap, 89);
    }

    /**
     * Called for code 88 replies and also from the login and notification-read parsers, so each
     * call stores the count and fires a code 88 callback. A missing "status" throws before
     * anything is stored, and the listener gets an empty list.
     */
    private void parseNotificationCountResponse(String inputStream) {
        List<Object> notificationCountList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            String status = jsonObject.getString("status");
            notificationCountList.add(status);
            String ncount = getJsonString(jsonObject, "ncount");
            notificationCountList.add(ncount);
            prefs.saveHomeNotificationCount(ncount);
        } catch (Exception e) {
            Log.d("Data system ", "splitNotificationCountAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> notificationCount = new HashMap<>();
        notificationCount.put("notificationCount", notificationCountList);
        listener.onResponse(notificationCount, 88);
    }

    /**
     * Reply to reportIncident. status and msg are read as strings with getString, so a missing key
     * shortens the list.
     */
    private void parseCitizenAlertResponse(String inputStream) {
        List<Object> citizenAlertList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            citizenAlertList.add(jsonObject.getString("status"));
            citizenAlertList.add(jsonObject.getString("msg"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitCitizenAlertAPIAPIResponse " + e);
        }

        Map<String, List<Object>> citizenAlertMap = new HashMap<>();
        citizenAlertMap.put("citizenAlert", citizenAlertList);
        listener.onResponse(citizenAlertMap, 50);
    }

    /**
     * Reply to a logout request; both fields are strings, reported under "logOut" with code 98.
     */
    private void parseLogoutResponse(String inputStream) {
        Log.d("Data system ", "responseString== " + inputStream);
        List<Object> signUpList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            signUpList.add(jsonObject.getString("status"));
            signUpList.add(jsonObject.getString("msg"));
        } catch (Exception e) {
            Log.d("Data system ", "splitLogOutAPIResponse " + e.getMessage());
        }
        Map<String, List<Object>> signUpAPI = new HashMap<>();
        signUpAPI.put("logOut", signUpList);
        listener.onResponse(signUpAPI, 98);
    }


    /**
     * Reads the capitalised "Value" and "Message" keys. It shares the "editEmergencyDetails" key
     * with code 7, so receivers must check the code.
     */
    private void parseAddEmergencyContactResponse(String inputStream) {
        List<Object> addEmergencyContactList = new ArrayList<>();
        Map<String, List<Object>> addEmergencyContactAPI = new HashMap<>();
        addEmergencyContactList.clear();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            addEmergencyContactList.add(jsonObject.getString("Value"));
            addEmergencyContactList.add(jsonObject.getString("Message"));
        } catch (Exception e) {
            Log.d("Data system ", "splitAddEmergencyContactAPIResponse JSON Response " + e.getMessage());
        }
        addEmergencyContactAPI.put("editEmergencyDetails", addEmergencyContactList);
        listener.onResponse(addEmergencyContactAPI, 101);
    }


    /**
     * Lenient parse into [int status, msg], reported under "ContactList" with code 100.
     */
    private void parseContactListResponse(String inputStream) {
        List<Object> contactList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            int status = getJsonInt(jsonObject, ResponseKey.status.toString());
            String msg = getJsonString(jsonObject, ResponseKey.msg.toString());

            contactList.add(status);
            contactList.add(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitForgotPasswordAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> loginMap = new HashMap<>();
        loginMap.put("ContactList", contactList);
        listener.onResponse(loginMap, 100);
    }

    /**
     * Lenient parse into [int status, msg], reported under "checkMobileNo" with code 52.
     */
    private void parseCheckMobileResponse(String inputStream) {
        List<Object> checkMobileList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            int status = getJsonInt(jsonObject, ResponseKey.status.toString());
            String msg = getJsonString(jsonObject, ResponseKey.msg.toString());

            checkMobileList.add(status);
            checkMobileList.add(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitCheckMobileNoAPIResponse" + e.getMessage());
        }

        Map<String, List<Object>> emergencyMap = new HashMap<>();
        emergencyMap.put("checkMobileNo", checkMobileList);
        listener.onResponse(emergencyMap, 52);
    }


    /**
     * The three keys are read in order with getString. A reply with status and msg but no "eid"
     * yields a two-item list, for example ["1", "ok"].
     */
    private void parseEmergencyLogResponse(String inputStream) {
        List<Object> emergencyData = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("msg");
            String eid = jsonObject.getString("eid");
            emergencyData.add(status);
            emergencyData.add(msg);
            emergencyData.add(eid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitEmergencyAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> emergencyMap = new HashMap<>();
        emergencyMap.put("emergencyLog", emergencyData);
        listener.onResponse(emergencyMap, 231);
    }

    private void parseEmergencyResponse(String inputStream) {
        List<Object> emergencyData = new ArrayList<>();

        try {

            // The reply and its stop time are logged before parsing, so the diagnosis log records
            // the round trip even when the body is not valid JSON.
            AppUtils.appendLogLine(context, "BUTTON TRIGGER RESPONSE=" + inputStream, "KavalanSOSDiagnosis");
            AppUtils.appendLogLine(context, "Trigger Stop Time : " + AppUtils.getCurrentDateTimeWithMillis() , "KavalanSOSReq_Res");
            Log.v("Trigger End Time : " , AppUtils.getCurrentDateTimeWithMillis());

            JSONObject jsonObject = new JSONObject(inputStream);
            // These use getJsonString, so missing keys give empty strings and the list always has
            // two items once the body parses.
            String status = getJsonString(jsonObject, "Value");
            String msg = getJsonString(jsonObject, "Message");
            emergencyData.add(status);
            emergencyData.add(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitEmergencyAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> emergencyMap = new HashMap<>();
        emergencyMap.put("emergency", emergencyData);
        listener.onResponse(emergencyMap, 23);
    }


    /**
     * The raw reply is written to a separate dial log. Only "Result" is read, so the list holds
     * one item or none.
     */
    private void parseDialResponse(String inputStream) {
        AppUtils.appendLogLine(context, "BUTTON TRIGGER RESPONSE=" + inputStream, "KavalanDial100");
        List<Object> dialResponse = new ArrayList<>();
        Map<String, List<Object>> dialResponseAPI = new HashMap<>();
        dialResponse.clear();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            dialResponse.add(jsonObject.getString("Result"));

        } catch (Exception e) {
            Log.d("Data system ", "splitSignUpAPI JSON Response " + e.getMessage());
        }
        dialResponseAPI.put("responseDial", dialResponse);
        listener.onResponse(dialResponseAPI, 1081);
    }

    private void parseEmergencyDetailsResponse(String inputStream) {
        Map<String, List<Object>> emergencyMap = new HashMap<>();
        emergencyMap.put("getEmergencyDetails", emergencyDetails);
        listener.onResponse(emergencyMap, 9);
    }

    private void parseBaseUrlResponse(String inputStream) {
        try {
            JSONObject jsonObject = new JSONObject(inputStream);

            // The base API url is read but not applied.
            if (jsonObject.getString("baseapiurl") != null) {
                jsonObject.getString("baseapiurl").isEmpty();
            }

            // getString throws when "kavalansosbitlyurl" is absent, sending control to the catch,
            // which reports an empty map. The fallback link is used only when the key is present
            // but empty.
            if (jsonObject.getString("kavalansosbitlyurl") != null
                    && !jsonObject.getString("kavalansosbitlyurl").isEmpty()) {
                AppConfig.shareMessage = "\n" +
                        "Hi, I’m using the KAVALAN - SOS app promoted by the local authorities for safety of my loved ones. You should too! Download \n" + jsonObject.getString("kavalansosbitlyurl");
            } else
                AppConfig.shareMessage = "\n" +
                        "Hi, I’m using the KAVALAN - SOS app promoted by the local authorities for safety of my loved ones. You should too! Download \n" +
                        " https://link.example/sos-app";

            String tncUrl = jsonObject.getString("termsandcondurl");
            String offlineNo = jsonObject.getString("offlinemno");
            // The share link, terms URL and offline number are stored together; any of the three
            // keys missing aborts the rest of the method.
            prefs.saveShareContent(jsonObject.getString("kavalansosbitlyurl"), tncUrl, offlineNo);

            // optString gives "" when "citylisturl" is absent, and buildCityRequest then falls
            // back to cityListUrl.
            prefs.saveCityUrl(jsonObject.optString("citylisturl"));

            // Only the app version is forwarded, as a one-item list under "baseurl".
            String appVersion = jsonObject.getString("andriodappver");
            List<Object> detailsList = new ArrayList<>();

            detailsList.add(appVersion);
            Map<String, List<Object>> baseUrlMap = new HashMap<>();
            baseUrlMap.put("baseurl", detailsList);
            listener.onResponse(baseUrlMap, 108);
            Log.v("URL", pushNotificationUrl);

        } catch (Exception e) {
            Log.d("Data system ", "employeeList response " + e.getMessage());
            e.printStackTrace();
            // On any failure the listener still receives code 108, with an empty map and no
            // "baseurl" key, so receivers must check that the key is present.
            listener.onResponse(new HashMap<String, List<Object>>(), 108);
        }
    }

    private void parseEditEmergencyResponse(String inputStream) {
        List<Object> emergencyList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            String status = jsonObject.getString("status");

            emergencyList.add(status);
            emergencyList.add(jsonObject.getString("msg"));

            // Only the string "1" triggers reparsing of the user details from this body. Other
            // statuses, such as 1 sent as a number, are read by getString as "1" too.
            if (status.equals("1")) {
                Log.d("Data system ", "splitEditEmergencyDetailsAPIResponse ");
                parseUserDetails(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitEditEmergencyDetailsAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> emergencyMap = new HashMap<>();
        emergencyMap.put("editEmergencyDetails", emergencyList);
        listener.onResponse(emergencyMap, 7);
    }

    /**
     * Reads "Value" and "Message" from the sosApiUrl endpoint's reply to updateUserDetails,
     * reported with code 6.
     */
    private void parseEditProfileResponse(String inputStream) {
        List<Object> signUpList = new ArrayList<>();
        Map<String, List<Object>> signUpAPI = new HashMap<>();
        signUpList.clear();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            signUpList.add(jsonObject.getString("Value"));
            signUpList.add(jsonObject.getString("Message"));
        } catch (Exception e) {
            Log.d("Data system ", "splitSignUpAPI JSON Response " + e.getMessage());
        }
        signUpAPI.put("editProfile", signUpList);
        listener.onResponse(signUpAPI, 6);
    }

    /**
     * Both fields are strings read with getString; the result is reported under "changePassword"
     * with code 10.
     */
    private void parseChangePasswordResponse(String inputStream) {
        List<Object> loginList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            loginList.add(jsonObject.getString("status"));
            loginList.add(jsonObject.getString("msg"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "splitChangePasswordAPIResponse " + e.getMessage());
        }

        Map<String, List<Object>> editPassword = new HashMap<>();
        editPassword.put("changePassword", loginList);
        listener.onResponse(editPassword, 10);
    }

    /**
     * Parses the city list; the first name is the district placeholder.
     *
     * @param inputStream Call back input stream.
     */
    private void parseCityListResponse(String inputStream) {
        List<Object> cityListData = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(inputStream);
            JSONArray jsonArray = jsonObject.getJSONArray("city_list");

            List<String> cityList = new ArrayList<String>();
            // The list starts with the localized district placeholder, so names are offset by one
            // from ids: {cityname "A", cityid "7"} gives names [placeholder, "A"] and ids ["7"],
            // and names[i + 1] pairs with ids[i].
            cityList.add(context.getResources().getString(R.string.district));
            List<String> cityCodeList = new ArrayList<String>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cityObj = jsonArray.getJSONObject(i);
                String cityName = cityObj.getString("cityname");
                String cityCode = cityObj.getString("cityid");

                cityList.add(cityName);
                cityCodeList.add(cityCode);
            }
            CityList cityData = new CityList();
            cityData.setCityIds(cityCodeList);
            cityData.setCityNames(cityList);

            cityListData.add(cityData);

        } catch (JSONException e) {
            Log.d("DataSystem::", "getAPIResponseOfCity: " + e.getMessage());
        }

        // The result is delivered under "cityListJSON" with code 111.
        Map<String, List<Object>> map = new HashMap<>();
        map.put("cityListJSON", cityListData);
        listener.onResponse(map, 111);
    }

    /**
     * Parses the user details and the preferred languages from the response.
     *
     * @param inputStream Call back input stream.
     */
    private void parseUserDetails(String inputStream) {
        // The lists are replaced before parsing, so a failure leaves userDetails and languageList
        // empty rather than holding the previous user.
        userDetails = new ArrayList<>();
        List<EmergencyContact> savedProfileList = new ArrayList<>();
        languageList = new ArrayList<>();

        try {
            Log.d("responseString", "responseString received");

            JSONObject jsonObject = new JSONObject(inputStream);
            JSONArray loginArray = jsonObject.getJSONArray("udtl");
            // Only the first "udtl" entry is used. Every field below is read with getString, so
            // one missing key aborts before the ProfileData is added.
            JSONObject uObject = loginArray.getJSONObject(0);

            String fname = uObject.getString("fname");
            String lname = uObject.getString("lname");
            String email = uObject.getString("email");
            String mno = uObject.getString("mno");
            String addr = uObject.getString("addr");
            String bgrp = uObject.getString("bgrp");
            String dob = uObject.getString("dob");
            String sex = uObject.getString("sex");
            String uiname = uObject.getString("uiname");
            String alrg = uObject.getString("alrg");
            String mrgstat = uObject.getString("mrgs");
            String city = uObject.getString("pincode");
            String usercountrycode = uObject.getString("user_mobile_country_code");
            String workAddr = uObject.getString("workaddr");
            String altMobileNo = uObject.getString("alternatemno");
            String altCountryCode = uObject.getString("alternatemccode");

            JSONArray savedLanguageList = uObject.getJSONArray("selectpreflanglist");

            // The user's saved languages are marked selected and attached to the profile; the full
            // list below is kept apart in languageList, all unselected.
            for (int i = 0; i < savedLanguageList.length(); i++) {
                JSONObject lObject = savedLanguageList.getJSONObject(i);
                EmergencyContact languageDTO = new EmergencyContact();
                languageDTO.setId(getJsonString(lObject, "plid"));
                languageDTO.setName(getJsonString(lObject, "plname"));
                languageDTO.setSelected(true);
                savedProfileList.add(languageDTO);
            }

            ProfileData userDTO = new ProfileData();
            userDTO.setFirstName(fname);
            userDTO.setLastName(lname);
            userDTO.setEmail(email);
            userDTO.setMobileNumber(mno);
            userDTO.setBloodGroup(bgrp);
            userDTO.setDateOfBirth(dob);
            userDTO.setGender(sex);
            userDTO.setPincode(city);
            userDTO.setDisplayName(uiname);
            userDTO.setMaritalStatus(mrgstat);
            userDTO.setAddress(addr);
            userDTO.setAllergies(alrg);
            userDTO.setMobileCountryCode(usercountrycode);
            userDTO.setLanguages(savedProfileList);
            userDTO.setWorkAddress(workAddr);
            userDTO.setAlternatePhone(altMobileNo);
            userDTO.setAltCountryCode(altCountryCode);
            userDetails.add(userDTO);

            //Language List

            JSONArray languageArray = jsonObject.getJSONArray("preflanglist");
            for (int i = 0; i < languageArray.length(); i++) {
                JSONObject lObject = languageArray.getJSONObject(i);
                EmergencyContact languageDTO = new EmergencyContact();
                languageDTO.setId(getJsonString(lObject, "plid"));
                languageDTO.setName(getJsonString(lObject, "plname"));
                languageDTO.setSelected(false);
                languageList.add(languageDTO);
            }

            // The full name is stored as first and last name joined by one space. The profile
            // image URL is stored even when empty, but the bitmap download starts only for a
            // non-empty URL.
            prefs.saveFullName(fname + " " + lname);
            prefs.saveProfileImageUrl(uiname);
            AppUtils.loadImageWithCache(context, uiname, "ic_profimg", null);
            if (!uiname.equals(""))
                saveImage(uiname);

        } catch (Exception e) {
            Log.d("Data system ", "splitGetMyLocationListAPIResponse " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The download runs on a new thread per call, with a 120 by 120 target size. Its result simply
     * replaces profileImage when it finishes, so two quick calls may finish in either order.
     */
    private void saveImage(final String path) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.i("saveImage", "path : " + path);
                        profileImage = AppUtils.fetchBitmapFromUrl(context, path, 120, 120);
                    }
                }
        ).start();
    }

    public Bitmap getProfileImage() {
        return profileImage;
    }


    public String getImei() {
        return imei;
    }

    public String getSignUpTag() {
        return "NEWUSERSIGNUP";
    }

    public String getPushUrl() {
        return pushNotificationUrl;
    }

    /**
     * Returns the shared list itself, so a later notification list parse clears and refills what
     * the caller holds.
     */
    public List<Object> getNotificationList() {
        return notifications;
    }

    /**
     * Sends the SMS messages listed under "localsms" in a response from the device.
     */
    private void sendLocalSms(String localSms) {
        try {
            JSONObject jsonObject = new JSONObject(localSms);
            // Replies without "localsms" only log. Each entry sends "smsmsg" to "mobno", with
            // missing fields sent as empty strings. An exception from one entry ends the loop,
            // because the catch sits outside it.
            if (hasJsonKey(jsonObject, "localsms")) {
                JSONArray localSmsArray = jsonObject.getJSONArray("localsms");

                for (int i = 0; i < localSmsArray.length(); ++i) {
                    JSONObject localSmsObj = localSmsArray.getJSONObject(i);

                    String message = getJsonString(localSmsObj, "smsmsg");
                    String number = getJsonString(localSmsObj, "mobno");

                    AppUtils.sendMultipartSms(number, message);
                }
            } else {
                Log.d("Data system ", "sendLocalSMS failed ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {pushApiUrl, code}; onResponse later reads index 1 back as the request code, so for
     * code 88 it is "88".
     */
    private String[] buildLegacyRequest(int requestCode) {
        String[] type = new String[2];
        try {
            type[0] = pushApiUrl;
            type[1] = "" + requestCode;
        } catch (Exception e) {
            Log.d("Data System", "getAPIType " + e.getMessage());
        }
        return type;
    }

    /**
     * Same shape as buildLegacyRequest but with the pushNotificationUrl prefix; for example code 9
     * gives {pushNotificationUrl, "9"}.
     */
    private String[] buildPushRequest(int requestCode) {
        String[] type = new String[2];
        try {
            type[0] = pushNotificationUrl;
            type[1] = "" + requestCode;
        } catch (Exception e) {
            Log.d("Data System", "getAPIType " + e.getMessage());
        }
        return type;
    }

    /**
     * The path is appended to sosMeapUrl directly, with no separator added, so it must not start
     * with "/".
     */
    private String[] buildSosRequest(int requestCode, String url) {
        String[] type = new String[2];
        try {
            type[0] = getSosMeapUrl() + url;
            Log.d("getNodeAPIType", "value "+type[0]);
            type[1] = "" + requestCode;
        } catch (Exception e) {
            Log.d("Data System", "getAPIType " + e.getMessage());
        }
        return type;
    }

    /**
     * For example "alert_message" with code 23 gives {sosApiUrl + "alert_message", "23"}; the base
     * already ends in "/".
     */
    private String[] buildSosApiRequest(int requestCode, String url) {
        String[] type = new String[2];
        try {
            type[0] = getSosApiUrl() + url;
            Log.d("getNodeAPIType", "value "+type[0]);
            type[1] = "" + requestCode;
        } catch (Exception e) {
            Log.d("Data System", "getAPIType " + e.getMessage());
        }
        return type;
    }

    /**
     * Used only for the configuration fetch, code 108.
     */
    private String[] buildBaseRequest(int requestCode) {
        String[] type = new String[2];
        try {
            type[0] = baseUrl;
            type[1] = "" + requestCode;
        } catch (Exception e) {
            Log.d("Data System", "getAPIType " + e.getMessage());
        }
        return type;
    }

    private Boolean hasJsonKey(JSONObject jsonObject, String key) {
        try {
            return jsonObject.has(key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "getValidJSONStringValue " + e.getMessage());
            return false;
        }
    }


    /**
     * To get integer value from json with predefined key name.
     *
     * @param jsonObject JSONObject return from API call back.
     * @param key        Key name declared in the json response.
     * @return integer value of JSONObject with specified key, 0 if missing or invalid.
     */
    private int getJsonInt(JSONObject jsonObject, String key) {
        // Starts at 0, so a missing key returns 0. getString yields the text form of a number, so
        // both 12 and "12" give 12. "" gives 0, while "abc" or 1.5 throw NumberFormatException,
        // which is caught and returns 0.
        int status = 0;

        try {
            if (jsonObject.has(key)) {
                String strData = jsonObject.getString(key);
                if (strData.length() != 0 && strData != null) {
                    status = Integer.parseInt(jsonObject.getString(key));
                } else {
                    status = Integer.parseInt("0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "getValidJSONIntegerValue " + e.getMessage());
        }
        return status;
    }


    /**
     * To get String value from json with predefined key name.
     *
     * @param jsonObject JSONObject return from API call back.
     * @param key        Key name declared in the json response.
     * @return string value of JSONObject with specified key, empty if missing.
     */
    private String getJsonString(JSONObject jsonObject, String key) {
        // A missing key returns "" instead of throwing, which is why the lenient parsers always
        // produce complete lists.
        String value = "";

        try {
            if (jsonObject.has(key)) {
                value = jsonObject.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Data system ", "getValidJSONStringValue " + e.getMessage());
        }
        return value;
    }
}
