/*
 * Opens the home screen's navigation drawer through the Drawer helper and checks what it shows and
 * starts. The header's name, number, photo and version are checked, along with the About screen's
 * version and the share chooser built from the base details. The rate item must choose between the
 * store app address and the web page, depending on which one an installed app can open.
 * Drawer.pick returns the intent a menu item started.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.hometabs.AboutUs;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;
import support.Drawer;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * Reads the text of a TextView on the home screen by id.
     */
    private static String text(HomeFragmentTab home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsNameNumberPhotoAndVersion() {
        HomeFragmentTab home = Drawer.open();

        assertEquals("Devi Raman", text(home, R.id.navigation_header_name));
        assertEquals("9000000203", text(home, R.id.navigation_header_Phonenumber));
        assertEquals("Version 1.0", text(home, R.id.navigation_version_no_tv));
        ImageView photo = home.findViewById(R.id.navigation_header_profie_image);
        // The header image must hold a loaded bitmap, not just a placeholder drawable.
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void aboutShowsTheVersion() {
        Intent about = Drawer.pick(R.id.tabmenu_about);

        // About is built from the intent the menu item started, so it gets whatever extras the
        // drawer put on it.
        AboutUs screen = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void shareOffersTheTextFromTheBaseDetails() {
        // The start flow stores the base details first; the share text is the
        // AppConfig.shareMessage that flow sets.
        App.start(null);

        Intent chooser = Drawer.pick(R.id.tabmenu_share);

        // The share intent is wrapped in a chooser and sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(System.getProperty("sos.server") + "/app.html"));
    }

    @Test
    public void rateOpensTheStoreOrWithoutOneTheWebPage() {
        // With activity checks on, starting an intent no app resolves throws, so the rate item's
        // choice depends only on which addresses handles has registered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String page = "details?id=com.obdetro.kavalansos";
        // At first only the web address resolves, so rate must open it.
        handles("http://play.google.com/store/apps/" + page);
        HomeFragmentTab home = Drawer.open();

        assertEquals("http://play.google.com/store/apps/" + page, Drawer.pick(home, R.id.tabmenu_rate).getDataString());

        // Once the store address also resolves, rate must pick it over the web page.
        handles("market://" + page);
        assertEquals("market://" + page, Drawer.pick(home, R.id.tabmenu_rate).getDataString());
    }

    /** Installs an app that opens the address. */
    private static void handles(String address) {
        // A resolve entry for a viewer activity, registered for an ACTION_VIEW intent with exactly
        // this address.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.viewer";
        app.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), app);
    }
}
