/*
 * Callback that receives a display name found for an address.
 */
package unique.packagename.events;

public interface ContactNameSaver {

	public void save(final String address,final String display_name);
	
}
