/*
 * Opens EditProfile through the drawer's edit-profile entry and checks the values it shows. A save
 * must post the changed profile to the server, store it in DataStore and close the screen. A
 * future date of birth, or an empty address, keeps the screen open with a message instead.
 */
package com.obdetro.kavalansos.signup.createprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.obdetro.kavalansos.R;

import core.DataStore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;

import support.Drawer;
import support.Server;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private EditProfile screen;

    @Before
    public void openFromTheDrawer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = Drawer.pick(R.id.nav_menu_edit_profile);
        assertEquals(EditProfile.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(EditProfile.class, intent).setup().get();
        Spinner districts = screen.findViewById(R.id.discrict_spinner);
        Server.await(() -> districts.getAdapter() != null);
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    /**
     * Clicks the next button, which validates the fields and then saves.
     */
    private void save() {
        screen.findViewById(R.id.myprofile_btn_next).performClick();
    }

    @Test
    public void showsTheSavedProfileAndAChangeIsSentAndStored() throws Exception {
        assertEquals("4 Beach Road", field(R.id.userdetails_et_address).getText().toString());
        assertEquals("600001", field(R.id.activity_medical_pincode).getText().toString());
        assertEquals("01-01-1990", field(R.id.myprofile_et_dob).getText().toString());
        assertEquals("Chennai", ((Spinner) screen.findViewById(R.id.discrict_spinner)).getSelectedItem());

        field(R.id.userdetails_et_address).setText("7 Lake View, tdrawer");
        save();

        // The save finishes the screen only after the server exchange, so the test waits for
        // isFinishing before reading records.
        Server.await(screen::isFinishing);
        // The last element of the received profiles is this save's record.
        JSONArray profiles = Server.received("profiles");
        assertEquals("7 Lake View, tdrawer", profiles.getJSONObject(profiles.length() - 1).getString("address"));
        assertEquals(DataStore.getUniqueId(app), profiles.getJSONObject(profiles.length() - 1).getString("imei"));
        assertEquals("Chennai", profiles.getJSONObject(profiles.length() - 1).getString("district"));
        // Age is whole years from 01-01-1990 to today, computed the same way as the screen is
        // expected to.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears()),
                profiles.getJSONObject(profiles.length() - 1).getString("Age"));
        assertEquals("7 Lake View, tdrawer", DataStore.getInstance(app).getTrinityDetails().getAddress());
    }

    @Test
    public void futureDateOfBirthIsRefused() {
        // January 1 of next year is in the future on any run day.
        field(R.id.myprofile_et_dob).setText("01-01-" + (Calendar.getInstance().get(Calendar.YEAR) + 1));
        save();

        assertEquals("Please enter valid Date of Birth", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyAddressIsRefused() {
        field(R.id.userdetails_et_address).setText("");
        save();

        assertEquals(screen.getString(R.string.validation_signup_address_empty), field(R.id.userdetails_et_address).getError());
        assertFalse(screen.isFinishing());
    }
}
