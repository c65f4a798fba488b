package unique.packagename.features.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.FindFriendsActivity;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivityTest;

@RunWith(RobolectricTestRunner.class)
public class UserSearcherTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/** The drawer's "Find friends" screen finds a user by number and none for an unknown name. */
	@Test
	public void findsUserByNumberAndNoneForUnknownName() throws Exception {
		String[] account = server.signUp("PL", "48", "600100200");
		AccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), account[0], account[1], account[1]);
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabsFragmentActivityTest.openDrawerEntry(tabs, R.string.more_search);
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals(FindFriendsActivity.class.getName(), open.getComponent().getClassName());
		FindFriendsActivity screen = Robolectric.buildActivity(FindFriendsActivity.class, open).setup().get();
		EditText field = (EditText) screen.findViewById(R.id.search);
		ListView results = (ListView) screen.findViewById(R.id.search_results_list);

		field.setText("+48 600 100 200");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ChatTestSupport.waitFor(() -> results.getAdapter().getCount() == 1);
		assertEquals(account[0], ((FoundUser) results.getAdapter().getItem(0)).login);

		field.setText("nobody known");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ChatTestSupport.waitFor(() -> results.getVisibility() == View.GONE);
		assertEquals(0, results.getAdapter().getCount());
	}
}
