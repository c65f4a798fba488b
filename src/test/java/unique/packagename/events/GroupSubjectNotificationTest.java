package unique.packagename.events;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A stored "subject changed" group chat event is announced under the group's notification
 * URI with the new subject, which the open group chat screen observes to rename itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSubjectNotificationTest {

	@Test
	public void renamedGroupIsAnnouncedWithItsNewSubject() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		final List<Uri> seen = new ArrayList<>();
		resolver.registerContentObserver(Uri.withAppendedPath(EventsContract.GroupChatNotification.CONTENT_URI, "1700000000000"),
				true, new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange, Uri uri) {
						seen.add(uri);
					}
				});

		ContentValues event = new ContentValues();
		event.put("number", "1700000000000");
		event.put("type", 4);
		event.put("deleted", 0);
		event.put("timestamp", 1700000000000L);
		event.put("subtype", EventsContract.GroupChatNotification.SubType.SUBJECT_CHANGE.getSubtype());
		event.put("data2", "Weekend trip");
		resolver.insert(GroupChatContract.groupChatUri, event);

		assertEquals(1, seen.size());
		assertEquals("SUBJECT_CHANGE", seen.get(0).getQueryParameter("subtype"));
		assertEquals("Weekend trip", seen.get(0).getQueryParameter("data2"));
	}
}
