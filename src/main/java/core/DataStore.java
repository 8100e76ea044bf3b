/*
 * Persists the app's login, emergency-contact, alert, trigger and account settings. Most are
 * single values spread over many separately named SharedPreferences files; the rest are rows in a
 * SQLite database reached through DatabaseHelper. getInstance must run first, because it stores
 * the context every other method reads and creates the helper. Save methods write with commit,
 * while getters reopen their file on each call and return a fixed default when a key is absent.
 * The database methods share one connection field that openDatabase fills and closeDatabase
 * closes, and getSessionId and getUserId fall back to the tableUserInfo rows that saveUserInfo
 * writes.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import model.EmergencyContact;
import model.OfflineRecord;
import model.ProfileData;
import model.SessionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every save method that writes preferences catches any exception and only logs it, and the
 * boolean from commit is not checked. The database writers saveUserInfo, saveOfflineRecord and
 * clearLoginData have no try block, so their exceptions reach the caller.
 */
public class DataStore {
    /**
     * Static so that the static saveShakeOnOff can use it. Each getInstance call replaces it with
     * the context passed in, and every preference method goes through it.
     */
    private static Context appContext;
    /**
     * Created once, with the context of the first getInstance call; openDatabase takes its
     * connection from it.
     */
    private static DatabaseHelper databaseHelper;
    private static DataStore instance = null;
    /**
     * The connection in current use. openDatabase overwrites it and closeDatabase closes it
     * without clearing the reference, so each database method opens it again before touching it.
     */
    private SQLiteDatabase database;

