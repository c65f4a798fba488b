package unique.packagename.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import betlic.fortis.yungo.R;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivityTest;

/**
 * Waits for the messaging background work: the events and notification services post delayed
 * scans on their own threads, which run as the (paused) clock moves on.
 */
public final class ChatTestSupport {

	private ChatTestSupport() {
	}

	/** Moves the clock on 100 ms at a time, running the main looper, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	/** The first row's int column of a query, or null. */
	public static Integer queryInt(Context context, Uri uri, String column, String selection, String... args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, selection, args, null);
		try {
			return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Whether a shown TextView under the view holds the text. */
	public static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Selects the chat's row at the position, as a long press does, and taps the selection's action item with the id. */
	public static void tapAction(Activity chat, int position, int itemId) {
		((ListView) chat.findViewById(android.R.id.list)).setItemChecked(position, true);
		shadowOf(Looper.getMainLooper()).idle();
		for (View item : chat.getWindow().getDecorView().getTouchables()) {
			if (item instanceof ActionMenuItemView && ((ActionMenuItemView) item).getItemData().getItemId() == itemId) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no action item " + itemId);
	}

	/** Switches the home screen to the Messages entry and gives its tab's thread list (0 Chat, 1 SMS, 2 Group chats). */
	public static ListView messagesTab(TabsFragmentActivity home, int tab) {
		TabsFragmentActivityTest.openDrawerEntry(home, R.string.more_messaging);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		return ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).getListView();
	}

	/** Whether the list, laid out on a 480x800 screen, shows the text in one of its rows. */
	public static boolean lists(ListView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return shows(list, text);
	}
}
