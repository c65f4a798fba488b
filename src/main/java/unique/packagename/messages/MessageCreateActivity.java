package unique.packagename.messages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.BaseFrameActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.contacts.view.ContactUriPickListener;
import unique.packagename.contacts.view.ContactsListFragment;
import unique.packagename.messages.model.MsgThreadsFilter;

/**
 * The new-message screen of the messages FAB: a contact list to pick a number from, which then
 * opens the conversation with it, as a free chat or as a paid SMS.
 */
public final class MessageCreateActivity extends BaseFrameActivity implements ContactUriPickListener {
	private static final String EXTRA_FILTER = "EXTRA_FILTER";
	private static final String EXTRA_FREE = "EXTRA_FREE";

	public static Intent createIntent(Context context, ContactsFilter filter, boolean free) {
		Intent intent = new Intent(context, MessageCreateActivity.class);
		intent.putExtra(EXTRA_FILTER, filter.ordinal());
		intent.putExtra(EXTRA_FREE, free);
		return intent;
	}

	@Override
	public Fragment createFragment() {
		ContactsFilter filter = ContactsFilter.values()[getIntent().getIntExtra(EXTRA_FILTER, ContactsFilter.ALL.ordinal())];
		return ContactsListFragment.newInstance(filter, ContactPickMode.PICK_PHONE_NUMBER, false);
	}

	@Override
	public void onUriPicked(SipUri uri, Contact contact) {
		boolean free = getIntent().getBooleanExtra(EXTRA_FREE, true);
		int chatType = (free ? MsgThreadsFilter.MESSAGES_FREE : MsgThreadsFilter.MESSAGES_PAY).ordinal();
		startActivity(MessagesFragmentActivity.createIntent(this, uri, contact, chatType));
		finish();
	}
}
