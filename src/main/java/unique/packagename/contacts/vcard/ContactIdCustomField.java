/*
 * Carries the X-ID vCard property, a contact id and an optional login, set through create and
 * serialized by ContactIdScribe.
 */
package unique.packagename.contacts.vcard;

import ezvcard.property.VCardProperty;

public class ContactIdCustomField extends VCardProperty {

    long contactId;

    public String login;

    public static ContactIdCustomField create(long contactId, String login) {
        ContactIdCustomField result = new ContactIdCustomField();
        result.contactId = contactId;
        result.login = login;
        return result;
    }
}
