package com.obdetro.kavalansos.emergencyservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import core.DataStore;
import core.HttpRequestTask;
import core.SosApiClient;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Started by EmergencyFragment once an SOS goes out. Records a short video with the camera given by
 * "cameraFacing" (1 front, 2 back) under "videoFileName", then uploads it to
 * SosApiClient.uploadFilesUrl, the path the alert already told the server. Each step is stored as
 * the camera's status code for the status panel: 1 recording started, 2 in progress, 3 failed,
 * 4 completed, 5 uploading started, 6 in progress, 7 upload failed, 8 upload completed.
 */
public class VideoCaptureService extends Service implements HttpRequestTask.ResponseListener {

    private static final long RECORD_MS = 15000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DataStore prefs;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private int cameraFacing = 2;
    private String outputPath;
    private String videoFileName;

    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A start while a recording is running is ignored: the camera is in use.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaRecorder != null || intent == null) {
            return START_NOT_STICKY;
        }
        prefs = DataStore.getInstance(this);
        cameraFacing = intent.getIntExtra("cameraFacing", 2);
        videoFileName = intent.getStringExtra("videoFileName");
        Log.d("VideoCaptureService", "emergencyType " + intent.getIntExtra("emergencyType", 1));
        outputPath = Environment.getExternalStorageDirectory() + "/" + videoFileName;
        saveStatus(1);
        try {
            camera = openCamera();
            // Without a window, the recorder's preview goes to an off-screen texture.
            if (intent.getBooleanExtra("InitializeSurfaceView", false)) {
                camera.setPreviewTexture(new SurfaceTexture(0));
            }
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setOrientationHint(cameraFacing == 1 ? 270 : 90);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            saveStatus(2);
            handler.postDelayed(stopTask, RECORD_MS);
        } catch (Exception e) {
            e.printStackTrace();
            saveStatus(3);
            release();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * The first camera facing the asked way; the default camera when there is none.
     */
    private Camera openCamera() {
        int facing = cameraFacing == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return Camera.open(i);
            }
        }
        return Camera.open();
    }

    private void saveStatus(int status) {
        if (cameraFacing == 1) {
            prefs.saveEmergencyFrontVideo(status);
        } else {
            prefs.saveEmergencyBackVideo(status);
        }
    }

    private void stopRecording() {
        try {
            mediaRecorder.stop();
            saveStatus(4);
        } catch (Exception e) {
            e.printStackTrace();
            saveStatus(3);
            release();
            stopSelf();
            return;
        }
        release();
        upload();
    }

    /**
     * Sends the file as a zip with its name; the answer's status "1" means stored.
     */
    private void upload() {
        try {
            saveStatus(5);
            JSONStringer body = new JSONStringer().object()
                    .key("filename").value(videoFileName)
                    .endObject();
            new HttpRequestTask(this, this, "POST_WITH_FILE_ZIP", body, outputPath)
                    .execute(SosApiClient.uploadFilesUrl, "0");
            saveStatus(6);
        } catch (Exception e) {
            e.printStackTrace();
            saveStatus(7);
            stopSelf();
        }
    }

    @Override
    public void onResponse(String inputStream, String... params) {
        boolean stored = false;
        try {
            stored = inputStream != null && "1".equals(new JSONObject(inputStream).optString("status"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveStatus(stored ? 8 : 7);
        stopSelf();
    }

    private void release() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
            }
            if (camera != null) {
                camera.lock();
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder = null;
        camera = null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(stopTask);
        release();
        super.onDestroy();
    }
}
