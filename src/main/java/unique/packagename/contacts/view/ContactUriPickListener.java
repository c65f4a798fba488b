/*
 * Callback for a host activity that receives a chosen SIP address and its contact, which may be
 * null.
 */
package unique.packagename.contacts.view;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

public interface ContactUriPickListener {
    void onUriPicked(SipUri uri, Contact contact);
}
