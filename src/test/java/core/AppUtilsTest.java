/*
 * Tests AppUtils helpers one at a time: matching a process name against the activity manager's
 * list, md5 of Tamil text, age from a birth date string, the location permission request, and
 * cleanup after a failed image download.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.LocalDate;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void findsARunningProcessAndHashesTamilText() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.obdetro.kavalansos";
        // The shadow activity manager reports this one process and no other.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

        assertTrue(AppUtils.isProcessRunning(app, "com.obdetro.kavalansos"));
        // A name missing from the list must give false.
        assertFalse(AppUtils.isProcessRunning(app, "com.obdetro.other"));
        // Tamil is non-ASCII, so this fixed digest checks that such text is hashed from the same
        // bytes each time.
        assertEquals("aa7f38fed3d8bb33eb4478c1bed53272", AppUtils.md5("சென்னை"));
    }

    @Test
    public void ageOnTheBirthdayOfSomeoneBornInALeapYear() {
        // The birth date takes today's month and day in the year 2000, so the birthday falls today
        // and the age must be the full difference in years, not one less.
        LocalDate today = LocalDate.now();

        // If today is 29 February, withYear(2000) keeps the 29th because 2000 is a leap year.
        assertEquals(String.valueOf(today.getYear() - 2000), AppUtils.calculateAge(today.withYear(2000).toString()));
    }

    @Test
    public void asksForBothLocationPermissionsInOneRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Both permissions must arrive in a single request, coarse first.
        AppUtils.requestLocationPermissions(activity);

        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aFailedImageDownloadLeavesNoCachedFile() {
        // Async tasks run inline on the calling thread, so the download finishes inside the call;
        // idling the looper then runs the main-thread completion step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The image path is one the server does not have, so the download fails; "ic_profimg" is
        // the cache file name.
        AppUtils.loadImageWithCache(app, System.getProperty("sos.server") + "/img/missing.jpg", "ic_profimg", null);
        shadowOf(Looper.getMainLooper()).idle();

        // No empty or partial file may be left in the app's external files directory under that
        // name.
        assertFalse(new File(app.getExternalFilesDir(null), "ic_profimg").exists());
    }
}
