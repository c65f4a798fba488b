package unique.packagename.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsDatabaseHelperTest {

    @Test
    public void freshDatabaseStoresAnEventWithItsThread() {
        EventsDatabaseHelper helper = new EventsDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(3, db.getVersion());

        ContentValues thread = new ContentValues();
        thread.put("th_number", "48123456789");
        long threadId = db.insertOrThrow("threads", null, thread);
        ContentValues event = new ContentValues();
        event.put("number", "48123456789");
        event.put("data1", "hello");
        db.insertOrThrow("events", null, event);
        ContentValues param = new ContentValues();
        param.put("thread_id", threadId);
        param.put("mime_type", 1);
        db.insertOrThrow("thread_params", null, param);

        try (Cursor c = db.rawQuery("SELECT data1, archived FROM events WHERE number = ?",
                new String[] {"48123456789"})) {
            c.moveToFirst();
            assertEquals("hello", c.getString(0));
            assertEquals(0, c.getInt(1));
        }
        helper.close();
    }
}