    /**
     * Static, so it runs without an instance but still needs appContext from an earlier
     * getInstance call. Before that call, the resulting exception is caught and logged and nothing
     * is stored. getShakeOnOff reads this value back from the same file.
     */
    public static void saveShakeOnOff(boolean pShakeOnOff) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFSHAKEONOFF",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PrefKey.shakeOnOff.toString(), pShakeOnOff);
            editor.commit();
        } catch (Exception e) {
            Log.e("ShakeOnOff", "ShakeOnOff" + e.getMessage());
        }
    }

    /**
     * Returns the one shared instance. The context is overwritten on every call, but the instance
     * and the helper are built only while no instance exists, so the helper keeps the first
     * context it received.
     */
    public static DataStore getInstance(Context pAppContext) {
        appContext = pAppContext;

        if (instance == null) {
            instance = new DataStore();
            databaseHelper = new DatabaseHelper(appContext);
        }

        return instance;
    }

    /**
     * Returns an id that is random on first use and then kept in its own preferences file. It uses
     * the context argument instead of appContext, so it works before getInstance has run. The lock
     * is on the class, so within one process two first calls cannot each store a different id.
     */
    public static synchronized String getUniqueId(Context context) {
        final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                PREF_UNIQUE_ID, Context.MODE_PRIVATE);
        String uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(PREF_UNIQUE_ID, uniqueID);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next call in this process already reads this id.
            editor.apply();
        }
        return uniqueID;
    }

    /**
     * Prefers the value in the login file. When that is empty, it falls back to the sessionId of
     * the first tableUserInfo row; any exception from that read is printed and "" is returned. The
     * fallback value is not written back to preferences, so every call repeats the query until
     * saveLoginDetails stores a session id.
     */
    public synchronized String getSessionId() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN",
                Context.MODE_PRIVATE);
        String sessionId = preferences.getString(PrefKey.sessionId.toString(), "");
        if (sessionId.length() <= 0) {
            List<SessionInfo> sessionInfoList;
            String s = null;
            try {
                // Called through instance rather than this; once getInstance has run, both name
                // the same object.
                sessionInfoList = instance.getLoginUserInfo();
                if (sessionInfoList.size() > 0) {
                    s = sessionInfoList.get(0).getSessionId();
                    // Adds one trace line each time the database value is used, which is on every
                    // call while the preference stays empty.
                    AppUtils.appendLogLine(appContext, "get SessionId from Database",
                            "KavalanGPSTraceLogFile");
                    sessionId = s;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sessionId;

    }

    /**
     * Every getter opens its preferences file on each call, so within one process it already sees
     * the latest write. This re-reads the login file from disk when another process changed it.
     */
    public void reload() {
        // The returned preferences object is not kept; the call is made only for the reload it
        // triggers.
        appContext.getSharedPreferences("SHAREDPREFLOGIN", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Holds the pushUrl that saveLoginDetails stored; "" before any login has been saved.
     */
    public synchronized String getBaseUrl() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.baseURL.toString(), "");
    }

    /**
     * Same fallback as getSessionId, but reads the user id of the first tableUserInfo row.
     * Returns "" when neither source has a value.
     */
    public synchronized String getUserId() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN",
                Context.MODE_PRIVATE);
        String userid = preferences.getString(PrefKey.userId.toString(), "");
        if (userid.length() <= 0) {
            List<SessionInfo> sessionInfoList;
            String s = null;
            try {
                sessionInfoList = instance.getLoginUserInfo();
                if (sessionInfoList.size() > 0) {
                    s = sessionInfoList.get(0).getUserId();
                    AppUtils.appendLogLine(appContext, "get UserID from Database",
                            "KavalanGPSTraceLogFile");
                    userid = s;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userid;

    }

    /**
     * Written by both saveLoginDetails and saveFullName, so whichever of the two ran last decides
     * the value.
     */
    public synchronized String getFullName() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.fullName.toString(), "");
    }

    /**
     * Stores one emergency event in SHAREDPREFEMERGENCYAPIVALUES. Keys and getters pair by
     * position, not by name: the mobile number key takes getUserName, the invoke type takes
     * getSourceType and the module type takes getEmergencyStatus. getId fills both emergencyId and
     * userId. getUserId and getEmergencyId read other files, so they do not see these entries.
     */
    public void saveEmergencyDetails(EmergencyContact pEmContact) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFEMERGENCYAPIVALUES",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.emergencyMobileNo.toString(), pEmContact.getUserName());
            editor.putString(PrefKey.emergencyLatitude.toString(), pEmContact.getLatitude());
            editor.putString(PrefKey.emergencyLongitude.toString(), pEmContact.getLongitude());
            editor.putString(PrefKey.emergencyType.toString(), pEmContact.getEmergencyType());
            editor.putString(PrefKey.emergencyInvokeType.toString(), pEmContact.getSourceType());
            editor.putString(PrefKey.emergencyModuleType.toString(), pEmContact.getEmergencyStatus());
            editor.putString(PrefKey.emergencyId.toString(), pEmContact.getId());
            editor.putString(PrefKey.userId.toString(), pEmContact.getId());
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLastEmergencyDateTime" + e.getMessage());
        }
    }

    /**
     * The count is kept as a string; "0" comes back until saveHomeNotificationCount stores one.
     */
    public String getHomeNotificationCount() {
        SharedPreferences preferences = appContext.getSharedPreferences("NOTIFICATIONCOUNT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.homeNotificationCount.toString(), "0");
    }

    /**
     * getEmergencyCallNumber reads this value back from the EMERGENCYCALLNUMBER file.
     */
    public void saveEmergencyCallNumber(String pEmergencyCallNumber) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("EMERGENCYCALLNUMBER",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.emergencyCallNumber.toString(), pEmergencyCallNumber);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLoginDetails" + e.getMessage());
        }
    }

    /**
     * Reads every row of tableUserInfo into SessionInfo objects in cursor order; an empty table
     * gives an empty list, not null. saveUserInfo clears the table before inserting, so through
     * this class it holds at most one row. The connection opened here is not closed, so database
     * stays open after return until the next closeDatabase.
     */
    public List<SessionInfo> getLoginUserInfo() {
        List<SessionInfo> list = new ArrayList<SessionInfo>();

        String query = "SELECT * FROM tableUserInfo";

        Log.d("getLoginUserInfo Qry=", query);
        openDatabase();
        // No selection arguments are needed because the query has no placeholders.
        Cursor cur = database.rawQuery(query, null);
        // getCount is checked first because moveToFirst on an empty cursor has no row to land on.
        // The loop then advances until isAfterLast.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();

            while (cur.isAfterLast() == false) {
                // Both column names must match the columns saveUserInfo fills when it inserts the
                // row.
                String userId = cur.getString(cur
                        .getColumnIndex("userId"));
                String sessionId = cur.getString(cur
                        .getColumnIndex("sessionId"));
                SessionInfo sessionInfo = new SessionInfo();

                sessionInfo.setUserId(userId);
                sessionInfo.setSessionId(sessionId);
                list.add(sessionInfo);

                cur.moveToNext();
            }
        }
        // Sits outside the row check, so the cursor is closed also when the table is empty.
        if (cur != null) {
            cur.close();
        }

        return list;
    }

    /**
     * Writes the three service numbers in one commit to SHAREDPREFEMREGENCYDETAIL, spelled exactly
     * as here; getPoliceNo reads the police entry back from that same file.
     */
    public void saveEmergencyContactDetail(String pPoliceContact, String pAmbulanceContact,
                                           String pFireContact) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCYDETAIL",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.emergencyPoliceNo.toString(), pPoliceContact);
            editor.putString(PrefKey.emergencyAmbulanceNo.toString(), pAmbulanceContact);
            editor.putString(PrefKey.emergencyFireNo.toString(), pFireContact);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveEmergencyContactDetail" + e.getMessage());
        }
    }

    /**
     * Reads a value saveEmergencyPhoneNumbers stores; "" until that method has run.
     */
    public String getEmergencyEmployersName() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyEmployersName.toString(), "");
    }

    /**
     * Uses SHAREDPREFEMERGENCY, which is a separate file from SHAREDPREFEMREGENCY used by the
     * video, SMS and trigger methods. getLastEmergencyTime reads this value back.
     */
    public void saveLastEmergencyTime(String pLastEmergencyTime) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFEMERGENCY",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.lastEmergencyTime.toString(), pLastEmergencyTime);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLastEmergencyDateTime" + e.getMessage());
        }
    }

    public String getEmergencyEmployeNo() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyemployeNo.toString(), "");
    }

    /**
     * Saves fifteen contact fields in one commit to SHAREDPREFNEWEMERGENCYEDIT. Names, numbers,
     * country codes and relationships use separate keys for each of the three contacts. The three
     * priority values are what getEmergencyNo1IsVerified, getEmergencyNo2IsVerified and
     * getEmergencyNo3IsVerified return.
     */
    public void saveEmergencyPhoneNumbers(ProfileData pProfile) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.emergencyPrimaryName.toString(), pProfile.getEmergencyPrimaryName());
            editor.putString(PrefKey.emergencySecondaryName.toString(), pProfile.getEmergencySecondaryName());
            editor.putString(PrefKey.emergencyEmployersName.toString(), pProfile.getEmergencyEmployersName());

            editor.putString(PrefKey.emergencyprimaryNo.toString(), pProfile.getEmergencyPrimaryNo());
            editor.putString(PrefKey.emergencysecondaryNo.toString(), pProfile.getEmergencySecondaryNo());
            editor.putString(PrefKey.emergencyemployeNo.toString(), pProfile.getEmergencyEmployeNo());
            editor.putString(PrefKey.emergencyprimarycountrycode.toString(), pProfile.getEmergencyPrimaryCountryCode());
            editor.putString(PrefKey.emergencysecondarycountrycode.toString(), pProfile.getEmergencySecondaryCountryCode());
            editor.putString(PrefKey.emergencyemployecountrycode.toString(), pProfile.getEmergencyEmployeCountryCode());
            editor.putString(PrefKey.emergencyprimaryrelationship.toString(), pProfile.getEmergencyPrimaryRelationship());
            editor.putString(PrefKey.emergencysecondaryrelationship.toString(), pProfile.getEmergencySecondaryRelationship());
            editor.putString(PrefKey.emergencythirdrelationship.toString(), pProfile.getEmergencyThirdRelationship());
            editor.putString(PrefKey.emergencyPriority1.toString(), pProfile.getEmergencyPriority1());
            editor.putString(PrefKey.emergencyPriority2.toString(), pProfile.getEmergencyPriority2());
            editor.putString(PrefKey.emergencyPriority3.toString(), pProfile.getEmergencyPriority3());

            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveEmergencyPhoneNo" + e.getMessage());
        }
    }

    /**
     * Like the other contact getters, this returns "" until saveEmergencyPhoneNumbers has stored a
     * profile.
     */
    public String getEmergencyPrimaryCountryCode() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyprimarycountrycode.toString(), "");
    }

    /**
     * Writes to SHAREDPREFEMERGENCYDET, the file getEmergencyId reads. The id that
     * saveEmergencyDetails stores goes to a different file and is not returned there.
     */
    public void saveEmergencyId(String pEmergencyId) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFEMERGENCYDET",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.emergencyId.toString(), pEmergencyId);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveEmergencyId" + e.getMessage());
        }
    }

    public String getEmergencyPrimaryName() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyPrimaryName.toString(), "");
    }

    /**
     * Writes seven login fields with one commit. Any exception while the editor is filled, for
     * example from Integer.valueOf on the user type, happens before commit, so none of the stored
     * login fields change.
     */
    public synchronized void saveLoginDetails(SessionInfo session) {
        SharedPreferences preferences;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.userId.toString(), session.getUserId());
            editor.putString(PrefKey.sessionId.toString(), session.getSessionId());
            editor.putInt(PrefKey.userLoginType.toString(), Integer.valueOf(session.getUserType()));
            editor.putString(PrefKey.baseURL.toString(), session.getPushUrl());
            editor.putString(PrefKey.fullName.toString(), session.getName());
            // The corporate flag and logo are kept as strings, in the same commit as the session
            // fields above.
            editor.putString(PrefKey.isCorporateUser.toString(), session.getCorporate());
            editor.putString(PrefKey.corporateLogo.toString(), session.getCorporateLogo());

            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLoginDetails" + e.getMessage());
        }
    }

    public void saveEmergencyLastTriggerTime(String pLastDateTime) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("EMERGENCYLASTTRIGGERTIME",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.emergencyLastTriggerTime.toString(), pLastDateTime);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLoggedEmailId" + e.getMessage());
        }
    }

    public String getEmergencyPrimaryNo() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyprimaryNo.toString(), "");
    }

    /**
     * Stores the latest location string and accuracy and sets the counter. With pIncreaseCount
     * true the counter becomes the stored count plus one; otherwise it is reset to 0. For example,
     * a stored count of 2 becomes 3 on an increasing call and 0 on any other call.
     */
    public void saveEmergencyLogApiLatLong(String pLatLong, float pMinAccuracy, boolean pIncreaseCount) {
        SharedPreferences preferences = null;
        try {
            int count = 0;

            preferences = appContext.getSharedPreferences("SHAREDPREFAPIEMERGENCYLOG",
                    Context.MODE_PRIVATE);

            if (pIncreaseCount) {
                // The stored count is read through the getter before the editor is opened, so the
                // new value is based on the last committed count.
                count = this.getEmergencyApiLogCount() + 1;
            }

            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.emergencyAPILogLatLong.toString(), pLatLong);
            editor.putFloat(PrefKey.emergencyAPILogMinAccuracy.toString(), pMinAccuracy);
            editor.putInt(PrefKey.emergencyAPILogCount.toString(), count);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveEmergencyLogAPILatLong" + e.getMessage());
        }
    }

    public String getEmergencyPrimaryRelationship() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyprimaryrelationship.toString(), "");
    }

    /**
     * Shares SHAREDPREFEMREGENCY with the front video, local SMS and trigger status values.
     * getEmergencyBackVideo returns -1 until this stores a value.
     */
    public void saveEmergencyBackVideo(int pEmergencyBackVideo) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt(PrefKey.emergencyBackVideo.toString(), pEmergencyBackVideo);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveTripLogCounter" + e.getMessage());
        }
    }

    public String getEmergencySecondaryName() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencySecondaryName.toString(), "");
    }

    /**
     * getEmergencyFrontVideo returns 0 until this stores a value, unlike the back video default of
     * -1.
     */
    public void saveEmergencyFrontVideo(int pEmergencyFrontVideo) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt(PrefKey.emergencyFrontVideo.toString(), pEmergencyFrontVideo);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveTripLogCounter" + e.getMessage());
        }
    }

    public String getEmergencySecondaryCountryCode() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencysecondarycountrycode.toString(), "");
    }

    /**
     * Updates the local SMS counters only when pIncreaseCount is false. In that case the sent
     * count rises by one when pEmergencySent is 3, and the failed count rises by one when
     * pEmergencyFailed is 4; each otherwise keeps its stored value. When pIncreaseCount is true,
     * both counters are written as 0. The status is stored as given in both cases.
     */
    public void saveEmergencyLocalSmsLog(int pEmergencySent, int pEmergencyFailed, int pEmergencyStatus,
                                         boolean pIncreaseCount) {
        SharedPreferences preferences = null;
        try {
            int emergencySent = 0;
            int emergencyFailed = 0;

            if (!pIncreaseCount) {
                // Example: with sent 5 and failed 1 stored, a call with 3, 2 and false gives sent
                // 6 and failed 1. The same call with true gives 0 and 0.
                emergencySent = (pEmergencySent == 3) ? this.getEmergencyLocalSmsSent() + 1
                        : this.getEmergencyLocalSmsSent();

                emergencyFailed = (pEmergencyFailed == 4) ? this.getEmergencyLocalSmsFailed() + 1
                        : this.getEmergencyLocalSmsFailed();
            }

            preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt(PrefKey.emergencyLocalSMSSent.toString(), emergencySent);
            editor.putInt(PrefKey.emergencyLocalSMSFailed.toString(), emergencyFailed);
            editor.putInt(PrefKey.emergencyLocalSMSStatus.toString(), pEmergencyStatus);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveEmergencyLogLocalSMS" + e.getMessage());
        }
    }

    public String getEmergencySecondaryNo() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencysecondaryNo.toString(), "");
    }

    /**
     * Stores the phone number and message as a pair in SHAREDPREFEMERGENCYSMS, replacing the
     * previous pair in one commit.
     */
    public void saveEmergencySmsDetails(String pPhoneNo, String pMessage) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFEMERGENCYSMS",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.emergencyPhoneNo.toString(), pPhoneNo);
            editor.putString(PrefKey.emergencyMessage.toString(), pMessage);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLastEmergencyDateTime" + e.getMessage());
        }
    }

    public String getEmergencySecondaryRelationship() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencysecondaryrelationship.toString(), "");
    }

    /**
     * getEmergencyTriggerStatus returns 0 until a status is stored here.
     */
    public void saveEmergencyTriggerStatus(int pEmergencyTriggerStatus) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt(PrefKey.emergencyTriggerStatus.toString(), pEmergencyTriggerStatus);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveTripLogCounter" + e.getMessage());
        }
    }

    public String getEmergencyThirdRelationship() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencythirdrelationship.toString(), "");

    }

    /**
     * Changes only the name in the login file; the next saveLoginDetails call overwrites it with
     * the session's name.
     */
    public void saveFullName(String pFullName) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.fullName.toString(), pFullName);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLoginDetails" + e.getMessage());
        }
    }

    /**
     * Returned boxed but never null, because getBoolean yields a primitive with false as the
     * default.
     */
    public Boolean getNotificationOnOff() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNOTIFICATIONONOFF",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(PrefKey.notificationOnOff.toString(), false);
    }

    /**
     * getTooltipShown returns false until this stores true.
     */
    public void saveTooltipShown(boolean pIsTooltipShown) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFTOOLTIP",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(PrefKey.tooltipshowed.toString(), pIsTooltipShown);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveTripId" + e.getMessage());
        }
    }

    /**
     * The default of 15 applies until saveShakeEmergencyTriggerCount stores a value.
     */
    public int getShakeEmergencyTriggerCount() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFSHAKEEMERGENCYTRIGGERDLOG",
                Context.MODE_PRIVATE);
        return preferences.getInt(PrefKey.emergencyShakeNoOfTimesTrigger.toString(), 15);
    }

    /**
     * The default of 3 applies until savePowerButtonTriggerCount stores a value.
     */
    public int getPowerButtonTriggerCount() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNOOFTIMESPOWERBUTTONTRIGGER",
                Context.MODE_PRIVATE);
        return preferences.getInt(PrefKey.nooftimespwBtntrigger.toString(), 3);
    }

    /**
     * The count is stored as the given string without parsing, so getHomeNotificationCount returns
     * exactly what was passed in.
     */
    public void saveHomeNotificationCount(String homeCount) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("NOTIFICATIONCOUNT",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.homeNotificationCount.toString(), homeCount);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLoggedEmailId" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shares SHAREDPREFOTP with the activation status; each has its own default, "" here and -1
     * for the status.
     */
    public String getOtp() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFOTP",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.otp.toString(), "");
    }

    public void saveNotificationOnOff(boolean pNotificationOnOff) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFNOTIFICATIONONOFF",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(PrefKey.notificationOnOff.toString(), pNotificationOnOff);
            editor.commit();
        } catch (Exception e) {
            Log.e("notificationOnOff", "notificationOnOff" + e.getMessage());
        }
    }

    /**
     * Returns the latitude of the last record passed to saveOfflineDetail; earlier records are not
     * kept in preferences.
     */
    public String getOfflineLatitude() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFOFFLINEDETAIL",
                Context.MODE_PRIVATE);
        return preferences.getString(OfflineKey.latitude.toString(), "");
    }

    /**
     * Writes the same file and key that getShakeEmergencyTriggerCount reads.
     */
    public void saveShakeEmergencyTriggerCount(int pNoOfTimesTrigger) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences(
                    "SHAREDPREFSHAKEEMERGENCYTRIGGERDLOG", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PrefKey.emergencyShakeNoOfTimesTrigger.toString(),
                    pNoOfTimesTrigger);
            editor.commit();
        } catch (Exception e) {
            Log.e("ShakeOnOff", "ShakeOnOff" + e.getMessage());
        }
    }

    public String getOfflineLongitude() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFOFFLINEDETAIL",
                Context.MODE_PRIVATE);
        return preferences.getString(OfflineKey.longitude.toString(), "");
    }

    /**
     * Writes the same file and key that getPowerButtonTriggerCount reads.
     */
    public void savePowerButtonTriggerCount(int pNoOfTimesPowerbuttonTrigger) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences(
                    "SHAREDPREFNOOFTIMESPOWERBUTTONTRIGGER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PrefKey.nooftimespwBtntrigger.toString(),
                    pNoOfTimesPowerbuttonTrigger);
            editor.commit();
        } catch (Exception e) {
            Log.e("ShakeOnOff", "ShakeOnOff" + e.getMessage());
        }
    }

    /**
     * Read from SHAREDCONTENT, which saveShareContent writes.
     */
    public String getOfflineNumber() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDCONTENT",
                Context.MODE_PRIVATE);
        return preferences.getString(ShareContentKey.offlinenumber.toString(), "");
    }

    public void saveOtp(String pOTP) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFOTP",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.otp.toString(), pOTP);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveEmergencyAlertMessage" + e.getMessage());
        }
    }

    public String getPoliceNo() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCYDETAIL",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyPoliceNo.toString(), "");
    }

    /**
     * Keeps only the latest record's location and media file name and path, overwriting the
     * previous values. The remaining OfflineRecord fields are stored only by saveOfflineRecord, in
     * the database.
     */
    public void saveOfflineDetail(OfflineRecord model) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFOFFLINEDETAIL",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            Log.d("Offline",
                    "CSgetOfflineLis Lat==" + model.getLatitude());
            Log.d("Offline",
                    "CSgetOfflineList Long==" + model.getLongitude());
            editor.putString(OfflineKey.latitude.toString(),
                    model.getLatitude());
            editor.putString(OfflineKey.longitude.toString(),
                    model.getLongitude());
            editor.putString(OfflineKey.mediaName.toString(),
                    model.getMediaFileName());
            editor.putString(OfflineKey.mediaPath.toString(),
                    model.getMediaFilePath());

            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveCreateProfile" + e.getMessage());
        }
    }

    /**
     * false until savePowerButtonTrigger stores a value.
     */
    public Boolean getPowerButtonTrigger() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFPOWERBUTTONTRIGGER",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(PrefKey.powerButtonTrigger.toString(), false);
    }

    public void savePoliceFieldReportVideo(String pVideoFilePath, String pVideoFileName) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFPOLICEFIELDREPORT",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.policeFieldReportVideoFilePath.toString(), pVideoFilePath);
            editor.putString(PrefKey.policeFieldReportVideoFileName.toString(), pVideoFileName);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "savePoliceFieldReportVideoFilePathAndName" + e.getMessage());
        }
    }

    /**
     * saveLoginDetails does not write this key, so the image URL survives a new login save; only
     * saveProfileImageUrl changes it.
     */
    public String getProfileImageUrl() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.profImageUrl.toString(), "");
    }

    public void savePowerButtonTrigger(boolean pPowerButtonTrigger) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFPOWERBUTTONTRIGGER",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(PrefKey.powerButtonTrigger.toString(), pPowerButtonTrigger);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveTripId" + e.getMessage());
        }
    }

    public void saveProfileImageUrl(String pProfileImageUrl) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.profImageUrl.toString(), pProfileImageUrl);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLoginDetails" + e.getMessage());
        }
    }

    /**
     * Pairs with the static saveShakeOnOff; returns false until a value is stored.
     */
    public Boolean getShakeOnOff() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFSHAKEONOFF",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(PrefKey.shakeOnOff.toString(), false);
    }

    /**
     * Closes only after a connection has been opened at least once. The field still points to the
     * closed connection afterward, so callers must run openDatabase before any further query.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Holds the alternate phone stored by saveCreateAccount.
     */
    public String getCreateAccountAltNumber() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFCREATEACCOUNT",
                Context.MODE_PRIVATE);
        return preferences.getString(CreateAccountKey.altNumber.toString(), "");
    }

    /**
     * The same editor is committed three times. Each commit writes what was put since the previous
     * commit, so the three values reach disk in three separate writes.
     */
    public void saveShareContent(String pShareContent, String pTocLink, String pOfflineNumber) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDCONTENT",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(ShareContentKey.sharecontent.toString(), pShareContent);
            editor.commit();

            editor.putString(ShareContentKey.toclink.toString(), pTocLink);
            editor.commit();

            editor.putString(ShareContentKey.offlinenumber.toString(), pOfflineNumber);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveTrinityUserDetails" + e.getMessage());
        }
    }

    /**
     * Needs databaseHelper from getInstance. Every database method in this class calls this first,
     * replacing the field with the helper's writable connection.
     */
    public void openDatabase() {
        database = databaseHelper.getWritableDatabase();
    }

    public String getCreateAccountEmail() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFCREATEACCOUNT",
                Context.MODE_PRIVATE);
        return preferences.getString(CreateAccountKey.email.toString(), "");
    }

    /**
     * clear marks every key in SAVETOKEN for removal, and on commit the clear is applied before
     * the put. The file therefore ends up holding only the new token.
     */
    public void saveTrinityToken(String pToken) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SAVETOKEN",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();

            editor.putString(PrefKey.trinitytokenId.toString(), pToken);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLoggedEmailId" + e.getMessage());
        }
    }

    /**
     * Deletes every row of tableUserInfo and closes the connection. The login preferences are
     * untouched, so getSessionId and getUserId still return stored values and only lose their
     * database fallback.
     */
    public void clearLoginData() {
        openDatabase();
        database.delete("tableUserInfo", null, null);
        closeDatabase();
    }

    public String getCreateAccountFirstName() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFCREATEACCOUNT",
                Context.MODE_PRIVATE);
        return preferences.getString(CreateAccountKey.firstName.toString(), "");
    }

    /**
     * Writes ten entries in one commit, including a full name built from the first and last name
     * with one space between them. String concatenation turns a null part into the text null, so
     * first name Ann with a null last name stores Ann null.
     */
    public void saveTrinityUserDetails(String pRegMobileNo, String pFirstName, String pLastName,
                                       String pImagePath, String pAddress, String pAlternateNumber,
                                       String pCityName, String pDateOfBirth, String pDistrict) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFTRINITY",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(TrinityKey.regMobileNo.toString(), pRegMobileNo);
            editor.putString(TrinityKey.firstName.toString(), pFirstName);
            editor.putString(TrinityKey.lastName.toString(), pLastName);
            editor.putString(TrinityKey.fullName.toString(), pFirstName + " " + pLastName);
            editor.putString(TrinityKey.imagePath.toString(), pImagePath);
            editor.putString(TrinityKey.address.toString(), pAddress);
            editor.putString(TrinityKey.altNumber.toString(), pAlternateNumber);
            editor.putString(TrinityKey.cityName.toString(), pCityName);
            editor.putString(TrinityKey.dob.toString(), pDateOfBirth);
            editor.putString(TrinityKey.district.toString(), pDistrict);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveTrinityUserDetails" + e.getMessage());
        }
    }

    /**
     * -1 until saveActivationStatus stores a status.
     */
    public int getActivationStatus() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFOTP",
                Context.MODE_PRIVATE);

        return preferences.getInt(PrefKey.activationStatus.toString(), -1);
    }

    public String getCreateAccountGender() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFCREATEACCOUNT",
                Context.MODE_PRIVATE);
        return preferences.getString(CreateAccountKey.gender.toString(), "");
    }

    /**
     * Changes only the image path, leaving the other entries saved by saveTrinityUserDetails as
     * they were.
     */
    public void saveTrinityImagePath(String pImagePath) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFTRINITY",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(TrinityKey.imagePath.toString(), pImagePath);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveTrinityUserDetails" + e.getMessage());
        }
    }

    /**
     * Reads SHAREDPREFCREATEPROFILE, a different file from the one saveCreateAccount writes, so
     * account data saved there does not show up here.
     */
    public String getCreateProfileImagePath() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFCREATEPROFILE",
                Context.MODE_PRIVATE);
        return preferences.getString(CreateAccountKey.imagePath.toString(), "");
    }

    /**
     * Stores true under the uuid key in PREF_UUID_ID; getUuidFlag returns false until this has
     * run.
     */
    public void saveUuidFlag() {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("PREF_UUID_ID",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(UuidKey.uuid.toString(), true);
            editor.commit();
        } catch (Exception e) {
            Log.e("CacheSystem", "saveUUID" + e.getMessage());
        }
    }

    public String getCreateAccountLastName() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFCREATEACCOUNT",
                Context.MODE_PRIVATE);
        return preferences.getString(CreateAccountKey.lastName.toString(), "");
    }

    /**
     * Replaces the stored login row. clearLoginData deletes all rows and closes the connection,
     * which is why openDatabase runs again before the insert. The empty-string second argument is
     * SQLite's null column hack, used only when values holds no columns.
     */
    public void saveUserInfo(String pUserId, String pSessionId) {
        this.clearLoginData();

        this.openDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", pUserId);
        values.put("sessionId", pSessionId);

        database.insert("tableUserInfo", "", values);
        this.closeDatabase();
    }

    /**
     * Written by saveCityUrl, not by saveLoginDetails.
     */
    public String getCityUrl() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.cityURL.toString(), "");
    }

    /**
     * saveCreateAccount does not store this key, so "" comes back until it is stored.
     */
    public String getCreateAccountMobileCountryCode() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFCREATEACCOUNT",
                Context.MODE_PRIVATE);
        return preferences.getString(CreateAccountKey.mobileNoCCode.toString(), "");
    }

    public String getLastEmailId() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.lastEmailId.toString(), "");
    }

    public String getCreateAccountMobileNo() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFCREATEACCOUNT",
                Context.MODE_PRIVATE);
        return preferences.getString(CreateAccountKey.mobileNo.toString(), "");
    }

    public String getEmergencyAlertMessage() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFMESSAGE",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyAlertMessage.toString(), "");
    }

    /**
     * saveCreateAccount does not write the password key, so this returns "" until it is stored.
     */
    public String getCreateAccountPassword() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFCREATEACCOUNT",
                Context.MODE_PRIVATE);
        return preferences.getString(CreateAccountKey.password.toString(), "");
    }

    public String getEmergencyCallNumber() {
        SharedPreferences preferences = appContext.getSharedPreferences("EMERGENCYCALLNUMBER",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyCallNumber.toString(), "");
    }

    public String getShareContentTocLink() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDCONTENT",
                Context.MODE_PRIVATE);
        return preferences.getString(ShareContentKey.toclink.toString(), "");
    }

    /**
     * Read from SHAREDPREFEMERGENCY, the file saveLastEmergencyTime writes.
     */
    public String getLastEmergencyTime() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFEMERGENCY",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.lastEmergencyTime.toString(), "");
    }

    public String getTriggerActivationStatus() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDTRIGGERACTIVATIONSTATUS",
                Context.MODE_PRIVATE);
        return preferences.getString(TriggerStatusKey.status.toString(), "");
    }

    /**
     * Reads SHAREDPREFEMERGENCYDET, filled by saveEmergencyId.
     */
    public String getEmergencyId() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFEMERGENCYDET",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyId.toString(), "");
    }

    /**
     * Builds a ProfileData with five fields from SHAREDPREFTRINITY. The value saved under cityName
     * goes into the pincode field, and the names, mobile number and image path are not copied;
     * separate getters return those.
     */
    public ProfileData getTrinityDetails() {
        ProfileData trinityModel = new ProfileData();

        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFTRINITY",
                Context.MODE_PRIVATE);

        trinityModel.setAddress(preferences.getString(TrinityKey.address.toString(), ""));
        trinityModel.setPincode(preferences.getString(TrinityKey.cityName.toString(), ""));
        trinityModel.setAlternatePhone(preferences.getString(TrinityKey.altNumber.toString(), ""));
        trinityModel.setDateOfBirth(preferences.getString(TrinityKey.dob.toString(), ""));
        trinityModel.setDistrict(preferences.getString(TrinityKey.district.toString(), ""));

        return trinityModel;
    }

    /**
     * 0 until saveEmergencyLogApiLatLong stores a count; that method also reads it to compute the
     * next one.
     */
    public int getEmergencyApiLogCount() {
        SharedPreferences preferences = appContext
                .getSharedPreferences("SHAREDPREFAPIEMERGENCYLOG",
                        Context.MODE_PRIVATE);
        return preferences.getInt(PrefKey.emergencyAPILogCount.toString(), 0);
    }

    public String getTrinityImagePath() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFTRINITY",
                Context.MODE_PRIVATE);
        return preferences.getString(TrinityKey.imagePath.toString(), "");
    }

    /**
     * 0f until saveEmergencyLogApiLatLong stores an accuracy.
     */
    public float getEmergencyApiLogMinAccuracy() {
        SharedPreferences preferences = appContext
                .getSharedPreferences("SHAREDPREFAPIEMERGENCYLOG",
                        Context.MODE_PRIVATE);
        return preferences.getFloat(
                PrefKey.emergencyAPILogMinAccuracy.toString(), 0f);
    }

    public String getTrinityRegMobileNo() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFTRINITY",
                Context.MODE_PRIVATE);
        return preferences.getString(TrinityKey.regMobileNo.toString(), "");
    }

    public String getEmergencyApiLogLatLong() {
        SharedPreferences preferences = appContext
                .getSharedPreferences("SHAREDPREFAPIEMERGENCYLOG",
                        Context.MODE_PRIVATE);
        return preferences.getString(
                PrefKey.emergencyAPILogLatLong.toString(), "");
    }

    /**
     * Read from SAVETOKEN, which saveTrinityToken clears before each write.
     */
    public String getTrinityToken() {
        SharedPreferences preferences = appContext.getSharedPreferences("SAVETOKEN",
                Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.trinitytokenId.toString(), "");
    }

    public int getEmergencyBackVideo() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                Context.MODE_PRIVATE);
        return preferences.getInt(PrefKey.emergencyBackVideo.toString(), -1);
    }

    public String getTrinityFirstName() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFTRINITY",
                Context.MODE_PRIVATE);
        return preferences.getString(TrinityKey.firstName.toString(), "");
    }

    public int getEmergencyFrontVideo() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                Context.MODE_PRIVATE);
        return preferences.getInt(PrefKey.emergencyFrontVideo.toString(), 0);
    }

    /**
     * Holds the first and last name that saveTrinityUserDetails joined; saveTrinityImagePath
     * leaves it unchanged.
     */
    public String getTrinityFullName() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFTRINITY",
                Context.MODE_PRIVATE);
        return preferences.getString(TrinityKey.fullName.toString(), "");
    }

    /**
     * The status last stored by saveEmergencyLocalSmsLog; 0 until one is stored.
     */
    public int getSmsStatus() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                Context.MODE_PRIVATE);
        return preferences.getInt(PrefKey.emergencyLocalSMSStatus.toString(), 0);
    }

    public int getEmergencyLocalSmsFailed() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                Context.MODE_PRIVATE);
        return preferences.getInt(PrefKey.emergencyLocalSMSFailed.toString(), 0);
    }

    public String getTrinityLastName() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFTRINITY",
                Context.MODE_PRIVATE);
        return preferences.getString(TrinityKey.lastName.toString(), "");
    }

    public int getEmergencyLocalSmsSent() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                Context.MODE_PRIVATE);
        return preferences.getInt(PrefKey.emergencyLocalSMSSent.toString(), 0);
    }

    /**
     * Reads the same key as getEmergencyPrimaryNo.
     */
    public String getEmergencyNo1() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT", Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyprimaryNo.toString(), "");
    }

    /**
     * Returns the value saved as emergencyPriority1, as a string; "" until a profile is saved.
     */
    public String getEmergencyNo1IsVerified() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT", Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyPriority1.toString(), "");
    }

    /**
     * Inserts one row into the offline table with all nine fields of the record. Unlike
     * saveOfflineDetail, earlier records are kept as separate rows. The connection is opened and
     * closed for each record.
     */
    public void saveOfflineRecord(OfflineRecord model) {
        openDatabase();

        ContentValues values = new ContentValues();

        values.put("is_sent", model.getIsSent());
        values.put("mediafilepath", model.getMediaFilePath());
        values.put("mediafilename", model.getMediaFileName());
        values.put("LastKnownLatitude", model.getLatitude());
        values.put("LastKnownLongitude", model.getLongitude());
        values.put("battery_status", model.getBatteryStatus());
        values.put("mobile_no", model.getMobileNo());
        values.put("trigger_time", model.getTriggerTime());
        values.put("module_type", model.getModuleType());
        database.insert("offline", null, values);
        closeDatabase();
    }

    /**
     * Reads the same key as getEmergencySecondaryNo.
     */
    public String getEmergencyNo2() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT", Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencysecondaryNo.toString(), "");
    }

    public Boolean getTooltipShown() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFTOOLTIP",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(PrefKey.tooltipshowed.toString(), false);
    }

    public String getEmergencyNo2IsVerified() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT", Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyPriority2.toString(), "");
    }

    public Boolean getUuidFlag() {
        SharedPreferences preferences = appContext.getSharedPreferences("PREF_UUID_ID",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(UuidKey.uuid.toString(), false);
    }

    /**
     * Reads the same key as getEmergencyEmployeNo.
     */
    public String getEmergencyNo3() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT", Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyemployeNo.toString(), "");
    }

    /**
     * Writes the SHAREDPREFOTP file that getActivationStatus reads, next to the OTP value.
     */
    public void saveActivationStatus(int pActivationStatus) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFOTP",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt(PrefKey.activationStatus.toString(), pActivationStatus);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveEmergencyAlertMessage" + e.getMessage());
        }
    }

    public String getEmergencyNo3IsVerified() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFNEWEMERGENCYEDIT", Context.MODE_PRIVATE);
        return preferences.getString(PrefKey.emergencyPriority3.toString(), "");
    }

    /**
     * Stored in the login file; saveLoginDetails leaves this key unchanged.
     */
    public void saveCityUrl(String pCityUrl) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFLOGIN",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.cityURL.toString(), pCityUrl);
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveLoginDetails" + e.getMessage());
        }
    }

    public int getEmergencyTriggerStatus() {
        SharedPreferences preferences = appContext.getSharedPreferences("SHAREDPREFEMREGENCY",
                Context.MODE_PRIVATE);
        return preferences.getInt(PrefKey.emergencyTriggerStatus.toString(), 0);
    }

    /**
     * Stores six account fields in one commit. The password, country code and image path keys of
     * CreateAccountKey are not written here.
     */
    public void saveCreateAccount(ProfileData pProfile) {
        SharedPreferences preferences = null;
        try {
            preferences = appContext.getSharedPreferences("SHAREDPREFCREATEACCOUNT", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(CreateAccountKey.email.toString(), pProfile.getEmail());
            editor.putString(CreateAccountKey.mobileNo.toString(), pProfile.getMobileNumber());
            editor.putString(CreateAccountKey.firstName.toString(), pProfile.getFirstName());
            editor.putString(CreateAccountKey.lastName.toString(), pProfile.getLastName());
            editor.putString(CreateAccountKey.gender.toString(), pProfile.getGender());
            editor.putString(CreateAccountKey.altNumber.toString(), pProfile.getAlternatePhone());
            editor.commit();
        } catch (Exception e) {
            Log.e("DataSystem", "saveCreateAccount" + e.getMessage());
        }
    }

    /**
     * Each constant's name, via toString, is the stored key. Renaming a constant leaves values
     * saved under the old name unreachable, while reordering changes nothing because ordinals are
     * never stored. Names that recur in other enums, such as fullName, refer to entries in
     * different files.
     */
    public enum PrefKey {
        trinitytokenId,
        nCount,
        lastEmailId,
        lastCountryCode,
        emergencyNo1,
        emergencyNo2,
        emergencyNo3,
        emergencyName1,
        emergencyName2,
        emergencyName3,
        emergencyNo1ImageName,
        emergencyNo2ImageName,
        emergencyNo3ImageName, emergencyNo1IsVerified, emergencyNo2IsVerified,
        emergencyNo3IsVerified, policeNo, sessionId, baseURL, userId, userLoginType,
        lastEmergencyTime, fullName, profImageUrl, userEmergencyDetail,
        emergencyId, status, emergencyEmployerName,
        emergencyAPILogLatLong, emergencyAPILogCount, emergencyAPILogMinAccuracy,
        traceLogBoolean, emergencyPhoneNo, emergencyMessage,
        policeFieldReportVideoFilePath, policeFieldReportVideoFileName,
        emergencyMobileNo, emergencyLatitude, emergencyLongitude,
        emergencyType, emergencyInvokeType, emergencyModuleType,
        tokenId, shakeOnOff, powerButtonTrigger, tripAudioDucking, nooftimespwBtntrigger, tooltipshowed,
        emergencyLocalSMSStatus, emergencyLocalSMSSent, emergencyLocalSMSFailed, emergencyTriggerStatus,
        emergencyFrontVideo, emergencyBackVideo, emergencyLocation, emergencyPoliceNo,
        emergencyFireNo, emergencyAmbulanceNo, emergencyFrontVideoFileName, emergencyFrontVideoFilePath,
        emergencyBackVideoFileName, emergencyBackVideoFilePath, emergencyShakeNoOfTimesTrigger,
        traceModuleType, appTypeSetting, emergencyAlertMessage, homeNotificationCount, emergencyNotificationCount,
        tripSecureNotificationCount, childNotificationCount, parentNotificationCount, transNotificationCount,
        mediSecureNotificationCount, homeSecureNotificationCount, policeDashboardNotificationCount,
        mPharmacyNotificationCount, mediFinanceNotificationCount,
        personalServiceNotificationCount, isCorporateUser, corporateLogo, emergencyprimaryNo,
        emergencysecondaryNo, emergencyemployeNo, emergencyprimaryrelationship,
        emergencysecondaryrelationship, emergencythirdrelationship, emergencyprimarycountrycode,
        emergencysecondarycountrycode, emergencyemployecountrycode, emergencyPriority1,
        emergencyPriority2, emergencyPriority3, emergencyCallNumber, emergencyLastTriggerTime,langType,countrycode, emergencyPrimaryName,
        emergencySecondaryName, emergencyEmployersName,otp,activationStatus, cityURL,notificationOnOff
    }

    /**
     * Keys for SHAREDPREFTRINITY, written by saveTrinityUserDetails and saveTrinityImagePath.
     */
    public enum TrinityKey {
        regMobileNo, firstName, lastName, fullName, imagePath,
        address, altNumber, cityName, dob, district
    }

    /**
     * Keys for SHAREDPREFCREATEACCOUNT, except imagePath, which getCreateProfileImagePath reads
     * from SHAREDPREFCREATEPROFILE.
     */
    public enum CreateAccountKey {
        email, firstName, lastName, mobileNo, mobileNoCCode, password,
        altNumber, bloodGroup, gender, imagePath, dateOfBirth, address, policeServiceId, allergy, maritalStatus
    }

    public enum TriggerStatusKey {
        status
    }

    /**
     * Keys for SHAREDPREFOFFLINEDETAIL, written together by saveOfflineDetail.
     */
    public enum OfflineKey {
        latitude, longitude, mediaName, mediaPath
    }


    /**
     * Keys for SHAREDCONTENT, each committed separately by saveShareContent.
     */
    public enum ShareContentKey {
        sharecontent, toclink, offlinenumber
    }

    /**
     * Key for the PREF_UUID_ID file, which is separate from the PREF_UNIQUE_ID file getUniqueId
     * uses.
     */
    public enum UuidKey {
        uuid
    }
}
