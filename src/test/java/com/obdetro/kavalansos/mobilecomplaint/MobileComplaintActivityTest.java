/*
 * Drives the complaint screen under Robolectric and checks what the server records for each send.
 * send() types into the message box, taps Send, waits for the confirming toast, then looks the
 * stored report up by its message text. One test reaches the screen through its drawer entry and
 * sends plain text. One attaches a picture by answering the file-picker request that the gallery
 * link starts. One checks that an empty message is turned away with a toast.
 */
package com.obdetro.kavalansos.mobilecomplaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.obdetro.kavalansos.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import support.Drawer;
import support.Server;

@RunWith(RobolectricTestRunner.class)
public class MobileComplaintActivityTest {

    private static MobileComplaintActivity open(Intent intent) {
        return Robolectric.buildActivity(MobileComplaintActivity.class, intent).setup().get();
    }

    /** Types the message, taps Send and returns the report the server stored with it. */
    private static JSONObject send(MobileComplaintActivity screen, String message) {
        ((EditText) screen.findViewById(R.id.viewEditTextMessage)).setText(message);
        // The click starts the upload; the toast wait below is what holds the test until the
        // server has answered.
        screen.findViewById(R.id.viewButtonSendMessage).performClick();
        // The answer to the stored report tells the user.
        Server.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Report received"));
        // Matches the stored incident whose msg field equals the text typed above, which ties the
        // returned report to this send.
        return Server.latest("incidents", "msg", message);
    }

    @Test
    public void messageWithoutFileFromTheDrawerReachesTheServer() throws Exception {
        // Checking the drawer intent's target proves the menu entry leads here, and the screen is
        // then built from that same intent.
        Intent intent = Drawer.pick(R.id.nav_menu_complaint);
        assertEquals(MobileComplaintActivity.class.getName(), intent.getComponent().getClassName());

        JSONObject report = send(open(intent), "Street light out on 3rd Cross (ttrigger)");

        // mtype differs with and without an attachment: 4 here, 1 in the picture test below.
        assertEquals("4", report.getString("mtype"));
        assertEquals("Lost mobile phone", report.getString("crimeid"));
        // No file key means the report carries nothing attached.
        assertFalse(report.has("file"));
    }

    @Test
    public void attachedPictureReachesTheServerWithTheMessage() throws Exception {
        // Writes a four-byte file to external storage so the picker result below points at a real
        // path with a real length.
        File picture = new File(Environment.getExternalStorageDirectory(), "ttrigger_street.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        MobileComplaintActivity screen = open(null);
        screen.findViewById(R.id.viewTextGallery).performClick();
        // The gallery link starts the picker for a result; taking that request from the shadow
        // gives the intent to answer.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<MediaFile> files = new ArrayList<>();
        // Builds the single MediaFile the picker would return, with the file's name, path, length
        // and image MIME type.
        files.add(new MediaFile(picture.getName(), picture.getPath(), picture.length(), "image/jpeg",
                MediaFile.TYPE_IMAGE, 0, null));
        // Delivers RESULT_OK with the list under MEDIA_FILES to the screen's result handling, as
        // the picker would.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("MEDIA_FILES", files));
        // Once the result is handled, the attachment row shows with the file's name.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewConstraintAttachment).getVisibility());
        assertEquals(picture.getName(), ((TextView) screen.findViewById(R.id.viewTextAttachFileName)).getText().toString());

        JSONObject report = send(screen, "Broken signal at the junction (ttrigger)");

        assertEquals("1", report.getString("mtype"));
        // The server lists attached names under entries, and the first one must be the picture's
        // name.
        assertEquals(picture.getName(), report.getJSONArray("entries").getString(0));
    }

    @Test
    public void emptyMessageIsRefused() {
        MobileComplaintActivity screen = open(null);

        // Send is tapped with the message box left empty.
        screen.findViewById(R.id.viewButtonSendMessage).performClick();

        assertEquals("Enter proper message", ShadowToast.getTextOfLatestToast());
    }
}
