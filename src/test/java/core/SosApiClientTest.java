/*
 * Points SosApiClient's static baseUrl at a file with none of the base-details keys and checks
 * that the start flow still sends a new install to Register.
 */
package core;

import static org.junit.Assert.assertEquals;

import com.obdetro.kavalansos.signup.register.Register;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import support.App;

@RunWith(RobolectricTestRunner.class)
public class SosApiClientTest {

    @Test
    public void baseDetailsWithoutTheExpectedKeysStillLetTheStartRoute() {
        // The current address is saved so it can be put back.
        String baseUrl = ReflectionHelpers.getStaticField(SosApiClient.class, "baseUrl");
        // A file the server has that holds none of the base details' keys.
        ReflectionHelpers.setStaticField(SosApiClient.class, "baseUrl", "https://api.sos-portal.example/citylist.json");
        try {
            // Missing keys must not stop the routing: a new install still lands on Register.
            assertEquals(Register.class.getName(), App.start(null).getComponent().getClassName());
        } finally {
            // Restored in finally so a failed assertion does not leave the changed address behind.
            ReflectionHelpers.setStaticField(SosApiClient.class, "baseUrl", baseUrl);
        }
    }
}
