/*
 * Sends requests through HttpRequestTask and waits for its callback, which receives the response
 * body and the parameters given to execute. One test posts an alert in "TRINITY" mode to the
 * server at the sos.server address. It then checks the answer and what the server recorded,
 * including the bearer header built from the saved token. The other targets a closed port and
 * expects a null body with the parameters still handed back.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import support.Server;

/** Runs against the stand-in server started on the port of the "sos.server" setting. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {

    /**
     * Both fields are set by the callback; Server.await polls until params is non-null.
     */
    private String body;
    private String[] params;

    @Test
    public void sosRequestCarriesTheStoredTokenAndAnswersWithTheBody() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The token is saved before the request so the task can read it for the header.
        DataStore.getInstance(context).saveTrinityToken("token-42");
        JSONStringer alert = new JSONStringer().object()
                .key("Latitude").value("13.0827").key("Longitude").value("80.2707")
                .key("IMEI").value("test-device-1").endObject();

        new HttpRequestTask(context, (b, p) -> { body = b; params = p; }, "TRINITY", alert)
                .execute(SosApiClient.getSosApiUrl() + "alert_message", "23");
        // The request runs off the test thread, so the test waits for the callback before checking
        // anything.
        Server.await(() -> params != null);

        // The second execute parameter is handed back, so a caller can tell which request
        // answered.
        assertEquals("23", params[1]);
        assertEquals("Success", new JSONObject(body).getString("Value"));
        // The server keeps every alert body it got; the last one is this test's.
        JSONArray alerts = Server.received("alerts");
        JSONObject last = alerts.getJSONObject(alerts.length() - 1);
        assertEquals("test-device-1", last.getString("IMEI"));
        // The header is "Bearer " followed by the stored token.
        assertEquals("Bearer token-42", last.getString("authorization"));
    }

    @Test
    public void refusedConnectionAnswersWithNoBody() throws Exception {
        // Port 0 lets the OS pick a free port; closing the socket leaves nothing listening there,
        // so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();

        new HttpRequestTask(RuntimeEnvironment.getApplication(), (b, p) -> { body = b; params = p; }, "POST",
                new JSONStringer().object().key("code").value("GETNOTIFICATIONCOUNT").endObject())
                .execute("http://127.0.0.1:" + closedPort + "/controller/pushnotification.php?", "88");
        Server.await(() -> params != null);

        // A failed connection gives a null body, but the callback still runs with the parameters.
        assertNull(body);
        assertEquals("88", params[1]);
    }
}
