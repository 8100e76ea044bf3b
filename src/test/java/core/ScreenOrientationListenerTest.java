/*
 * Checks that ScreenOrientationListener keeps its last rotation when the sensor reports an unknown
 * orientation, as when the device lies flat.
 */
package core;

import static org.junit.Assert.assertEquals;

import android.view.OrientationEventListener;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenOrientationListenerTest {

    @Test
    public void aDeviceLaidFlatKeepsTheLastRotation() {
        // The update callback is left empty, because the test reads the rotation through the
        // static getter instead.
        ScreenOrientationListener listener = new ScreenOrientationListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onOrientationUpdate(int orientation) {
            }
        };

        // A device turned to 90 degrees maps to ROTATION_270.
        listener.onOrientationChanged(90);
        // ORIENTATION_UNKNOWN must not overwrite the stored rotation.
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);

        // The rotation is read from static state, so it is shared by every listener instance.
        assertEquals(Surface.ROTATION_270, ScreenOrientationListener.getOrientation());
    }
}
