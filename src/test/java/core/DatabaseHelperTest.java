/*
 * Checks that the offline table made by DatabaseHelper accepts a record with media, location,
 * number and module columns and gives it back, with is_sent starting at 0.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void offlineRecordIsStoredAndReadBack() {
        // getWritableDatabase creates the tables on first use for this application.
        SQLiteDatabase database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The columns DataStore.saveOfflineRecord fills; is_sent is left to its default.
        ContentValues values = new ContentValues();
        values.put("mediafilename", "clip.mp4");
        values.put("LastKnownLatitude", "8.5241");
        values.put("LastKnownLongitude", "76.9366");
        values.put("mobile_no", "9876543210");
        values.put("module_type", "SOS");
        // insert returns the new row id, or -1 on failure, so a value above 0 means the row was
        // added.
        assertTrue(database.insert("offline", null, values) > 0);

        Cursor cursor = database.query("offline", null, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Latitude is put in as text and must come back as the same string.
        assertEquals("8.5241", cursor.getString(cursor.getColumnIndexOrThrow("LastKnownLatitude")));
        assertEquals("9876543210", cursor.getString(cursor.getColumnIndexOrThrow("mobile_no")));
        // The column was never set, so 0 here comes from its default.
        assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("is_sent")));
        cursor.close();
    }
}
