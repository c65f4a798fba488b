package unique.packagename.contacts.groups;

/**
 * A contacts group the list can be narrowed to.
 */
public final class ContactGroup {

	public final long id;
	public final String name;

	public ContactGroup(long id, String name) {
		this.id = id;
		this.name = name;
	}
}
