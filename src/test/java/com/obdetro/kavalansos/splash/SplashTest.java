package com.obdetro.kavalansos.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdetro.kavalansos.hometabs.HomeFragmentTab;
import com.obdetro.kavalansos.signup.register.Register;

import core.AppConfig;
import core.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Server;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Starts Splash and returns the screen it routes to. */
    public static Intent launch(Intent intent) {
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        Server.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newInstallLandsOnRegister() {
        assertEquals(Register.class.getName(), launch(null).getComponent().getClassName());
    }

    @Test
    public void activatedUserLandsOnHomeWithThePushFlagHandedOn() {
        DataStore.getInstance(RuntimeEnvironment.getApplication()).saveActivationStatus(1);

        Intent home = launch(new Intent().putExtra("IS_PUSH_NOTIFICATION_FLOW", true));

        assertEquals(HomeFragmentTab.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("IS_PUSH_NOTIFICATION_FLOW", false));
    }

    @Test
    public void storesTheBaseDetailsFromTheServer() {
        launch(null);

        DataStore store = DataStore.getInstance(RuntimeEnvironment.getApplication());
        String server = System.getProperty("sos.server");
        assertEquals(server + "/terms.html", store.getShareContentTocLink());
        assertEquals(server + "/citylist.json", store.getCityUrl());
        assertEquals("9000000000", store.getOfflineNumber());
        assertTrue(AppConfig.shareMessage.endsWith(server + "/app.html"));
        assertTrue(store.getTrinityToken().length() > 0);
    }
}
