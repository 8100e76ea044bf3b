package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the app's answers from the stand-in server, and reading what that server received. */
public final class Server {

    private Server() {
    }

    /** Runs the main looper until {@code done} holds, for up to 20 seconds. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** What the server has stored of one kind ("sms", "alerts", "registrations", "contacts", ...). */
    public static JSONArray received(String kind) {
        try (Scanner in = new Scanner(new URL(System.getProperty("sos.server") + "/stub/log").openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONArray(kind);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The newest entry of one kind that holds each key given with the value after it, or null. */
    public static JSONObject latest(String kind, String... keysAndValues) {
        JSONArray all = received(kind);
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject entry = all.optJSONObject(i);
            int k = 0;
            while (k < keysAndValues.length && keysAndValues[k + 1].equals(entry.optString(keysAndValues[k]))) {
                k += 2;
            }
            if (k == keysAndValues.length) {
                return entry;
            }
        }
        return null;
    }
}
