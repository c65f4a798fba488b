/*
 * Process-wide static slot for one ContactResolver, set and read elsewhere.
 */
package unique.packagename.contacts;

public final class ContactSourceHolder
{
	public static ContactResolver contactSource;
}
