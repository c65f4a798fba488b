/*
 * Callback for an activity that receives a multi-contact selection.
 */
package unique.packagename.contacts.view;

import com.jalvatra.contacts.Contact;

import java.util.ArrayList;

public interface ContactSelectCallback
{
    void onContactsSelected(ArrayList<Contact> contacts);
}
