/*
 * Records one short video clip without user input and passes it to EmergencyMediaUploader.
 * onCreate reads the request extras, builds the preview and opens the front or back camera. On a
 * Timer thread it then starts a MediaRecorder after 2 s and stops it 15 s later. The stop path
 * releases the recorder, relocks the camera and messages a main-thread Handler, which hands the
 * file path, file name and extras to the uploader. A second Handler repaints an mm:ss counter
 * every second while recording; the recorder, camera and time fields are shared by these threads
 * and onDestroy.
 */
package com.obdetro.kavalansos.emergencyservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.emergencyhome.CameraPreviewView;

import core.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VideoCapturePreview extends AppCompatActivity {
    private Camera camera;
    private Context context;
    private MediaRecorder mediaRecorder;
    /**
     * Compared with Camera.CameraInfo.CAMERA_FACING_FRONT; any other value, including this
     * default, selects the back camera.
     */
    private int cameraFacing = 2; //1- Front, 2 - Back
    private String outputPath;
    /**
     * Kept unless the extras carry emergencyType. It is passed to EmergencyMediaUploader both as a
     * constructor argument and to uploadForType.
     */
    private int emergencyType = 11;
    private String fileName;
    private int authorityType;
    private String isRemainAnonymous;
    private String stateName;
    private String countryName;
    private String countryCode;
    private String address;
    private String pinCode;
    private String crimeId;
    private TextView timerText;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new EmergencyMediaUploader(VideoCapturePreview.this, outputPath, fileName, emergencyType,authorityType,isRemainAnonymous, stateName, countryName,
                    countryCode, address, pinCode, crimeId).uploadForType( emergencyType);
        }
    };
    private CameraPreviewView cameraPreview;
    private Timer recordTimer;
    /**
     * startTime is the uptime in ms when recording started, elapsedTime is the time since then,
     * and accumulatedTime is the total of stopped segments, added to in stopRecording.
     */
    private long startTime = 0L;
    private Handler timerHandler = new Handler();
    private long elapsedTime = 0L;
    private long accumulatedTime = 0L;
    private long totalTime = 0L;

    private Runnable timerRunnable = new Runnable() {

        @Override
        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        public void run() {

            elapsedTime = SystemClock.uptimeMillis() - startTime;
            Log.d("updatedTime","updatedTime=="+totalTime);
            totalTime = accumulatedTime + elapsedTime;

            // Example: a total of 75300 ms gives secs 75, then mins 1 and secs 15, shown as 01:15.
            int secs = (int) (totalTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            if(timerText!=null){
                timerText.setText("" + String.format("%02d", mins)
                        + ":" + String.format("%02d", secs));
            }
           timerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solid_circle,0,0,0);
            timerText.setCompoundDrawablePadding(8);
            // Re-posts itself every second, the step of the mm:ss display, until stopRecording
            // removes it.
            timerHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Returns the id of the first back-facing camera, or -1 when there is none; findFrontCamera
     * does the same for the front.
     */
    private int findBackCamera() {
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private int findFrontCamera() {

        int cameraId = -1;
        //Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private void readIntentExtras() {

        try {
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // Read with no default, so a bundle without cameraFacing sets 0, which
                    // openCamera treats as a request for the back camera.
                    cameraFacing = bundle.getInt("cameraFacing");
                    if (bundle.containsKey("emergencyType")) {
                        emergencyType = bundle.getInt("emergencyType");
                    }
                    // mediaLogReqId and mediaType are only logged, never stored.
                    if (bundle.containsKey("mediaLogReqId")) {
                        String childRequestId = bundle.getString("mediaLogReqId");
                        Log.d("video ", "childRequestId = " + childRequestId);
                    }
                    if (bundle.containsKey("mediaType")) {
                        int mediaType = bundle.getInt("mediaType", 1);
                        Log.d("video ", "media Type = " + mediaType);
                    }
                    if (bundle.containsKey("authorityType")) {
                        authorityType = bundle.getInt("authorityType");
                    }
                    if (bundle.containsKey("isRemainAnonymous")) {
                        isRemainAnonymous = bundle.getString("isRemainAnonymous");
                    }

                    if (bundle.containsKey("stateName")) {
                        stateName = bundle.getString("stateName");
                    }
                    if (bundle.containsKey("CountryName")) {
                        countryName = bundle.getString("CountryName");
                    }

                    if (bundle.containsKey("CountryCode")) {
                        countryCode = bundle.getString("CountryCode");
                    }

                    if (bundle.containsKey("address")) {
                        address = bundle.getString("address");
                    }

                    if (bundle.containsKey("pinCode")) {
                        pinCode = bundle.getString("pinCode");
                    }

                    if (bundle.containsKey("crimeId")) {
                        crimeId = bundle.getString("crimeId");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Check if this device has a camera
     */
    private boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void openCamera() {
        if (!hasCamera(context)) {
            Toast toast = Toast.makeText(context, "Sorry, your phone does not have a camera!", Toast.LENGTH_LONG);
            toast.show();
            // Without a camera the activity finishes and returns, so nothing is opened and no
            // preview gets a camera.
            finish();
            return;
        }

        if (camera == null) {
            //if the front facing camera does not exist
            int cameraId = findFrontCamera();
            if (cameraId < 0) {
                Toast.makeText(this, "No front facing camera found.",
                        Toast.LENGTH_LONG).show();
            }
            // The front camera only when it is asked for and present; the back one otherwise.
            if (cameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT || cameraId < 0) {
                cameraId = findBackCamera();
            }
            camera = Camera.open(cameraId);
            cameraPreview.setCamera(camera);
        }
    }

    /**
     * Undoes the recorder set-up. Nulling the field makes a second call and onDestroy skip it.
     * Relocking takes back the camera unlocked before recording.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;
            camera.lock();           // lock camera for later use
        }
    }

    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Called just before prepare and start, so the 500 ms vibration marks the moment
                // recording begins.
                vibrator.vibrate(500L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop() can throw, for example when no valid data was captured. The recorder is released and
     * the on-screen timer stopped all the same.
     */
    private void stopRecording() {
        try {
            // This runs inside the Timer's own stop task. Timer.cancel lets the current task
            // finish, so the upload message sent after stopRecording still goes out.
            cancelTimer();
            try {
                mediaRecorder.stop();  // stop the recording
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseMediaRecorder(); // release the MediaRecorder object
            // Removing the runnable freezes the counter at its last shown value, while
            // accumulatedTime keeps the running total.
            accumulatedTime = accumulatedTime + elapsedTime;
            timerHandler.removeCallbacks(timerRunnable);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Cancelling stops further tasks on this Timer. Dropping the reference makes a repeat call do
     * nothing.
     */
    private void cancelTimer() {
        try {
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;

            }
        } catch (Exception e) {
            Log.d("RecordTime", "RecordTimeStop" + e.getMessage());
        }
    }

    /**
     * The preview is built with the camera field, still null here. openCamera runs afterwards and
     * hands the camera over through setCamera.
     */
    public void initViews() {

        FrameLayout preview = findViewById(R.id.cameraPreviewFl);
        timerText = findViewById(R.id.timer);
        cameraPreview = new CameraPreviewView(context, camera);
        preview.addView(cameraPreview);

    }

    /**
     * Left empty, so the back button does not close the activity while it records.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_new);
        context = this;
        readIntentExtras();
        // initViews must come before openCamera, which calls setCamera on the preview that
        // initViews creates.
        initViews();
        openCamera();
        // The task runs on the Timer's own thread 2000 ms after onCreate. The stop task below runs
        // on the same thread, and stopRecording ends it through cancelTimer.
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                try {
                    // The file name depends on the chosen camera, and the file is written at the
                    // root of external storage.
                    fileName = AppUtils.buildVideoFileName(cameraFacing);
                    outputPath = Environment.getExternalStorageDirectory() + "/" + fileName;
                    // MediaRecorder.setCamera can only use an unlocked camera.
                    // releaseMediaRecorder and onDestroy lock it again.
                    camera.unlock();
                    mediaRecorder = new MediaRecorder();
                    // Rotation hint stored in the MP4 for players to apply: 270 degrees for the
                    // front camera, 90 for the back.
                    if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        mediaRecorder.setOrientationHint(270);
                    else
                        mediaRecorder.setOrientationHint(90);
                    mediaRecorder.setCamera(camera);
                    // MediaRecorder needs this order: sources, then output format, then encoders,
                    // output file and frame rate, then prepare and start. Out of order it throws
                    // IllegalStateException.
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    mediaRecorder.setOutputFile(outputPath);
                    mediaRecorder.setVideoFrameRate(30);
                    vibrate();
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        // startTime is set only once start succeeds. The counter runnable is
                        // posted to the main thread with no delay.
                        startTime = SystemClock.uptimeMillis();
                        timerHandler.postDelayed(timerRunnable, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Scheduled from inside the first task, so recording stops 15 s after it
                    // starts, 17 s after onCreate.
                    recordTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            stopRecording();
                            handler.sendEmptyMessage(0);
                        }
                    }, 15000L);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }, 2000L);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // releaseMediaRecorder nulls mediaRecorder, so this only runs if recording was never
            // stopped. stop() throws when the recorder never started; it is released all the same.
            // The camera is then locked and released.
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
            }
            if (camera != null) {
                camera.lock();
                camera.release();
            }
            Log.i("service end", "true");
        } catch (Exception e) {
            Log.i("service exception", "true");
            e.printStackTrace();
        }
    }


}
