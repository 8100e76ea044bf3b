/*
 * Checks where the start flow sends a device and what it stores along the way. A fresh install
 * goes to Register, with base details from the server at the sos.server address saved in DataStore
 * and AppConfig. A device whose activation status is 1 goes to HomeFragmentTab. App.start takes an
 * optional launch intent and returns the intent for the next screen.
 */
package com.obdetro.kavalansos.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obdetro.kavalansos.hometabs.HomeFragmentTab;
import com.obdetro.kavalansos.signup.register.Register;

import core.AppConfig;
import core.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void newInstallLandsOnRegisterWithTheBaseDetailsFromTheServerStored() {
        // With no launch intent and nothing stored yet, routing has to pick Register.
        assertEquals(Register.class.getName(), App.start(null).getComponent().getClassName());

        DataStore store = DataStore.getInstance(RuntimeEnvironment.getApplication());
        String server = System.getProperty("sos.server");
        assertEquals(server + "/terms.html", store.getShareContentTocLink());
        assertEquals(server + "/citylist.json", store.getCityUrl());
        assertEquals("9000000000", store.getOfflineNumber());
        assertTrue(AppConfig.shareMessage.endsWith(server + "/app.html"));
        // Any non-empty token passes; the test does not pin its value.
        assertTrue(store.getTrinityToken().length() > 0);
    }

    @Test
    public void activatedUserLandsOnHomeWithThePushFlagHandedOn() {
        // Saving status 1 before the start is what makes the flow treat the device as activated.
        DataStore.getInstance(RuntimeEnvironment.getApplication()).saveActivationStatus(1);

        Intent home = App.start(new Intent().putExtra("IS_PUSH_NOTIFICATION_FLOW", true));

        assertEquals(HomeFragmentTab.class.getName(), home.getComponent().getClassName());
        // The push flag from the launch intent has to be copied onto the home intent, or the home
        // screen would not know it came from a notification.
        assertTrue(home.getBooleanExtra("IS_PUSH_NOTIFICATION_FLOW", false));
    }
}
