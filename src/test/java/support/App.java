package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.obdetro.kavalansos.checktracme.TraceLiveLocationService;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;
import com.obdetro.kavalansos.splash.Splash;

import core.DataStore;
import core.location.LocationTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Test helpers: the app started as the launcher does, the user that signup leaves behind, the home screen. */
public final class App {

    private App() {
    }

    /** Starts Splash and returns the intent of the screen it routes to. */
    public static Intent start(Intent intent) {
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        Server.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** An activated user whose device id is the app's own, as signup stores them; the home screen can start. */
    public static void activated() {
        DataStore store = DataStore.getInstance(RuntimeEnvironment.getApplication());
        store.saveUuidFlag();
        store.saveActivationStatus(1);
        bindTraceService();
    }

    /** The home screen with a fix handed to the tracker as Play services does. */
    public static HomeFragmentTab homeWithFix() {
        HomeFragmentTab home = Robolectric.buildActivity(HomeFragmentTab.class).setup().get();
        Location fix = new Location("fused");
        fix.setLatitude(13.0827);
        fix.setLongitude(80.2707);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        LocationTracker.getInstance(home, false).onLocationChanged(fix);
        // The SOS button ignores taps within a second of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    /** The host's part of bindService: the home screen's fragment binds the trace service. */
    public static void bindTraceService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TraceLiveLocationService.class),
                Robolectric.buildService(TraceLiveLocationService.class).create().get().onBind(new Intent()));
    }
}
