package unique.packagename.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.events.CallsContract;
import unique.packagename.events.MessagesContract;

/** The events tables through the app's provider, as the contracts address them. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void messageInsertedUpdatedAndQueriedThroughTheProvider() {
        Calendar sent = Calendar.getInstance();
        sent.set(2024, Calendar.MARCH, 5, 14, 30, 0);
        ContentValues message = new ContentValues();
        message.put("number", "48600100200");
        message.put("type", 3);
        message.put("deleted", 0);
        message.put("timestamp", sent.getTimeInMillis());
        message.put("new", 1);
        message.put("data1", "hi");
        Uri inserted = resolver.insert(MessagesContract.CONTENT_URI, message);

        ContentValues read = new ContentValues();
        read.put("new", 0);
        assertEquals(1, resolver.update(inserted, read, null, null));

        Cursor cursor = resolver.query(MessagesContract.CONTENT_URI, new String[]{"data1", "new", "date"},
                "number=?", new String[]{"48600100200"}, null);
        cursor.moveToFirst();
        assertEquals("hi", cursor.getString(0));
        assertEquals(0, cursor.getInt(1));
        // the day of the message, for grouping by date
        sent.set(Calendar.HOUR_OF_DAY, 0);
        sent.set(Calendar.MINUTE, 0);
        sent.set(Calendar.SECOND, 0);
        sent.set(Calendar.MILLISECOND, 0);
        assertEquals(sent.getTimeInMillis(), cursor.getLong(2));
        cursor.close();
    }

    @Test
    public void typedUrisOnlyTouchTheirTypeAndDeletedEventsAreHidden() {
        ContentValues message = new ContentValues();
        message.put("number", "48600100300");
        message.put("type", 3);
        message.put("deleted", 0);
        message.put("timestamp", 1700000000000L);
        resolver.insert(MessagesContract.CONTENT_URI, message);

        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        assertEquals(0, resolver.update(CallsContract.CONTENT_URI, deleted, "number=?", new String[]{"48600100300"}));
        assertEquals(0, count(resolver.query(CallsContract.CONTENT_URI, null, null, null, null)));
        assertEquals(1, count(resolver.query(MessagesContract.CONTENT_URI, null, null, null, null)));

        assertEquals(1, resolver.update(MessagesContract.CONTENT_URI, deleted, "number=?", new String[]{"48600100300"}));
        assertEquals(0, count(resolver.query(MessagesContract.CONTENT_URI, null, null, null, null)));
        assertEquals(1, count(resolver.query(MessagesContract.CONTENT_URI, null, "deleted=1", null, null)));
        // a selection naming the deleted column still keeps to the URI's type
        assertEquals(0, count(resolver.query(CallsContract.CONTENT_URI, null, "deleted=1", null, null)));
    }

    @Test
    public void batchFailingItsExpectedCountIsReportedAndUndone() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(MessagesContract.CONTENT_URI)
                .withValue("number", "48600100400").withValue("type", 3).withValue("deleted", 0)
                .withValue("timestamp", 1700000000000L).build());
        batch.add(ContentProviderOperation.newUpdate(MessagesContract.CONTENT_URI)
                .withSelection("number=?", new String[]{"48600100500"}).withValue("new", 0)
                .withExpectedCount(1).build());
        try {
            resolver.applyBatch(MessagesContract.CONTENT_URI.getAuthority(), batch);
            fail("the batch updated no row but was taken as done");
        } catch (OperationApplicationException expected) {
            // the update found no row to change
        }
        assertEquals(0, count(resolver.query(MessagesContract.CONTENT_URI, null, null, null, null)));
    }
}
