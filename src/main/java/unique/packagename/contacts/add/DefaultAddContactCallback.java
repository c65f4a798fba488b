package unique.packagename.contacts.add;

import android.support.v4.app.Fragment;

/**
 * Adds a number set and prepared before; attach starts it from the fragment that takes the result.
 */
public final class DefaultAddContactCallback extends AddContactCallback {

	public ActivityResultHandler attach(Fragment fragment) {
		return handler.start(fragment);
	}
}
