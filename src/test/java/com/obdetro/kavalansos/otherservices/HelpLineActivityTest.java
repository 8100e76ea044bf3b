/*
 * Opens the help-line list from its drawer entry and checks its 25 rows: the first row's title and
 * number, a number row that starts the dialer, and web rows that open the browser. tap() scrolls a
 * row into view before clicking, because a RecyclerView holds view holders only for rows it has
 * laid out, and returns the activity the click started.
 */
package com.obdetro.kavalansos.otherservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.kavalansos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Drawer;

@RunWith(RobolectricTestRunner.class)
public class HelpLineActivityTest {

    private HelpLineActivity screen;
    private RecyclerView list;

    @Before
    public void openFromTheDrawer() {
        Intent intent = Drawer.pick(R.id.nav_menu_help);
        assertEquals(HelpLineActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(HelpLineActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.recyclerview);
    }

    /** Scrolls the row into view and taps it; returns what it started. */
    private Intent tap(int position) {
        list.scrollToPosition(position);
        // Scrolling only requests a layout; idling the main looper runs it, so the holder for this
        // position exists.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void listsTheHelpLines() {
        assertEquals(25, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The first row is the ambulance entry with the number 108.
        assertEquals(screen.getString(R.string.ambulance), ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("108", ((TextView) first.itemView.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aNumberOpensTheDialer() {
        // Row 1 uses ACTION_DIAL, which opens the dialer and needs no call permission.
        Intent dial = tap(1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:101", dial.getDataString());
    }

    @Test
    public void webEntriesOpenTheBrowser() {
        // Rows 24 and 22 are web entries, opened with their address as written.
        assertEquals("http://www.helpline.example", tap(24).getDataString());
        Intent facebook = tap(22);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("http://www.facebook.com/sos_helpline", facebook.getDataString());
    }
}
