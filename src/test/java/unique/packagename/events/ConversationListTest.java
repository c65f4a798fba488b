package unique.packagename.events;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages stored through the messages contract come back from the provider as one
 * conversation row of their thread, with the unread count summed, as the conversation list
 * (ThreadsFragment) queries it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

	@Test
	public void messagesOfOneNumberShowAsOneConversationWithItsUnreadCount() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues thread = new ContentValues();
		thread.put("th_number", "48600100200");
		thread.put("th_type", 3);
		thread.put("th_name", "Ann");
		resolver.insert(ThreadsContract.threadsUri, thread);
		for (String text : new String[] {"Hello", "Are you there?"}) {
			ContentValues message = new ContentValues();
			message.put("number", "48600100200");
			message.put("type", 3);
			message.put("deleted", 0);
			message.put("timestamp", 1700000000000L);
			message.put("direction", 1);
			message.put("new", 1);
			message.put("data1", text);
			resolver.insert(MessagesContract.CONTENT_URI, message);
		}

		Cursor cursor = resolver.query(MessagesContract.threadsUri, new String[] {"th_name", "sum(new)", "type"},
				"type in (3,4) AND th_archive is not 1", null, "timestamp DESC");
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Ann", cursor.getString(0));
		assertEquals(2, cursor.getInt(1));
		assertEquals(3, cursor.getInt(2));
		cursor.close();
	}
}
