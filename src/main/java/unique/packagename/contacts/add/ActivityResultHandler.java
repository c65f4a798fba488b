package unique.packagename.contacts.add;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.data.EventData;
import unique.packagename.features.search.FoundUser;

/**
 * One add or edit of a phone-book contact in the system contacts screen, started for request 11.
 * When that screen reports success a contacts sync is requested, so the new number is checked
 * against the app's users; the sync ends with the CONTACTS_SYNC broadcast.
 */
public class ActivityResultHandler {

	public static final int REQUEST_CODE = 11;

	/**
	 * Name and numbers the new contact is filled with.
	 */
	final Contact contact = new Contact();

	Intent intent;

	public static void applyEventData(Contact contact, EventData data) {
		contact.name = data.displayName;
		contact.addPhone(Phone.fromNumber(data.number));
	}

	public static void setUser(ActivityResultHandler handler, FoundUser user) {
		handler.contact.name = TextUtils.join(" ", new String[] { user.firstName, user.lastName }).trim();
		handler.contact.addPhone(Phone.fromNumber(user.getPhoneNumberWithPlus()));
	}

	/**
	 * Starts the add screen for the user or number set before.
	 */
	public static void setFragment(ActivityResultHandler handler, Fragment fragment) {
		prepare(handler);
		handler.start(fragment);
	}

	public static void setNumber(ActivityResultHandler handler, String number) {
		handler.contact.addPhone(Phone.fromNumber(number));
	}

	/**
	 * Builds the insert intent from the name and first number set so far.
	 */
	public static void prepare(ActivityResultHandler handler) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		if (!TextUtils.isEmpty(handler.contact.name)) {
			intent.putExtra(ContactsContract.Intents.Insert.NAME, handler.contact.name);
		}
		Phone phone = handler.contact.getFirstPhone();
		if (phone != null) {
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone.number);
		}
		// return to the app once the contact is saved
		intent.putExtra("finishActivityOnSaveCompleted", true);
		handler.intent = intent;
	}

	public static void startEdit(ActivityResultHandler handler, Fragment fragment, Intent intent) {
		handler.intent = intent;
		handler.start(fragment);
	}

	final ActivityResultHandler start(Fragment fragment) {
		fragment.startActivityForResult(intent, REQUEST_CODE);
		return this;
	}

	public void handleActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) {
			return;
		}
		Account account = AccountAuthenticator.getAccount(fragment.getActivity());
		if (account != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
		}
	}

	public void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		handleActivityResult(fragment, requestCode, resultCode, data);
	}

	public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		handleActivityResult(fragment, requestCode, resultCode, data);
	}
}
