package unique.packagename.contacts.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.jalvatra.sip.SipUri;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.PersonalDetailsActivity;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.sync.ContactsSyncTest;
import unique.packagename.events.MessagesContract;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.widget.ChatOptionsTest;

@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/**
	 * The home screen's contacts list shows the phone's contacts, a typed name filters it, and
	 * a tapped contact opens its details with its number, and its paid row with the number's rates.
	 * A text sent from the paid row is paid, and its chat is listed under Messages → SMS.
	 */
	@Test
	public void listShowsPhoneContactsFiltersByNameAndOpensDetails() throws Exception {
		HostContacts contacts = HostContacts.install();
		contacts.addPhoneContact("Alice Smith", "+48600111222");
		contacts.addPhoneContact("Bob Brown", "+48600333444");
		String[] me = server.signUp("PL", "48", "600100200");
		AccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), me[0], me[1], me[1]);

		TabsFragmentActivity home = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		final ListView list = allContactsList(home);
		waitForNames(list, "Alice Smith", "Bob Brown");

		typeSearch(home, "ali");
		waitForNames(list, "Alice Smith");

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), details.getComponent().getClassName());
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, details).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Alice Smith", info.getTitle().toString());
		List<String> texts = new ArrayList<>();
		collectTexts(info.findViewById(R.id.contact_info_number), texts);
		assertTrue(texts.toString(), texts.toString().contains("+48600111222"));
		View paid = info.findViewById(R.id.row_paid);
		SipTestSupport.waitFor(() -> ChatTestSupport.shows(paid, "0.02 per minute") && ChatTestSupport.shows(paid, "0.06"));

		paid.findViewById(R.id.row_chat).performClick();
		MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		((EditText) chat.findViewById(R.id.edt_message_content)).setText("Call me back");
		chat.findViewById(R.id.btn_message_send).performClick();
		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(home, MessagesContract.CONTENT_URI,
				"pay", "data1 = ?", "Call me back")));
		ListView sms = ChatTestSupport.messagesTab(home, 1);
		ChatTestSupport.waitFor(() -> ChatTestSupport.lists(sms, "Call me back"));
		assertFalse(ChatTestSupport.lists(ChatTestSupport.messagesTab(home, 0), "Call me back"));
	}

	/**
	 * The contact picker other screens start (ContactsFragmentActivity) answers with the picked
	 * contact's id and lookup key, or, picking a number, with the contact's number.
	 */
	@Test
	public void pickerReturnsPickedContactOrNumber() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HostContacts contacts = HostContacts.install();
		contacts.addPhoneContact("Alice Smith", "+48600111222");
		long bob = contacts.addPhoneContact("Bob Brown", "+48600333444");
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");

		ContactsFragmentActivity picker = Robolectric.buildActivity(ContactsFragmentActivity.class,
				ContactsFragmentActivity.newIntent(app, ContactPickMode.PICK_CONTACT_ID, ContactsFilter.ALL)).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list);
		waitForNames(list, "Alice Smith", "Bob Brown");
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(bob, shadowOf(picker).getResultIntent().getLongExtra("contact_id", -1));
		assertEquals(String.valueOf(bob), shadowOf(picker).getResultIntent().getStringExtra("contact_lookup_key"));

		picker = Robolectric.buildActivity(ContactsFragmentActivity.class,
				ContactsFragmentActivity.newIntent(app, ContactPickMode.PICK_PHONE_NUMBER, ContactsFilter.ALL)).setup().get();
		list = (ListView) picker.findViewById(R.id.list);
		waitForNames(list, "Alice Smith", "Bob Brown");
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		SipUri number = shadowOf(picker).getResultIntent().getParcelableExtra("uri");
		assertEquals("+48600111222", number.number);
	}

	/**
	 * On an app user's page the heart puts the contact into the favourites tab and takes it
	 * out again, and "Personal details" shows the profile that user saved in their own app.
	 * The wallpaper chosen in the page's options shows in the contact's chat.
	 */
	@Test
	public void contactPageHeartTogglesFavouriteShowsTheUsersDetailsAndSetsTheChatsWallpaper() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server.signUp("PL", "48", "600111222");
		// The other user's own app saves their profile.
		UserProfileManager.getInstance().edit().setFirstName("Alicja").setLastName("Kowalska").setCity("Krakow").upload(app);
		SipTestSupport.waitFor(() -> !UserProfileManager.getInstance().isPerformUpload());
		UserProfileManager.getInstance().clear();
		String[] me = server.signUp("PL", "48", "600100200");
		AccountAuthenticator.createAccount(app, me[0], me[1], me[1]);
		HostContacts contacts = HostContacts.install();
		contacts.addPhoneContact("Alice Smith", "+48600111222");
		contacts.addPhoneContact("Bob Brown", "+48600333444");
		ContactsSyncTest.sync(app);

		ActivityController<TabsFragmentActivity> home = Robolectric.buildActivity(TabsFragmentActivity.class).setup();
		ListView list = allContactsList(home.get());
		ContactsFragment tabs = (ContactsFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.container);
		ListView favourites = ((ContactsListFragment) tabs.pagerAdapter.getItem(1)).listView;
		waitForNames(list, "Alice Smith", "Bob Brown");
		ContactInfoActivity info = openFirst(home, list);
		shadowOf(info).clickMenuItem(R.id.action_contact_favorite);
		goBack(info, home);
		waitForNames(favourites, "Alice Smith");

		info = openFirst(home, favourites);
		shadowOf(info).clickMenuItem(R.id.action_contact_favorite);
		info.findViewById(R.id.contact_info_options_personal_details).performClick();
		PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		TextView firstName = (TextView) details.findViewById(R.id.profile_first_name_val);
		SipTestSupport.waitFor(() -> "Alicja".equals(firstName.getText().toString()));
		assertEquals("Kowalska", ((TextView) details.findViewById(R.id.profile_last_name_val)).getText().toString());
		assertEquals("Krakow", ((TextView) details.findViewById(R.id.profile_city_val)).getText().toString());
		ChatOptionsTest.pickBundledWallpaper(info);
		info.findViewById(R.id.contact_info_number).findViewById(R.id.chat).performClick();
		MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertTrue(chat.findViewById(R.id.messages_layout).getBackground() instanceof BitmapDrawable);
		goBack(info, home);
		waitForNames(favourites);
	}

	/** Taps the list's first row: the home screen goes to the back and the contact's page opens. */
	private static ContactInfoActivity openFirst(ActivityController<TabsFragmentActivity> home, ListView list) {
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent page = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop();
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, page).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return info;
	}

	/** Back from the contact's page to the home screen. */
	private static void goBack(ContactInfoActivity info, ActivityController<TabsFragmentActivity> home) {
		info.finish();
		home.restart().start().resume();
	}

	/** Types into the action bar's search field, as the user does. */
	static void typeSearch(TabsFragmentActivity home, String text) {
		Toolbar bar = find(home.getWindow().getDecorView(), Toolbar.class);
		MenuItem item = bar.getMenu().findItem(R.id.action_search);
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery(text, false);
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static ListView allContactsList(TabsFragmentActivity home) {
		ContactsFragment fragment = (ContactsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
		return ((ContactsListFragment) fragment.pagerAdapter.getItem(0)).listView;
	}

	/** Waits until the list shows exactly these names, in this order. */
	static void waitForNames(final ListView list, final String... names) throws Exception {
		final List<String> shown = new ArrayList<>();
		try {
			SipTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					Thread.sleep(20);
					list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
					list.layout(0, 0, 480, 4000);
					shown.clear();
					for (int i = 0; i < list.getChildCount(); i++) {
						shown.add(((TextView) list.getChildAt(i).findViewById(R.id.contacts_row_name)).getText().toString());
					}
					return shown.equals(java.util.Arrays.asList(names));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("list shows " + shown);
		}
	}

	static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
