package unique.packagename.contacts.add;

import com.jalvatra.contacts.Contact;

/**
 * An add-contact flow: the handler that starts it and takes its result, and the contact it fills.
 */
public abstract class AddContactCallback {

	public final ActivityResultHandler handler = new ActivityResultHandler();

	public final Contact contact = handler.contact;
}
