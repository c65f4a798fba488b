package unique.packagename.contacts.add;

import android.content.Intent;
import android.provider.ContactsContract;

import com.jalvatra.contacts.Contact;

/**
 * Edit of an existing phone-book contact in the system contacts screen.
 */
public final class ContactEditRequest {

	public final ActivityResultHandler handler = new ActivityResultHandler();

	public final Intent intent;

	public ContactEditRequest(Contact contact) {
		intent = new Intent(Intent.ACTION_EDIT,
				ContactsContract.Contacts.getLookupUri(contact.contactId, contact.lookupKey));
		intent.putExtra("finishActivityOnSaveCompleted", true);
	}
}
