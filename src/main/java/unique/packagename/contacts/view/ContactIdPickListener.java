/*
 * Callback for a host activity that receives the id of a tapped contact.
 */
package unique.packagename.contacts.view;

public interface ContactIdPickListener {
    void onContactIdPicked(long contactId);
}
