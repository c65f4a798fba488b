package unique.packagename.contacts.add;

/**
 * Adds a found user; ActivityResultHandler.setUser then setFragment start it.
 */
public final class AddContactImpl extends AddContactCallback {
}
