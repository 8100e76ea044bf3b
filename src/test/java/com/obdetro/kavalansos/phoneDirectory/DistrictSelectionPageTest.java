/*
 * Checks the district phone directory opened from the drawer. The list is downloaded from the
 * server and kept in the internal file district, and a kept file is what the page shows on a later
 * open. A search narrows the groups, and a tap on a number places a call. A stored error answer is
 * deleted and the list downloaded again. Each test starts with the file deleted, and open() builds
 * a new page from the drawer intent.
 */
package com.obdetro.kavalansos.phoneDirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.obdetro.kavalansos.R;

import core.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Drawer;
import support.Server;

@RunWith(RobolectricTestRunner.class)
public class DistrictSelectionPageTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Intent fromDrawer;

    @Before
    public void pickPhoneDirectory() {
        // Deleting the kept file makes each test start with a download.
        app.deleteFile("district");
        fromDrawer = Drawer.pick(R.id.nav_menu_phone_dir);
        assertEquals(DistrictSelectionPage.class.getName(), fromDrawer.getComponent().getClassName());
    }

    private DistrictSelectionPage open() {
        return Robolectric.buildActivity(DistrictSelectionPage.class, fromDrawer).setup().get();
    }

    private static ExpandableListView list(DistrictSelectionPage page) {
        return page.findViewById(R.id.district_ListView);
    }

    private static int count(DistrictSelectionPage page) {
        ExpandableListAdapter adapter = list(page).getExpandableListAdapter();
        // A page whose adapter is not set yet counts as zero groups.
        return adapter == null ? 0 : adapter.getGroupCount();
    }

    @Test
    public void districtsComeFromTheServerAndAreKept() {
        DistrictSelectionPage page = open();
        // The server's answer holds six districts, and the download must also be written to the
        // file.
        Server.await(() -> count(page) == 6);
        assertTrue(AppUtils.readFileFromInternal(app, "district").contains("Tirunelveli"));

        // Overwrites the file with one made-up district, so the next page is seen to read from it.
        AppUtils.writeStringToInternalFile(app, "district", "{\"list\":[{\"city\":\"Kept\",\"mobile\":\"9000000099\"}]}");
        DistrictSelectionPage again = open();
        assertEquals("Kept", ((PhoneEntry) list(again).getExpandableListAdapter().getGroup(0)).getCity());
    }

    @Test
    public void searchFindsTheDistrictAndATapDialsItsNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        DistrictSelectionPage page = open();
        Server.await(() -> count(page) == 6);

        ((SearchView) page.findViewById(R.id.districtSearchView)).setQuery("coim", false);

        assertEquals(1, count(page));
        // Builds the child view of the only group straight from the adapter; a null convertView
        // makes a new one.
        View numbers = list(page).getExpandableListAdapter().getChildView(0, 0, true, null, list(page));
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.district_number1_layout).getVisibility());
        // The second number row is hidden while the first and third show.
        assertEquals(View.GONE, numbers.findViewById(R.id.district_number2_layout).getVisibility());
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.district_number3_layout).getVisibility());
        // Tapping the third number starts ACTION_CALL, which the CALL_PHONE grant above allows.
        numbers.findViewById(R.id.district_number3).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000002", call.getDataString());
    }

    @Test
    public void failedDownloadIsNotKept() {
        // What a failed first download leaves: the server's error answer stored as the list.
        AppUtils.writeStringToInternalFile(app, "district", "{\"status\":\"0\",\"msg\":\"not found\"}");

        DistrictSelectionPage page = open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.nodatafound).getVisibility());
        // Showing no data also deletes the stored error answer.
        assertFalse(AppUtils.isFileInInternalStorage(app, "district"));

        DistrictSelectionPage again = open();
        // With the file gone, the next open downloads the six districts again.
        Server.await(() -> count(again) == 6);
    }
}
