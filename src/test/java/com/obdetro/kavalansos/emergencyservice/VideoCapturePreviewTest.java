/*
 * Robolectric tests for VideoCapturePreview, the screen that records a 15 s video and sends it
 * with an incident report. A custom MediaRecorder shadow writes a small MP4 header when recording
 * stops and can be made to fail on start. Its static fields record which recorders started and the
 * last file written, so the tests can find the server report whose entries name that file. setUp
 * resets those statics and registers a back and a front camera, each under the id equal to its
 * facing. The tests check which camera opened, the file suffix, the report fields, and that
 * recorders are released when the screen closes early.
 */
package com.obdetro.kavalansos.emergencyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;

import com.obdetro.kavalansos.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import support.Drawer;
import support.Server;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoCapturePreviewTest.WritingMediaRecorder.class)
public class VideoCapturePreviewTest {

    /**
     * Used both as camera ids and as facing values; twoCameras registers each camera under the id
     * equal to its facing.
     */
    private static final int BACK = 0, FRONT = 1;

    /**
     * The recorder as Robolectric has it, except that, as a device's does, stopping leaves the video file behind, and
     * stopping one that is not recording throws. startFails makes start fail, as when the microphone is taken.
     */
    @Implements(MediaRecorder.class)
    public static class WritingMediaRecorder extends ShadowMediaRecorder {
        /**
         * The last file written on stop; volatile so the test thread sees the value however the
         * recorder's thread set it.
         */
        static volatile File written;
        static volatile boolean startFails;
        /**
         * Copy-on-write so recorders can be added while the test's waits read the list.
         */
        static final List<WritingMediaRecorder> started = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void start() {
            // Added before the failure check, so a start that throws still counts; the release
            // test depends on this.
            started.add(this);
            if (startFails) {
                throw new RuntimeException("start failed");
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("stop called in an invalid state: " + getState());
            }
            super.stop();
            File video = new File(getOutputPath());
            try (FileOutputStream out = new FileOutputStream(video)) {
                // Twelve header bytes ("ftyp" with the "mp42" brand), so the uploaded file is not
                // empty.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } catch (Exception e) {
                // Turns a write failure into a test failure rather than a recorder error the
                // screen might catch.
                throw new AssertionError(e);
            }
            written = video;
        }
    }

    @Before
    public void twoCameras() {
        // These are static and would otherwise carry over from the previous test.
        WritingMediaRecorder.written = null;
        WritingMediaRecorder.startFails = false;
        WritingMediaRecorder.started.clear();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        for (int facing : new int[]{BACK, FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Runs the preview through its 15 s recording; returns the report the server stored with the video. */
    private static JSONObject record(Intent intent) {
        VideoCapturePreview preview = Robolectric.buildActivity(VideoCapturePreview.class, intent).setup().get();
        Server.await(preview::isFinishing);
        // Valid only after a stop has run; the wait above ends when the screen is finishing.
        String name = WritingMediaRecorder.written.getName();
        JSONObject[] report = new JSONObject[1];
        // Scans every incident received, keeping the last one whose first entry is the video's
        // file name.
        Server.await(() -> {
            JSONArray incidents = Server.received("incidents");
            for (int i = 0; i < incidents.length(); i++) {
                JSONArray entries = incidents.optJSONObject(i).optJSONArray("entries");
                if (entries != null && name.equals(entries.optString(0))) {
                    report[0] = incidents.optJSONObject(i);
                }
            }
            return report[0] != null;
        });
        return report[0];
    }

    @Test
    public void recordedReportFromTheDrawerReachesTheServerWithItsVideo() throws Exception {
        Intent intent = Drawer.pick(R.id.nav_menu_video_report);

        JSONObject report = record(intent);

        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        // Media type "3" is expected for a video report.
        assertEquals("3", report.getString("mtype"));
        // Back-camera recordings end in "b.mp4"; front ones end in "f.mp4".
        assertTrue(WritingMediaRecorder.written.getName().endsWith("b.mp4"));
    }

    @Test
    public void frontCameraRecordsWithTheFrontCameraAndSendsTheReportFields() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCapturePreview.class)
                .putExtra("cameraFacing", Camera.CameraInfo.CAMERA_FACING_FRONT)
                .putExtra("authorityType", 2).putExtra("stateName", "Tamil Nadu").putExtra("crimeId", "7");

        JSONObject report = record(intent);

        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(WritingMediaRecorder.written.getName().endsWith("f.mp4"));
        assertEquals("2", report.getString("authid"));
        assertEquals("Tamil Nadu", report.getString("state"));
        assertEquals("7", report.getString("crimeid"));
    }

    @Test
    public void aRecorderThatNeverStartedIsReleasedWhenTheScreenClosesEarlyOrTheRecordingTimeEnds() {
        // Every start now throws, so neither recorder below ever reaches the recording state.
        WritingMediaRecorder.startFails = true;
        ActivityController<VideoCapturePreview> closed = Robolectric.buildActivity(VideoCapturePreview.class).setup();
        Server.await(() -> WritingMediaRecorder.started.size() == 1);
        // Closes the screen before its recording time runs out.
        closed.pause().stop().destroy();

        assertTrue(shadowOf(WritingMediaRecorder.started.get(0).getCamera()).isReleased());

        // This second screen is left to run until its recording time ends and it finishes by
        // itself.
        VideoCapturePreview ended = Robolectric.buildActivity(VideoCapturePreview.class).setup().get();
        Server.await(ended::isFinishing);

        // Index 1 is this second screen's recorder; index 0 belongs to the first.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, WritingMediaRecorder.started.get(1).getState());
    }
}
