package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;

import core.DataStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: the home screen of a signed-up user, its drawer opened by the menu button. */
public final class Drawer {

    private Drawer() {
    }

    /** Saves the user (with a photo) the way signup does, starts the home screen and taps its menu button. */
    public static HomeFragmentTab open() {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "profile.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        DataStore.getInstance(app).saveTrinityUserDetails("9000000203", "Devi", "Raman", photo.getPath(), "4 Beach Road",
                "", "600001", "01-01-1990", "Chennai");
        App.activated();
        HomeFragmentTab home = Robolectric.buildActivity(HomeFragmentTab.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.emergencyHome_ib_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Picks the entry in the open drawer and returns the intent it started. */
    public static Intent pick(HomeFragmentTab home, int itemId) {
        NavigationView navigation = home.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    public static Intent pick(int itemId) {
        return pick(open(), itemId);
    }
}
