package unique.packagename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.notification.NotificationService;
import unique.packagename.util.imageloader.AppImageLoader;

@RunWith(RobolectricTestRunner.class)
public class VippieApplicationTest {

	/**
	 * The process start reads the settings off the main thread, then, with no account yet,
	 * starts the notification service rather than the SIP monitoring; the image cache is set up.
	 */
	@Test
	public void processStartWithoutAccountStartsTheNotificationService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SipTestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(AppImageLoader.getInstance().isInited());
	}

	/**
	 * An install on database version 13, before group chats, is upgraded in place: its stored
	 * avatars stay and the group tables get their newest columns.
	 */
	@Test
	public void databaseOfVersion13IsUpgradedKeepingItsData() {
		Application app = RuntimeEnvironment.getApplication();
		VippieDatabase.closeDatabase();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("data").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("DROP TABLE group_chat_groups");
		old.execSQL("DROP TABLE group_chat_members");
		old.execSQL("DROP TABLE policies");
		old.execSQL("INSERT INTO vippie_avatars (vippie_login, avatar_last_change) VALUES ('ann', '1')");
		old.setVersion(13);
		old.close();

		VippieDatabase.open(app);
		Cursor avatars = VippieDatabase.getDatabase().rawQuery("SELECT vippie_login FROM vippie_avatars", null);
		assertEquals(1, avatars.getCount());
		avatars.close();
		Cursor groups = VippieDatabase.getDatabase().rawQuery("SELECT photo_timestamp, photo_exist FROM group_chat_groups", null);
		groups.close();
		assertEquals(21, VippieDatabase.getDatabase().getVersion());
	}
}
