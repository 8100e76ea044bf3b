/*
 * Checks that LocationTracker tells its caller about the first usable fix once: with location
 * permissions granted and the singleton cleared, two identical fixes give one onLocationReady
 * call.
 */
package core.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    /** A caller that waits for the first usable fix. */
    private static class Waiting extends ContextWrapper implements LocationTracker.LocationReadyListener {
        /**
         * Counts onLocationReady calls.
         */
        int ready;

        Waiting(Application app) {
            super(app);
        }

        @Override
        public void onLocationReady() {
            ready++;
        }
    }

    @Test
    public void theFirstUsableFixAfterPermissionIsReportedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted first, so the fix counts as arriving after permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clearing the singleton makes getInstance build a new tracker bound to this caller
        // instead of reusing an older one.
        ReflectionHelpers.setStaticField(LocationTracker.class, "instance", null);
        Waiting caller = new Waiting(app);
        Location fix = new Location("fused");
        fix.setLatitude(13.0827);
        fix.setLongitude(80.2707);

        LocationTracker tracker = LocationTracker.getInstance(caller, false);
        tracker.onLocationChanged(fix);
        // The second fix is the same; a second notification would push the count to 2.
        tracker.onLocationChanged(fix);

        assertEquals(1, caller.ready);
    }
}
