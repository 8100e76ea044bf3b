/*
 * Builds an incident report for one recorded video and hands it to the API client. The report
 * combines the values fixed at construction with the stored first name and the location tracker's
 * current fix. The constructor only stores its arguments, and uploadForType does all the work.
 * Afterwards it closes the hosting screen when the context is an Activity.
 */
package com.obdetro.kavalansos.emergencyservice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import core.DataStore;
import core.SosApiClient;
import core.location.LocationTracker;

import model.incident.IncidentReport;

/**
 * Sends a video recorded by VideoCapturePreview as an incident report (SosApiClient.reportIncident,
 * the file zipped) with the report's fields and the current location, then closes the preview.
 */
public class EmergencyMediaUploader {

    /**
     * Media type of a video in the report; 4 is no file, 1 a picture (MobileComplaintActivity).
     */
    private static final String MEDIA_TYPE_VIDEO = "3";

    /**
     * These report fields are set once at construction and passed unchanged to the report's
     * setters on every upload; none are checked for null or empty here.
     */
    private final Context context;
    private final String outputPath;
    private final String fileName;
    private final int authorityType;
    private final String isRemainAnonymous;
    private final String stateName;
    private final String countryName;
    private final String countryCode;
    private final String address;
    private final String pinCode;
    private final String crimeId;

    public EmergencyMediaUploader(Context context, String outputPath, String fileName, int emergencyType,
                                  int authorityType, String isRemainAnonymous, String stateName,
                                  String countryName, String countryCode, String address, String pinCode,
                                  String crimeId) {
        this.context = context;
        this.outputPath = outputPath;
        this.fileName = fileName;
        this.authorityType = authorityType;
        this.isRemainAnonymous = isRemainAnonymous;
        this.stateName = stateName;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.address = address;
        this.pinCode = pinCode;
        this.crimeId = crimeId;
    }

    public void uploadForType(int emergencyType) {
        try {
            Log.d("EmergencyMediaUploader", "upload " + fileName + " for type " + emergencyType);
            DataStore prefs = DataStore.getInstance(context);
            // The video's path and name are stored before the report is built, so they stay saved
            // even if a later step in this block throws.
            prefs.savePoliceFieldReportVideo(outputPath, fileName);
            LocationTracker tracker = LocationTracker.getInstance(context, false);

            IncidentReport report = new IncidentReport();
            report.setMediaType(MEDIA_TYPE_VIDEO);
            report.setFilePath(outputPath);
            // The report takes the authority type as text, so an int such as 2 is sent as "2".
            report.setAuthorityType(String.valueOf(authorityType));
            report.setIsAn(isRemainAnonymous);
            report.setState(stateName);
            report.setCountryName(countryName);
            report.setCountryCode(countryCode);
            report.setAddress(address);
            report.setPincode(pinCode);
            report.setCrimeId(crimeId);
            report.setFirstName(prefs.getTrinityFirstName());
            // The coordinates are sent as text through String.valueOf, read from the tracker at
            // the moment the report is built.
            report.setLat(String.valueOf(tracker.getLatitude()));
            report.setLng(String.valueOf(tracker.getLongitude()));
            report.setGpsAccuracy(tracker.getAccuracy());
            // Any exception from the steps above is printed and swallowed, so the caller learns
            // nothing of a failed upload.
            SosApiClient.getInstanceWithRefresh(context, false).reportIncident(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the screen closes whether or not the report went out.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
