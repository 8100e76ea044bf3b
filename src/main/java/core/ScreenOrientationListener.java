package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.util.concurrent.locks.ReentrantLock;

/*
 * Class for determining the current screen orientation
 * and handling its state/orientation changes.
 */
public abstract class ScreenOrientationListener extends OrientationEventListener {

	/**
	* This device's orientation. One of:
	* {@link Configuration#ORIENTATION_PORTRAIT},
	* {@link Configuration#ORIENTATION_LANDSCAPE}.
	*/
	private volatile int cachedDeviceOrientation = Configuration.ORIENTATION_UNDEFINED;

	/** The current screen rotation */

	private static int orientation;

	/**
	 * Holds a Surface.ROTATION_* value or ORIENTATION_UNKNOWN, not a Configuration value. It is
	 * static, so all instances share the last sensor reading.
	 */
	public static int getOrientation() {
		return orientation;
	}

	/** The context currently associated with the container Activity. */
	private Context context = null;

	/**
	 * Returns the device's physical screen orientation, computing it once.
	 *
	 * @return {@link Configuration#ORIENTATION_PORTRAIT} or
	 *         {@link Configuration#ORIENTATION_LANDSCAPE}
	 * @see android.view.Display#getRotation()
	 * @see android.content.res.Configuration#orientation
	 */
	private int getDeviceOrientation() {
		// The check runs outside the lock, so two callers may both compute. Both derive the value
		// from the same context, and the last write is kept.
		if (cachedDeviceOrientation == Configuration.ORIENTATION_UNDEFINED) {
			lock.lock();
			cachedDeviceOrientation = computeDeviceOrientation(context);
			lock.unlock();
		}
		return cachedDeviceOrientation;
	}

	@SuppressLint("WrongConstant")
	@SuppressWarnings("deprecation")
	private int computeDeviceOrientation(Context context) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = Surface.ROTATION_0;
		// Without a window manager the display is treated as ROTATION_0.
		if (windowManager != null) {
			rotation = windowManager.getDefaultDisplay().getRotation();
		}
		Configuration config = context.getResources().getConfiguration();
		return computeDeviceOrientation(rotation, config.orientation);
	}

	/**
	 * Compute actual device orientation from the display rotation and
	 * the configuration orientation.
	 *
	 * @param rotation
	 *          the rotation
	 * @param configOrientation
	 *          the configuration orientation
	 * @return one of:
	 *         <ul>
	 *         <li>{@link Configuration#ORIENTATION_PORTRAIT}</li>
	 *         <li>{@link Configuration#ORIENTATION_LANDSCAPE}</li>
	 *         </ul>
	 */
	private int computeDeviceOrientation(int rotation, int configOrientation) {
		int result;
		boolean landscape = (configOrientation == Configuration.ORIENTATION_LANDSCAPE);
		// The result is the device's natural orientation at ROTATION_0. For example, a phone at
		// ROTATION_90 with a LANDSCAPE config gives PORTRAIT, and a tablet at ROTATION_0 with a
		// LANDSCAPE config gives LANDSCAPE.
		boolean naturalRotation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
		if ((naturalRotation && landscape) || (!naturalRotation && !landscape)) {
			result = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			result = Configuration.ORIENTATION_PORTRAIT;
		}
		return result;
	}

	/** The <tt>Lock</tt> instance guarding the cached device orientation. */
	private ReentrantLock lock = new ReentrantLock(true);

	/**
	 *
	 * @param orientation
	 *            one of:
	 *            <ul>
	 *            <li>{@link Surface#ROTATION_0}</li>
	 *            <li>{@link Surface#ROTATION_90}</li>
	 *            <li>{@link Surface#ROTATION_180}</li>
	 *            <li>{@link Surface#ROTATION_270}</li>
	 *            </ul>
	 */
	private void handleOrientation(int orientation) {
		int deviceOrientation = getDeviceOrientation();
		// At 0 or 180 the screen matches the natural orientation; at 90 or 270 it is the other
		// one. For example, a natural-PORTRAIT phone at ROTATION_90 reports LANDSCAPE.
		if (orientation == Surface.ROTATION_0
				|| orientation == Surface.ROTATION_180) {
			orientation = deviceOrientation;
		} else {
			orientation = (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
					? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		}
		onOrientationUpdate(orientation);
	}

	/** Called when the screen orientation changes.
	 *  @param orientation the new screen orientation.
	 */
	public abstract void onOrientationUpdate(int orientation);

	/**
	 * The last known rotation.
	 */
	private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	protected ScreenOrientationListener(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Called when the sensor hits a new orientation value that falls within a
	 * new rotation angle window
	 *
	 * @param _orientation
	 *          the new orientation in degrees (0-359)
	 */
	@Override
	public void onOrientationChanged(int _orientation) {
		if (_orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}
		// Readings within 30 degrees of a right angle map to a rotation: 60–119 gives ROTATION_270
		// and 240–299 gives ROTATION_90. Gaps such as 45 degrees give ORIENTATION_UNKNOWN.
		orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
		if ((_orientation < 30) || (_orientation >= 330)) {
			orientation = Surface.ROTATION_0;
		} else if ((_orientation >= 60) && (_orientation < 120)) {
			orientation = Surface.ROTATION_270;
		} else if ((_orientation >= 150) && (_orientation < 210)) {
			orientation = Surface.ROTATION_180;
		} else if ((_orientation >= 240) && (_orientation < 300)) {
			orientation = Surface.ROTATION_90;
		}

		// A gap reading stores UNKNOWN as the last value, so 10°, then 45°, then 10° reports
		// ROTATION_0 twice. A sensor value of UNKNOWN leaves everything as it was.
		if (lastOrientation != orientation && _orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
			lastOrientation = orientation;

			if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
				handleOrientation(orientation);
			}
		}
	}

}
