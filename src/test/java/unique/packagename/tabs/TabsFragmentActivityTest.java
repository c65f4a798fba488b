package unique.packagename.tabs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.view.ContactsFragment;
import unique.packagename.messages.MessagesTabFragment;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentActivityTest {

	/** With an account the home screen opens on the contacts; the drawer's entry switches to the messages. */
	@Test
	public void homeOpensOnContactsAndDrawerSwitchesToMessages() {
		AccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), "48600100200", "secret", "secret");
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactsFragment);

		openDrawerEntry(tabs, R.string.more_messaging);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessagesTabFragment);
	}

	/** Taps the drawer's entry with the given label, as the user does. */
	public static void openDrawerEntry(TabsFragmentActivity tabs, int label) {
		ViewGroup menu = (ViewGroup) tabs.findViewById(R.id.main_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView entry = (TextView) menu.getChildAt(i).findViewById(R.id.main_menu_entry_label);
			if (entry != null && tabs.getString(label).equals(entry.getText().toString())) {
				menu.getChildAt(i).performClick();
			}
		}
	}
}
