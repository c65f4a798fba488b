package unique.packagename.contacts.model;

/**
 * Which contacts a list shows: every phone-book contact with a number, the starred ones, or the
 * app users (raw contacts of the app's account). Stored in arguments and extras by ordinal.
 */
public enum ContactsFilter {
	ALL,
	FAVORITE,
	BUDDY
}
