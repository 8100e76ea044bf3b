/*
 * Static helpers shared across the app's screens and services: dates and timestamps, CSV and text
 * logs on external storage, private-file reads and writes, zipping, geocoding, country and dial
 * codes, permission checks and requests, fonts, dialogs, image download and caching, and emergency
 * SMS sending. Many methods catch their own exceptions and return an empty string, null, false or
 * a default instead of throwing. A few share static state. sendEmergencyAlerts sets the static
 * dataStore, which the SMS result receivers and sendSosSms read. resolveCountryCodeFromLocation
 * fills the static countryCode, which getCountryDialCode and getCountryIsoFromDevice reuse. The
 * two dialog fields hold the dialog on screen so its handlers can dismiss it.
 */
package core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obdetro.kavalansos.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.opencsv.CSVWriter;
import core.location.LocationTracker;
import model.CountryItem;
import model.EmergencyContact2;

import model.common.LocationM;

import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Holds the overlay-permission dialog while it is shown. Both its buttons dismiss it through
     * this field and reset it to null, and a new call to showOverlayPermissionDialog replaces the
     * reference.
     */
    private static AlertDialog overlayPermissionDialog;
    /**
     * The no-internet dialog most recently built by showNoInternetDialogWithRetry. Its try-again
     * button, its five-second auto-dismiss runnable and later calls all go through this one field.
     */
    private static AlertDialog noInternetDialog;
    /**
     * Starts empty and is written by resolveCountryCodeFromLocation. getCountryDialCode and
     * getCountryIsoFromDevice call that geocoding step only while it is still empty, so a value
     * found once is reused for the rest of the process.
     */
    public static String countryCode = "";  //cached country iso code
    /**
     * Set only by sendEmergencyAlerts. It stays null in a process until an emergency alert has
     * been sent there.
     */
    @SuppressLint("StaticFieldLeak")
    private static DataStore dataStore;
    /**
     * Writer for appending to an existing CSV in appendLocationCsv. Each append call replaces it
     * with a new append-mode writer, and closing the wrapping CSVWriter closes it.
     */
    private static FileWriter csvFileWriter;
    /**
     * The permissions that requestAllPermissions checks. All the missing ones are asked for
     * together in one request.
     */
    @SuppressLint("InlinedApi")
    public static String[] requiredPermissions = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Appends one row of latitude, longitude and an empty comment to fileName.csv at the root of
     * external storage. A missing file, or a directory with that name, gets a fresh writer and a
     * lat,lng,comment header row first. An existing file is opened in append mode. Without a
     * context or the write-storage permission it returns without writing, and open or write
     * failures are only printed.
     */
    public static void appendLocationCsv(Context context ,String latitude, String longitude,String fileName){

        if (context == null)
            return;

        if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return;

        File sdCard = Environment.getExternalStorageDirectory();

        // Same location as logFile below: the external storage root joined with the name and a
        // .csv suffix, as a path string for FileWriter.
        final String filePath =  sdCard + File.separator + fileName+ ".csv";
        File logFile = new File(sdCard, fileName + ".csv");

         CSVWriter printWriter = null;

        // Headers are written only when the file is created here, so appending to an existing file
        // never repeats them.
        if (!logFile.exists() || logFile.isDirectory()) {
            try {
                printWriter = new CSVWriter(new FileWriter(filePath));
                printWriter.writeNext(new String[]{
                        "lat",
                        "lng",
                        "comment"
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // The true flag opens the file for append, keeping the earlier rows.
            try {
                csvFileWriter = new FileWriter(filePath, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            printWriter = new CSVWriter(csvFileWriter);
        }

        // The third field fills the comment column with an empty value, so every row has as many
        // fields as the header.
        String[] line = new String[]{
                latitude,
                longitude,
                ""
        };

        // If creating the writer for a new file failed, printWriter is still null and the row is
        // dropped instead of throwing.
        if (printWriter != null)
            printWriter.writeNext(line);

        // Closing flushes the buffered row to disk; until then the row may not have reached the
        // file.
        if (printWriter != null) {
            try {
                printWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Today's date as year-month-day joined by hyphens, in the default time zone. It returns an
     * empty string only if formatting throws.
     */
    public static String getCurrentDate() {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            return sdf.format(date);

        } catch (Exception e) {

            Log.d("Utilities", "getCurrentDateTimeYYYMMDD" + e.getMessage());
        }

        return "";

    }

    /**
     * Timestamp to the millisecond, with underscores between date, time and millis. Two calls in
     * the same millisecond return the same text.
     */
    public static String getTimestampForFile() {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss_SSS");
            Date date = new Date();
            return sdf.format(date);
        } catch (Exception e) {
            Log.d("Utilities", "getCurrentDateTimeYYYMMDD" + e.getMessage());
        }

        return "";
    }

    /**
     * Appends one line of the form "timestamp==> text" to fileName.txt at the external storage
     * root, creating the file first if needed. The timestamp uses the pattern that
     * getDateTimeDifferenceMinutes parses, so the part before "==> " can be passed back to it.
     * Without a context or the write permission it does nothing.
     */
    public static void appendLogLine(Context context,String text,String fileName) {

        if (context == null)
            return;

       if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
       }
        File sdCard = Environment.getExternalStorageDirectory();

        File logFile = new File(sdCard, fileName+".txt");

        // A failed create is only printed; the FileWriter below creates the file itself when it is
        // still missing.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            // A new formatter is made on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared between calls.
            SimpleDateFormat timestampfor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String timestamp = timestampfor.format(new Date());
            // Empty text still leaves the file created and opened, but adds no line.
            if(! text.isEmpty()) {
                buf.append(timestamp + "==> " + text);
                buf.newLine();
            }
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
}

    /**
     * Short display form with day, abbreviated month, two-digit year and hour:minute in the
     * default locale; sendEmergencyAlerts puts it in the SMS text. The same Date is formatted for
     * the log and for the return value, so both show the same minute.
     */
    public static String getFormattedDateTimeShort() {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy, HH:mm");
            Date date = new Date();
            Log.d("Utilities", "getCurrentDateTimeYYYMMDD" + sdf.format(date));
            return sdf.format(date);

        } catch (Exception e) {

            Log.d("Utilities", "getCurrentDateTimeYYYMMDD" + e.getMessage());
        }

        return "";

    }

    /**
     * Writes every path in _files into one new zip at zipFileName, overwriting any existing file.
     * Entries are flat, each named by the text after the last '/', so dir/sub/a.txt becomes entry
     * a.txt. A failure stops the loop at that file and is only printed. Failures include a missing
     * input, or two inputs with the same file name, which ZipOutputStream rejects as a duplicate
     * entry.
     */
    public static void zipFiles(String[] _files, File zipFileName) {

        try {

            FileOutputStream fos = new FileOutputStream(zipFileName);
            ZipOutputStream zfos = new ZipOutputStream(new BufferedOutputStream(fos));
            // Copy buffer size in bytes, shared by the buffered input and the read loop.
            final int BUFFER = 2048;
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {

                FileInputStream fi = new FileInputStream(_files[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                zfos.putNextEntry(entry);
                int count;
                // Copies each file in chunks of up to 2048 bytes until read returns -1 at end of
                // file.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zfos.write(data, 0, count);
                }
                origin.close();
            }

            // Closing finishes the last entry and writes the zip's central directory, which an
            // archive reader needs to open the file.
            zfos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Whole minutes between two timestamps in the yyyy-MM-dd HH:mm:ss.SSS form that
     * getCurrentDateTimeWithMillis and appendLogLine write. The difference is made absolute, so
     * order does not matter, and partial minutes are dropped: a gap of 90,500 ms gives 1. If
     * either string fails to parse, it returns 0, the same as for equal times.
     */
    public static long getDateTimeDifferenceMinutes(String startTime, String endTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        long diffInMinutes = 0;
        try {

            Date d1 = sdf.parse(startTime);
            Date d2 = sdf.parse(endTime);

            long diff = Math.abs(d1.getTime() - d2.getTime());

            diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        } catch (Exception e) {
            Log.e("EmergencyTest ", "getDateTimeDifferenceMinutes " + e.getMessage());
        }

        return diffInMinutes;
    }

    /**
     * Looks up a drawable by resource name in this package, such as the lowercase ISO codes that
     * getCountryList passes. getIdentifier returns 0 for an unknown name, and loading id 0 throws.
     * An unknown name therefore yields a transparent ColorDrawable instead of null.
     */
    public static Drawable getDrawableByName(Context context, String name) {
        try {
            Log.d("name===", name);
            int resourceId = context.getResources().getIdentifier(name,
                    "drawable", context.getPackageName());

            return context.getResources().getDrawable(resourceId);
        } catch (Exception e) {
            Log.d("Utilities", "getDrawable");
            e.printStackTrace();
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    /**
     * Current local date and time to the second as yyyy-MM-dd HH:mm:ss. It returns an empty string
     * only if formatting throws.
     */
    public static String getFormattedDateTimeWithSeconds() {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            Log.d("Utilities", "getCurrentDateTimeYYYMMDD" + sdf.format(date));
            return sdf.format(date);

        } catch (Exception e) {

            Log.d("Utilities", "getCurrentDateTimeYYYMMDD" + e.getMessage());
        }

        return "";

    }

    /**
     * Returns the text after the last dot, so "photo.jpg" gives "jpg". With no dot, lastIndexOf is
     * -1, the start index becomes 0 and the whole name comes back. A trailing dot gives an empty
     * string, and null throws.
     */
    public static String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Joins the non-null entries, each trimmed and prefixed by one space: {"a", null, " b "} gives
     * " a b". An empty or all-null array gives "".
     */
    private static String joinStrings(String[] str) {

        String finalAddr = "";

        for (int i = 0; i < str.length; i++) {
            if (str[i] != null) {
                finalAddr += " " + str[i].trim();
            }
        }

        return finalAddr;

    }

    /**
     * Returns "" when there is no telephony service or when the call throws, for example a
     * SecurityException without the phone-state permission. Otherwise it returns whatever
     * getDeviceId returns, which can be null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getDeviceImei(Context con) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) con
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Finds the dial code for an ISO country code in R.array.countryArray, whose entries are split
     * on commas into ISO code and dial code. The match ignores case and surrounding spaces, so
     * "in" matches an entry starting "IN,". The dial code is returned as stored, with no plus
     * sign. It returns "" when nothing matches or any step throws, for example on a null
     * countryCode or a matching entry without a comma.
     */
    public static String getDialCodeForCountry(Context context,String countryCode) {
        String dialCode;
        try {
            dialCode = "";

            String[] isdCodes = context.getResources().getStringArray(R.array.countryArray);
            Log.d("countryArray size", "---->" + isdCodes.length);

            for (int j = 0; j < isdCodes.length; j++) {

                String code = isdCodes[j];

                if (code != null) {
                    String[] fields = code.split(",");

                    if (fields[0].trim().equalsIgnoreCase(countryCode.trim())) {
                        dialCode = fields[1];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialCode = "";
        }
        return dialCode;
    }

    /**
     * Last '/'-separated segment: "a/b/c.png" gives "c.png". split drops trailing empty strings,
     * so "a/b/" gives "b". fetchBitmapFromUrl uses the result as the cache file name.
     */
    private static synchronized String getFileNameFromPath(String path){

        String[] pathArr = path.split("/");
        return pathArr[pathArr.length-1];
    }

    /**
     * Inserts the bitmap into the shared image MediaStore with the title "Title" and parses the
     * returned content Uri string. If the insert returns null, Uri.parse throws and the catch
     * returns null. Any other exception also gives null.
     */
    public static Uri insertBitmapIntoMediaStore(Context context,Bitmap bitmap) {
        try {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            String path = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(), bitmap, "Title", null);
            return Uri.parse(path);
        } catch (Exception e) {

            e.printStackTrace();

        }
        return null;
    }

    /**
     * Reverse-geocodes the point into a LocationM in English, asking the Geocoder for up to 10
     * candidates. The postal code comes from the first candidate that has one; every other field
     * comes from the first candidate. With no candidates, or an IOException such as an unreachable
     * geocoding service, the LocationM comes back with none of its setters called, not even the
     * coordinates.
     */
    public static LocationM reverseGeocodeLocation(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        LocationM curLocation = new LocationM();

        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 10);
            if (addresses != null && addresses.size() > 0) {

                // Scans every candidate, so a postal code from a later one is used when the first
                // has none.
                for (Address currentAddr : addresses) {
                    if (currentAddr.getPostalCode() != null) {
                        curLocation.setPostalCode(currentAddr.getPostalCode());
                        break;
                    }
                }

                final Address address = addresses.get(0);

                StringBuilder addressStr = new StringBuilder();

                if (address.getMaxAddressLineIndex() > 0) {
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressStr.append(address.getAddressLine(i));
                    }
                } else {
                    try {
                        addressStr.append(address.getAddressLine(0));
                    } catch (Exception e) {
                        // no further action
                    }
                }

                curLocation.setCountryCode(address.getCountryCode());
                curLocation.setCountryName(address.getCountryName());
                curLocation.setAddress(addressStr.toString().trim());

                AppUtils.joinStrings(new String[] { address.getThoroughfare(), address.getLocality(), address.getSubAdminArea(),
                        address.getSubLocality(), address.getAdminArea() + "-" + address.getPostalCode(),
                        address.getCountryName() });

                curLocation.setLocality(address.getLocality());
                curLocation.setStateName(address.getAdminArea());
                curLocation.setAddressLine(address.getAddressLine(1));
                // Coordinates are stored as decimal strings, such as "12.5" for 12.5.
                curLocation.setLatitude("" + latitude);
                curLocation.setLongitude("" + longitude);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return curLocation;
    }

    public static String getAddressFromLocation(Context context, double lat, double lng) {

        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);

        try {

            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);

                address.getCountryCode();

                StringBuilder sb = new StringBuilder();

                if (address.getMaxAddressLineIndex() == 0) {
                    for (int i = 0; i < addresses.size(); i++) {
                        sb.append(address.getAddressLine(i)).append("\n");
                    }
                } else {
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i)).append("\n");
                    }
                }

                // trim drops the newline after the last line.
                return sb.toString().trim();

            } else {
                return context.getString(R.string.get_address_error);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return context.getString(R.string.get_address_error);
        }

    }

    /**
     * Coordinates in parentheses, such as "(12.5, 77.25)", or "Unknown location" for null.
     */
    public static String formatLocation(Location location) {
        if (location == null) return "Unknown location";
        return "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }

    /**
     * Reads the line-1 number only when READ_PHONE_STATE is granted. It returns "" when the
     * permission is missing, the service is missing, the number is null or the call throws.
     */
    @SuppressLint("HardwareIds")
    public static String getPhoneNumber(Context context) {

        String phoneNumber = "";

        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {

            try {

                TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                phoneNumber = mTelephonyMgr != null ? mTelephonyMgr.getLine1Number() : "";

                if (phoneNumber == null) {
                    phoneNumber = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return phoneNumber;
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column from the first
     * row of a query. It returns null when the query yields no cursor. It also returns null when
     * the cursor has no rows or no such column, since that read throws and is caught.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(contentUri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the registered network's two-letter country code in lowercase, or null. On CDMA
     * phones the empty branch skips the network code, so the result is null. The result is also
     * null when the code is not two letters, or when the telephony service is missing and the
     * calls throw. The SIM code is read only for the log.
     */
    public static String getNetworkCountryCode(Context context) {

        try {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String simCountryIso = telephonyManager.getSimCountryIso();
            String networkCountryIso = telephonyManager.getNetworkCountryIso();

            Log.i("UserCountry", "Country Code Based on Sim >----> " + simCountryIso);
            Log.i("UserCountry", "Country Code Based on Network >----> " + networkCountryIso);

            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {

            } else if (networkCountryIso != null && networkCountryIso.length() == 2) {
                return networkCountryIso.toLowerCase(Locale.getDefault());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Returns the value for name as a string, or "" when the key is absent. getString returns a
     * non-string value in its string form. An error, such as a null object, is logged and also
     * gives "".
     */
    public static String getJsonString(JSONObject serverResponse, String name) {

        String value = "";

        try {

            if (serverResponse.has(name)) {

                value = serverResponse.getString(name);

            }

        } catch (Exception e) {
            Log.d("Data system ", "getValidJSONStringValue " + e.getMessage());

        }

        return value;
    }

    /**
     * Builds a video file name from the current local time: camera 1 gets an "f" suffix and any
     * other value a "b" suffix, as in a timestamp followed by "f.mp4". The kk pattern writes hours
     * 1 to 24, and the hyphens keep colons out of the name.
     */
    public static String buildVideoFileName(int videoView){

        String videoFileName = videoView + "f.mp4";
        String timeStamp = "" + DateFormat.format("yyyy-MM-dd_kk-mm-ss",
                new Date().getTime());

        if (videoView==1)
            videoFileName = timeStamp+"f"+".mp4";
        else
            videoFileName = timeStamp+"b"+".mp4";

        return videoFileName;

    }

    /**
     * Returns TRUE unless the active network is connected and is either Wi-Fi or a mobile link
     * whose subtype is in the fast group below. No network, a network still connecting, and
     * connected types other than Wi-Fi or mobile all count as slow.
     */
    public static Boolean isSlowConnection(Context context) {

        Boolean slow = Boolean.TRUE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
        if (network != null && network.isConnected()){
            if(network.getType() == ConnectivityManager.TYPE_WIFI){
                slow = Boolean.FALSE;
            }
            else if(network.getType() == ConnectivityManager.TYPE_MOBILE){
                // Unknown or newer subtypes fall to default and count as slow.
                switch (network.getSubtype()){
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        slow = Boolean.TRUE;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        slow = Boolean.FALSE;
                        break;
                    default:
                        slow = Boolean.TRUE;
                        break;
                }
            }
        }
        return slow;
    }

    /**
     * True when ActivityManager lists a running app process with exactly this name. A null list,
     * or any exception or throwable, gives false.
     */
    public static boolean isProcessRunning(Context context,String processName) {

        try {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            if (null != procInfos) {
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.processName.equals(processName)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // ignored
        }

        return false;
    }

    /**
     * Checks for fileName directly under the app's private files directory. openFileInput and
     * openFileOutput use the same directory, so this check pairs with readFileFromInternal and
     * writeStringToInternalFile.
     */
    public static boolean isFileInInternalStorage(Context context,String fileName){
        boolean fileExists = false;
        File fl = new File(context.getFilesDir().getAbsolutePath()+"/"+fileName);
        if (fl.exists()){
            fileExists = true;
        }
        return fileExists;
    }

    /**
     * Sends one SMS and records its send result through the static dataStore. The receivers are
     * registered before sendTextMessage, so a fast result cannot arrive with nobody listening.
     * RESULT_OK, a generic or null-PDU failure, and a radio-off or no-service failure each save a
     * different log entry, and other codes save nothing. The delivery receiver only unregisters
     * itself.
     */
    private static void sendSmsWithStatus(Context context, String mobileNumber, String smsTxt) {

        String SENT = "SMS_SENT" + mobileNumber;
        String DELIVERED = "SMS_DELIVERED" + mobileNumber;

        // The action carries the number, so each contact's SMS has its own PendingIntent and only
        // its own receivers hear its result; each receiver removes itself after one result.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                context.unregisterReceiver(this);
                Log.d("Utilities", "sendSMS status=====" + getResultCode());
                switch (getResultCode()) {

                    case Activity.RESULT_OK:
                        Log.d("Utilities", "isMessageDelivered ==== RESULT_OK");
                        // Reads the static dataStore, which sendEmergencyAlerts sets before
                        // calling this method.
                        dataStore.saveEmergencyLocalSmsLog(3,0,3,false);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        dataStore.saveEmergencyLocalSmsLog(0, 4, 2, false);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        dataStore.saveEmergencyLocalSmsLog(0, 4, 4, false);
                        break;
                }

            }
        }, new IntentFilter(SENT));

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                context.unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;

                    case Activity.RESULT_CANCELED:
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        // The text is sent as a single message and is not split here, unlike in sendMultipartSms.
        SmsManager sms = SmsManager.getDefault();

        sms.sendTextMessage(mobileNumber, null, smsTxt, sentPI, deliveredPI);

    }

    /**
     * True when the active network is connected or still connecting, so it can report true before
     * data flows. It gives false when there is no network, no connectivity service, or an
     * exception.
     */
    public static boolean isConnected(Context context) {

        boolean isConnected = false;

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = null;

            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }

            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                isConnected = true;
            }

            Log.d("isConnected", "isConnected" + isConnected);

        } catch (Exception e) {

            Log.d("isConnected", "isConnectedException" + e.getMessage());
            e.printStackTrace();
        }
        return isConnected;
    }

    public static void doNothing(Context context, String action) {
    }

    /**
     * Hex MD5 of the string's bytes in the platform default charset, 32 lowercase characters on
     * success. BigInteger drops leading zero digits, so a digest whose first byte is 0x0a prints
     * as 31 characters and the loop below adds one '0' back. It returns null only if MD5 is
     * unavailable, and a null input throws.
     */
    public static String md5(String s) {
        String hashText = null;
        try {


            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] digested = digest.digest();


            hashText = new BigInteger(1, digested).toString(16);


            while (hashText.length() < 32) {
                hashText = "0" + hashText;
            }

        } catch (NoSuchAlgorithmException e) {

            Log.d("Utilities", "md5" + e.getMessage());
            e.printStackTrace();

        }


        return hashText;
    }

    /**
     * Before API 23 there is no runtime overlay grant to check, so it returns true. From API 23 it
     * reports Settings.canDrawOverlays.
     */
    public static boolean canDrawOverlays(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;

        } else {

            if (Settings.canDrawOverlays(context)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the system overlay-permission screen for this package. The result comes back to the
     * activity's onActivityResult with overlayValue as the request code.
     */
    private static void openOverlayPermissionSettings(Activity activity, int overlayValue) {

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, overlayValue);
    }

    /**
     * Shows a prompt whose OK button opens the overlay settings and whose Cancel button just
     * closes it, and both buttons clear overlayPermissionDialog. The dialog is not cancelable, so
     * back presses and outside taps leave it open until a button is pressed.
     */
    public static void showOverlayPermissionDialog(final Activity activity, final int overlayValue) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage("Please allow permission for app to function properly");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                openOverlayPermissionSettings(activity, overlayValue);
                // builder.show below assigns the field before any click can arrive, so it is set
                // here.
                overlayPermissionDialog.dismiss();
                overlayPermissionDialog = null;
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                overlayPermissionDialog.dismiss();
                overlayPermissionDialog = null;

            }
        });

        builder.setCancelable(false);
        overlayPermissionDialog = builder.show();
    }

    /**
     * Reads an internal file as one string with its line breaks removed, so lines "a" and "b"
     * become "ab". A missing file or read error gives null, which tells it apart from an empty
     * file's "".
     */
    public static String readFileFromInternal(Context context,String fileName) {

        try {

            FileInputStream fis = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();

            return sb.toString();

        } catch (IOException e) {

            return null;
        }

    }

    /**
     * Requests location, then camera, then microphone, each only if missing and each as its own
     * request with code 1. The context must be an Activity.
     */
    public static void requestCameraAndAudioPermissions(Context context){
        requestLocationPermissions(context);
        requestPermissionIfMissing(context,Manifest.permission.CAMERA);
        requestPermissionIfMissing(context,Manifest.permission.RECORD_AUDIO);

    }

    /**
     * Reads the whole stream as text, joining lines with no line breaks, and closes the reader,
     * and with it the stream, in finally. On a read error it returns whatever was read before the
     * failure.
     */
    public static String readStream(InputStream is) {

        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;

        try {

            bufferedReader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it stay above the request.
     * Take a 4000-wide, 3000-high image and a request of 1000 by 750. The halves are 2000 and
     * 1500; at size 2, 1500/2 is not above 750, so it stops at 2 and decodes 2000 by 1500. An
     * image already within the request, in either dimension, gets 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * When coarse location is missing, both location grants are asked for. When only fine location
     * is missing, only that one is asked for. With both granted it does nothing.
     */
    public static void requestLocationPermissions(Context context){
        if (!hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The context must be an Activity, or the cast throws ClassCastException. Both are
            // asked in one request, since a second request while one is pending is dropped.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * True only when camera, microphone, fine and coarse location are all granted; the checks stop
     * at the first one missing.
     */
    public static Boolean hasCameraMicLocationPermissions(Context context){

        return hasPermission(context,Manifest.permission.CAMERA) &&
                hasPermission(context,Manifest.permission.RECORD_AUDIO) &&
                hasPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) &&
                hasPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Asks for one permission with request code 1 when it is not yet granted. Like
     * requestLocationPermissions, it needs an Activity as the context.
     */
    public static void requestPermissionIfMissing(Context context,String permission){
        if (!hasPermission(context, permission)) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 1);
        }
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    public static Boolean hasLocationPermissions(Context context){
        return hasPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Reads the flag that saveLocationUpdatesFlag writes, from the same preferences file and key;
     * it is false until first saved.
     */
    public static boolean isRequestingLocationUpdates(Context context) {
        return context.getSharedPreferences("requesting_location_updates", Context.MODE_PRIVATE)
                .getBoolean("requesting_location_updates", false);
    }

    /**
     * On API 23 and above, collects every entry of requiredPermissions not yet granted and asks
     * for all of them in one request with code 1. When none are missing, or below API 23, it asks
     * for nothing.
     */
    public static void  requestAllPermissions(Activity context){
        List<String> permissionsToRequest = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            permissionsToRequest.clear();

            for (String requiredPermission : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(context, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(requiredPermission);
                }
            }

            if (permissionsToRequest.size() > 0) {
                ActivityCompat.requestPermissions(context, permissionsToRequest.toArray(new String[0]), 1);
                return;
            }

        }
    }

    /**
     * Decodes an image file and rotates it upright by its EXIF orientation tag. The rotation is
     * 90, 180 or 270 degrees, and 0 for any other tag, including flips, so a 4000 by 3000 photo
     * tagged ROTATE_90 comes back 3000 by 4000. The whole file is decoded at full size. The file
     * must decode, or the bitmap is null and the rotation step throws NullPointerException.
     */
    public static Bitmap loadRotatedBitmap(final String filePath) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size into options.outWidth and outHeight, which
        // createBitmap below uses as the crop size. Its return value is null and is replaced on
        // the next line.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());

        ExifInterface ei = null;

         try {

            ei = new ExifInterface(filePath);

        } catch (IOException e) {
            e.printStackTrace();
        }

        final String orientString = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        Log.d("orientString","orientString"+orientString);
        // A missing tag, or no EXIF data at all, counts as normal orientation.
        final int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        Log.d("orientation","orientation"+orientation);

        int rotationAngle = 0;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            rotationAngle = 90;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            rotationAngle = 180;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            rotationAngle = 270;

        final Matrix matrix = new Matrix();
        Log.d("rotateImage", "roatateImage"+rotationAngle);

        // Rotates about the image centre. createBitmap then shifts the rotated result so it starts
        // at the origin, which swaps width and height for 90 and 270.
        matrix.setRotate(rotationAngle, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        return bitmap;
    }

    /**
     * Wraps ContextCompat.checkSelfPermission in a boxed Boolean that is TRUE only for
     * PERMISSION_GRANTED. It is never null, so callers can unbox it in conditions.
     */
    public static Boolean hasPermission(Context context, String permission) {
        Boolean hasPermission = Boolean.FALSE;

        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = Boolean.TRUE;
        }

        return hasPermission;
    }

    /**
     * Writes the bitmap as a lossless PNG into the app's private files under filename, replacing
     * any existing file. It is synchronized on the class, like its only caller fetchBitmapFromUrl,
     * and a null bitmap throws inside the try and is printed.
     */
    private static synchronized void saveBitmapToInternal(Context context, Bitmap finalBitmap,String filename){

        try {

            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites fileName in private storage with the string's bytes in the default charset, and
     * null content leaves an empty file. It returns true after the close succeeds, and false on
     * any open or write failure.
     */
    public static boolean writeStringToInternalFile(Context context,String fileName, String content){
        try {
            FileOutputStream fos = null;
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            //if you use Context.MODE_APPEND , it will append to file instead of overwriting it
            if (content!=null){
                fos.write(content.getBytes());
            }
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Splits the text into SMS-sized parts with divideMessage and sends them as one multipart
     * message. No sent or delivery intents are passed, so no result comes back here. Exceptions
     * before the hand-off are only logged.
     */
    public static void sendMultipartSms(String msisdn, String smsTxt) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = smsManager.divideMessage(smsTxt);
            smsManager.sendMultipartTextMessage(msisdn, null, parts, null, null);

        } catch (Exception e) {
            Log.d("Utitlites", "sendMultipartSMS failed");
        }
    }

    /**
     * Deletes ic_profimg from the app's external files directory if it exists; any error is only
     * printed.
     */
    public static void deleteProfileImage(Context context){

        try{

            File dir = context.getExternalFilesDir(null);
            File file = new File(dir,"ic_profimg");
            if (file.exists())
                file.delete();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Texts the alert to each of up to three emergency contacts whose verified flag is "1" and
     * whose number is longer than one character. Each contact has its own try block, so a failure
     * for one does not stop the others. A log entry is saved before any checks and again before
     * each send. When all three flags are "0", a different entry is saved.
     */
    public static void sendEmergencyAlerts(Context context,EmergencyContact2 emergencyContact2){

        // This must run before any SMS status broadcast arrives, because it sets the static
        // dataStore that the receivers in sendSmsWithStatus and the reads in sendSosSms use.
        dataStore = DataStore.getInstance(context);

        // This first entry is saved before any contact is checked.
        dataStore.saveEmergencyLocalSmsLog(0, 0, 2, false);

        // The message carries the short timestamp and a map search link built from the record's
        // latitude and longitude, separated by a comma.
        String finalSms = "Emergency msg from Kavalan at " + AppUtils.getFormattedDateTimeShort() + ". I need assistance. My Location https://www.google.co.in/maps/search/"+emergencyContact2.getLatitude()+","+emergencyContact2.getLongitude();
        String ec1_msisdn = emergencyContact2.getEmergencyNo1();
        String ec2_msisdn = emergencyContact2.getEmergencyNo2();
        String ec3_msisdn = emergencyContact2.getEmergencyNo3();
        String ec1_check = emergencyContact2.getEmergencyNo1IsVerified();
        String ec2_check = emergencyContact2.getEmergencyNo2IsVerified();
        String ec3_check = emergencyContact2.getEmergencyNo3IsVerified();
        try {

            // A null flag makes this check throw, and the catch skips the entry. The same null
            // later fails again inside that contact's own block, which saves a failure entry.
            if (ec1_check.equalsIgnoreCase("0") && ec2_check.equalsIgnoreCase("0") && ec3_check.equalsIgnoreCase("0")) {

                dataStore.saveEmergencyLocalSmsLog(0, 4, 4, false);

            }
        } catch (Exception e1) {

            e1.printStackTrace();
        }

        try {


            // A null number, or one of one character or less, is skipped without any log entry.
            if (ec1_msisdn != null && ec1_msisdn.length() > 1) {

                if (ec1_check.equalsIgnoreCase("1")) {


                    dataStore.saveEmergencyLocalSmsLog(0, 0, 2, false);

                    AppUtils.sendSmsWithStatus(context, ec1_msisdn, finalSms);

                }

            }


        } catch (Exception e1) {

            e1.printStackTrace();
            // Any exception while sending to this contact saves a failure entry; the third
            // contact's block saves a different one.
            dataStore.saveEmergencyLocalSmsLog(0, 4, 2, false);
        }

        try {

            if (ec2_msisdn != null && ec2_msisdn.length() > 1) {

                if (ec2_check.equalsIgnoreCase("1")) {

                    dataStore.saveEmergencyLocalSmsLog(0, 0, 2, false);

                    AppUtils.sendSmsWithStatus(context, ec2_msisdn, finalSms);

                }

            }

        } catch (Exception e1) {

            e1.printStackTrace();
            dataStore.saveEmergencyLocalSmsLog(0, 4, 2, false);
        }

        try {

            if (ec3_msisdn != null && ec3_msisdn.length() > 1) {

                if (ec3_check.equalsIgnoreCase("1")) {


                    dataStore.saveEmergencyLocalSmsLog(0, 0, 2, false);

                    AppUtils.sendSmsWithStatus(context, ec3_msisdn, finalSms);

                }

            }

        } catch (Exception e1) {

            e1.printStackTrace();
            dataStore.saveEmergencyLocalSmsLog(0, 4, 4, false);
        }

    }

    /**
     * When imageName is already cached in the app's external files directory, it is decoded on the
     * calling thread and shown. Otherwise an ImageDownloadTask fetches imagePath, saves it under
     * imageName and then shows it. A null imageView skips the display, but the download is still
     * cached.
     */
    public static void loadImageWithCache(Context context,String imagePath,String imageName, ImageView imageView){

        File dir = context.getExternalFilesDir(null);
        File file = new File(dir, imageName);

        if (file.exists()) {
            Log.d("imgcache", "downloadFileToLocal: File exists");

            if (imageView != null)
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

        } else {
            Log.d("imgcache", "downloadFileToLocal: File not exists - downloading");
            new ImageDownloadTask(context,imageView,imageName).execute(imagePath);
        }

    }

    /**
     * Reads the static dataStore. If that is still null, each read throws, the exception is
     * caught, and the fields stay empty strings.
     */
    public static void sendSosSms(Context context, EmergencyContact2 emergencyContact2, String smstype) {

        String smsNumber = "";

        String name = "";
        String finalSMS = "";
        String mNo = "";

        try {

            // An empty offline number keeps smsNumber empty, and the check below turns that into
            // the fixed fallback number.
            if (!dataStore.getOfflineNumber().isEmpty())
                smsNumber = dataStore.getOfflineNumber();

        } catch (Exception e) {

            e.printStackTrace();
        }


        try {

            mNo = dataStore.getCreateAccountMobileNo();

        } catch (Exception e) {

            e.printStackTrace();
        }


        try {
            name = dataStore.getTrinityFullName();

        } catch (Exception e) {

            e.printStackTrace();
        }

        if (smsNumber.isEmpty()) {
            smsNumber = "+910000000000";
        } else {
            smsNumber = dataStore.getOfflineNumber();
        }

        // The text puts the name, the account mobile number, the id from DataStore.getUniqueId and
        // the coordinates on separate lines. Fields that could not be read stay empty.
        finalSMS = "Kavalan SOS sms :\n" + "NAME : " + name + "\nMNo :" + mNo + "\n" + "IMEI No : " + DataStore.getUniqueId(context) + "\nLa/Lo : " + emergencyContact2.getLatitude() + "/" + emergencyContact2.getLongitude();

        Log.d("SMS", "SMS : " + finalSMS);

        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(smsNumber, null, finalSMS, null, null);
            // The 100 ms pause holds the caller briefly after the hand-off; an interrupt during it
            // also lands in the catch below.
            Thread.sleep(100);

        } catch (Exception e) {

            // When sending or the pause throws, the number and text are stored through a DataStore
            // fetched from this context, which does not depend on the static field.
            DataStore.getInstance(context).saveEmergencySmsDetails(smsNumber, finalSMS);
        }

    }

    /**
     * The range needs no leading zeros, so the code always has four digits.
     */
    public static String generateOtp() {

        int randomInt = new SecureRandom().nextInt(9000) + 1000;// generates otp between 1000 and 9999

        return String.valueOf(randomInt);
    }

    /**
     * Attaches a FieldTextWatcher built for this field; a failure, such as a null field, is only
     * printed.
     */
    public static void attachFieldTextWatcher(EditText editText) {
        try {
            editText.addTextChangedListener(new FieldTextWatcher(editText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Age in whole years from a birth date written as year-month-day with hyphens, counted against
     * today. One year is taken off when this year's birthday is still ahead, by month or, in the
     * same month, by day. Input with fewer than three parts, or with non-numeric parts, throws,
     * since nothing here catches it.
     */
    public static String calculateAge(String date) {

        String arr[] = date.split("-");

        int mYear = Integer.parseInt(arr[0]);
        int mMonth = Integer.parseInt(arr[1]);
        int mDay = Integer.parseInt(arr[2]);

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // The text holds the month as 1-12 and Calendar counts from 0.
        dob.set(mYear, mMonth - 1, mDay);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        return String.valueOf(age);
    }

    /**
     * Sets the Sansation regular font on every TextView in the tree, including subclasses such as
     * Button and EditText, and descends into nested ViewGroups. Each level of recursion loads the
     * font asset again. A failure inside the try, such as a missing asset, is logged and leaves
     * the remaining children at that level untouched.
     */
    public static void applyFontToViews(ViewGroup parent, Context mContext) {

        int count = parent.getChildCount();

        try {

            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Sansation_Regular.ttf");

            for (int i = 0; i < count; i++) {

                View child = parent.getChildAt(i);

                if (child instanceof TextView) {

                    ((TextView) child).setTypeface(font);

                } else if (child instanceof ViewGroup) {

                    applyFontToViews((ViewGroup) child, mContext);

                }


            }

        } catch (Exception e) {

            Log.e("CommonMethods", "setCustomFont " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Battery charge as a percentage from the sticky battery broadcast. registerReceiver returns
     * that broadcast when given a null receiver, and nothing stays registered. Level 45 on scale
     * 100 gives 45.0, and level 3 on scale 5 gives 60.0. Missing extras give 50.
     */
    public static float getBatteryPercent(Context context) {

        int scale = -1;
        int level = -1;
        float percent = 50;

        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        if (level != -1 && scale != -1) {
            percent = ((float) level / (float) scale) * 100.0f;
            return percent;
        } else {

            return 50;
        }

    }

    /**
     * Sets a Gotham medium font on a single TextView, or on every TextView in a tree. Style
     * "italic" selects the italic face and any other value the regular one. Each recursive call
     * loads the font again, and an error, such as a null style, is logged and stops that branch.
     */
    public static void applyCustomFont(View parent, Context mContext, String style) {

        try {

            Typeface font;

            if (style.equals("italic")) {
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Gotham-MediumItalic.otf");

            } else
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Gotham-Medium.otf");

            if (parent instanceof TextView) {
                ((TextView) parent).setTypeface(font);

            } else if (parent instanceof ViewGroup) {

                for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                    applyCustomFont(((ViewGroup) parent).getChildAt(i), mContext, style);
                }

            }

        } catch (Exception e) {

            Log.e("CommonMethods", "setCustomFont " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Downloads an image and decodes it scaled toward width by height through
     * calculateInSampleSize. It saves the result as a PNG in private storage under the last path
     * segment of imageUrl and returns it. The call blocks on the network, which Android does not
     * allow on the main thread. Being synchronized on the class, calls run one at a time, and any
     * failure, including a failed save, returns null.
     */
    public static synchronized Bitmap fetchBitmapFromUrl(Context con, String imageUrl, int width, int height) {

        Bitmap bm = null;

        try {

            Log.d("imageUrl", "saveimageurl" + imageUrl);
            URL url = new URL(AppConfig.resolveUrl(imageUrl));
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(is, 4096);
            // Starts at 50 bytes and grows as bytes are appended; the byte-by-byte loop below
            // fills it with the whole body.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);

            int current;

            while ((current = bis.read()) != -1) {
                baf.append((byte) current);

            }

            bis.close();

            byte[] recvData = baf.toByteArray();
            Log.i("saveImage", "size : " + recvData.length);

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // Bounds-only decode fills opt.outWidth and outHeight without allocating pixels, so
            // the sample size can be chosen before the real decode.
            BitmapFactory.decodeByteArray(recvData, 0, recvData.length, opt);

            opt.inSampleSize = calculateInSampleSize(opt, width, height);
            opt.inJustDecodeBounds = false;

            bm = BitmapFactory.decodeByteArray(recvData, 0,
                    recvData.length, opt);

            is.close();
            Log.d("imageUrl", "saveimageurl" + imageUrl);

            // The file name comes from imageUrl as passed in, not from the resolved URL.
            String filename=getFileNameFromPath(imageUrl);
            Log.d("bitmap form url", "true" + con);

            saveBitmapToInternal(con,bm,filename);

        } catch (Exception e) {
            return null;

        }

        return bm;
    }

    /**
     * Stores the location-updates flag that isRequestingLocationUpdates reads; commit writes
     * synchronously before returning. Errors are only logged.
     */
    public static void saveLocationUpdatesFlag(Context context, boolean savedLocationFlagVAlue) {

        try {

            SharedPreferences.Editor editor = context.getSharedPreferences("requesting_location_updates", Context.MODE_PRIVATE).edit();
            editor.putBoolean("requesting_location_updates", savedLocationFlagVAlue);
            editor.commit();

        } catch (Exception e) {
            Log.e("CacheSystem", "save KEY_REQUESTING_LOCATION_UPDATES" + e.getMessage());
        }

    }

    /**
     * Locality of the first geocoded address. It returns the village_town_mandatory string when
     * nothing is found or the lookup throws an IOException, and null when the address has no
     * locality.
     */
    public static String getLocalityName(Context context, double latitude, double longitude) {

        String villageTown = context.getString(R.string.village_town_mandatory);
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);

        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                villageTown = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return villageTown;
    }

    /**
     * Loads the font at the asset path and applies it. Nothing is caught, so a missing asset
     * throws to the caller.
     */
    public static void setFontFromAsset(TextView view, String path, Context context) {

        Typeface font = Typeface.createFromAsset(context.getAssets(), path);
        view.setTypeface(font);

    }

    /**
     * Fills countryCode by geocoding the LocationTracker's coordinates in the default locale, and
     * sets "IN" when that leaves it empty. An IOException or an empty result keeps the earlier
     * value.
     */
    private static void resolveCountryCodeFromLocation(Context context) {

        Geocoder gcd = new Geocoder(context, Locale.getDefault());

        LocationTracker tracker = LocationTracker.getInstance(context, Boolean.FALSE);
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(tracker.getLatitude(),
                    tracker.getLongitude(), 1);
            if (addresses.size() > 0) {
                countryCode = addresses.get(0).getCountryCode();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (countryCode.length() == 0) {
            countryCode = "IN";
        }

    }

    /**
     * Shows the no_internet string in a long toast, centred and moved 340 pixels up. The toast's
     * view is cast to a ViewGroup, and its first child to a TextView, to set 18sp text.
     */
    public static void showNoInternetToast(Context context, String message) {
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, -340);
        TextView v = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
        v.setTextSize(18);
        toast.show();
    }

    /**
     * Returns the dial code, with a leading "+", for the SIM's country. When the SIM reports none,
     * it uses the cached or geocoded countryCode instead. The ISO match against
     * R.array.countryArray is case-sensitive, which is why the SIM code is upper-cased first. An
     * entry "AB,12" with country AB gives "+12", and no match gives "" with no plus.
     */
    public static String getCountryDialCode(Context context) {
        String countryId = "";
        String countryDialCode = "";

        TelephonyManager telephonyMngr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyMngr != null) {
            countryId = telephonyMngr.getSimCountryIso().toUpperCase();
        }

        if (countryId.length() == 0) {
            if (countryCode.length() == 0) {
                resolveCountryCodeFromLocation(context);
            }
            countryId = countryCode;
        }

        String[] arrCountryCode = context.getResources().getStringArray(R.array.countryArray);
        Log.d("countryArray size", "---->" + arrCountryCode.length);

        for (String aCountryCode : arrCountryCode) {
            String[] arrDial = aCountryCode.split(",");

            if (arrDial[0].trim().equals(countryId.trim())) {
                countryDialCode = arrDial[1];
                break;
            }
        }

        if (!"".equals(countryDialCode)) {
            countryDialCode = "+" + countryDialCode;
        }
        return countryDialCode;
    }

    /**
     * Shows a non-cancelable dialog with one neutral button, whose click dismisses listener first,
     * when one is given, and then the dialog. An empty title is replaced with the message string
     * resource. isOKStatic swaps the localized ok label for a literal "OK".
     */
    public static void showAlertDialog(Context context, String message, String title, final LoadingDialog listener, boolean isOKStatic) {
        String okBtnText = context.getResources().getString(R.string.ok);
        final AlertDialog alertDailog = new AlertDialog.Builder(
                context).create();
        if ("".equals(title)) {
            alertDailog.setTitle(context.getResources().getString(R.string.message));
        } else {
            alertDailog.setTitle(title);
        }
        alertDailog.setMessage(message);
        alertDailog.setCancelable(false);
        alertDailog.setCanceledOnTouchOutside(false);

        if (isOKStatic) {
            okBtnText = "OK";
        }

        // Setting OK Button
        alertDailog.setButton(DialogInterface.BUTTON_NEUTRAL, okBtnText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.dismiss();
                        }

                        alertDailog.dismiss();
                    }
                });
        // Showing Alert Message

        alertDailog.show();

    }

    /**
     * Returns a two-letter country code, preferring the SIM's code. When the SIM code is empty,
     * the cached or geocoded countryCode takes its place. The network code, or on CDMA phones the
     * configuration locale's country, not lower-cased, is used only when neither gives two
     * letters. Without a telephony service the length check throws and the method returns null.
     */
    public static String getCountryIsoFromDevice(Context context) {

        try {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;

            if (simCountryIso.length() == 0) {
                if (countryCode.length() == 0) {
                    resolveCountryCodeFromLocation(context);
                }
                simCountryIso = countryCode;
            }

            if (simCountryIso != null && simCountryIso.length() == 2) { // SIM countryCode available
                return simCountryIso.toLowerCase(Locale.US);
            }

            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryIso = telephonyManager.getNetworkCountryIso();
                if (networkCountryIso != null && networkCountryIso.length() == 2) { // network countryCode available
                    return networkCountryIso.toLowerCase(Locale.US);
                }
            } else { // CDMA networks
                return context.getResources().getConfiguration().locale.getCountry();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Same yyyy-MM-dd HH:mm:ss form as getFormattedDateTimeWithSeconds, read through Calendar; ""
     * only if formatting throws.
     */
    public static String getCurrentDateTimeNow(Context context) {
        String datetime = "";
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            datetime = sdf.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return datetime;

    }

    /**
     * Calls showAlertDialog with no listener, so OK only closes the dialog.
     */
    public static void showSimpleAlert(Context context, String message, String title, boolean isOKStatic) {
        showAlertDialog(context, message, title, null, isOKStatic);
    }

    /**
     * Builds one CountryItem per name from three AppConfig arrays matched by index, so the ISO and
     * ISD arrays must be at least as long as the name array. Each flag is the drawable named by
     * the lowercase ISO code, and is transparent when no such drawable exists.
     */
    public static List<CountryItem> getCountryList(Context context) {
        List<CountryItem> countryItemList = new ArrayList<>();

        String[] countryNameArr = AppConfig.countryNames;
        String[] countryISOCodeArr = AppConfig.countryIsoCodes;
        String[] countryISDCodeArr = AppConfig.countryIsdCodes;

        Log.d("countryName size===", "" + countryNameArr.length);
        Log.d("countryISOCode size==", "" + countryISOCodeArr.length);
        Log.d("countryISDCode size==", "" + countryISDCodeArr.length);

        for (int i = 0; i < countryNameArr.length; i++) {
            CountryItem coItem = new CountryItem();
            coItem.setName(countryNameArr[i]);
            coItem.setIsdCode(countryISDCodeArr[i]);
            coItem.setIsoCode(countryISOCodeArr[i]);
            coItem.setFlag(AppUtils.getDrawableByName(context, countryISOCodeArr[i].toLowerCase()));
            countryItemList.add(coItem);

        }

        return countryItemList;
    }

    /**
     * Shows the no-internet dialog with no listener to dismiss.
     */
    public static void showNoInternetDialog(Context context, View mainView) {
        showNoInternetDialogWithRetry(context, mainView, null);
    }

    /**
     * Current local time as HH:mm:ss, or "" if formatting throws.
     */
    public static String getCurrentTime() {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date date = new Date();
            return sdf.format(date);

        } catch (Exception e) {

            Log.d("Utilities", "getCurrentDateTimeYYYMMDD" + e.getMessage());
        }

        return "";
    }

    /**
     * Inflates the no-internet layout into a non-cancelable dialog kept in noInternetDialog,
     * applies the custom font and shows it. The dialog closes after five seconds unless it was
     * closed sooner. The Handler binds to the calling thread's Looper, so this must run on a
     * thread that has one, normally the main thread.
     */
    public static void showNoInternetDialogWithRetry(Context context, View mainView, final LoadingDialog listener) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = null;
        if (inflater != null) {
            convertView = inflater.inflate(R.layout.dialog_nointernet, null);
        }

        LinearLayout linearlayout_common = null;
        if (convertView != null) {
            linearlayout_common = convertView
                    .findViewById(R.id.nointernet_root_ll); // Displaying the root layout
        }

        Button btn_try = convertView.findViewById(R.id.nointernet_btn_tryagain);

        // Try again dismisses listener first and then the dialog; it retries nothing itself.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.dismiss();
                }

                noInternetDialog.dismiss();

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(convertView);
        noInternetDialog = builder.create();
        noInternetDialog.setCanceledOnTouchOutside(false);
        noInternetDialog.setCancelable(false);

        applyFontToViews(linearlayout_common, context); // apply the custom font
        noInternetDialog.show();

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (noInternetDialog.isShowing()) {
                    noInternetDialog.dismiss();
                }
            }
        };

        // Removing the pending runnable on any dismissal, by button or by timeout, keeps a later
        // timeout from firing against the dialog field.
        noInternetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });

        // 1000 * 5 ms gives the five-second timeout.
        handler.postDelayed(runnable, 1000 * 5);
    }

    /**
     * Reads an Apache HttpResponse body as one string with its line breaks removed. It returns
     * null when reading the entity throws.
     */
    public static String readResponseBody(HttpResponse response) {

        String serverResponse = null;

        BufferedReader reader;
        try {

            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder("");
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            serverResponse = sb.toString();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return serverResponse;
    }

    /**
     * Same pattern as appendLogLine writes and getDateTimeDifferenceMinutes parses.
     */
    public static String getCurrentDateTimeWithMillis() {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = new Date();

            return sdf.format(date);

        } catch (Exception e) {

            Log.d("Utilities", "getCurrentDateTimeYYYMMDD" + e.getMessage());
        }

        return "";

    }

    //urlencode the value
    public static String urlEncode(String value){
        // Form-encodes the value as UTF-8: spaces become '+' and reserved characters become
        // percent escapes, so "a b&c" gives "a+b%26c". A null value throws.
        String encodedUrl = null;
        try {
            encodedUrl = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedUrl;
    }

    /**
     * Downloads one image in the background and writes it as a JPEG into the app's external files
     * directory under fileName. It then shows the image in imageView. loadImageWithCache starts it
     * when the file is not cached yet.
     */
    private static class ImageDownloadTask extends AsyncTask<String,Void,Bitmap>{

        /**
         * May be null, in which case the display step is skipped.
         */
        @SuppressLint("StaticFieldLeak")
        private ImageView imageView;
        private String fileName;
        /**
         * Set from the first argument in doInBackground and read again in saveAndShowImage for the
         * fallback load.
         */
        private String imageUrl;
        @SuppressLint("StaticFieldLeak")
        private  Context context;

        ImageDownloadTask(Context context,ImageView imageView,String fileName){
            this.imageView = imageView;
            this.context = context;
            this.fileName = fileName;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {
           // Only the first argument is used.
           imageUrl = args[0];
            Bitmap bitmap = null;

            try {
                // The URL passes through AppConfig.resolveUrl first; any failure leaves bitmap
                // null.
                bitmap = BitmapFactory.decodeStream(new URL(AppConfig.resolveUrl(imageUrl)).openStream());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // onPostExecute runs on the main thread, so the file write below happens there.
            saveAndShowImage(context,imageView,result);
        }

        private void saveAndShowImage(Context context,ImageView imageView,Bitmap bitmap){
            File dir = context.getExternalFilesDir(null);
            // Same directory and name that loadImageWithCache checks, so a saved file is found on
            // the next call.
            final File downloadedImagePath = new File(dir, fileName);
            Log.d("imagecache", "downloadedImagePath: ===="+downloadedImagePath.getAbsolutePath());

            try {

               //write the bytes in file
                FileOutputStream fos = new FileOutputStream(downloadedImagePath);
                // JPEG at quality 90; a null bitmap from a failed download throws here.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            }
            catch (Exception e){
                e.printStackTrace();
                // Deleting drops any empty or partly written file, so the next call does not take
                // it as cached.
                downloadedImagePath.delete();
            }
            finally {
                // Runs whether or not the save worked.
                if (imageView!=null ){

                    // A saved file is loaded from disk; otherwise Picasso fetches the resolved URL
                    // itself.
                    if (downloadedImagePath.exists()) {
                        Log.d("imgcache", "downloadFileToLocal: Downloaded - setting image from local");
                        Picasso.get().load(downloadedImagePath).into(imageView);
                    } else {
                        Picasso.get().load(AppConfig.resolveUrl(imageUrl)).into(imageView);
                        Log.d("imgcache", "downloadFileToLocal: Error Downloading - setting image from Url");
                    }
                }
            }

        }

    }

}
