/*
 * Maps the X-ID vCard property to ContactIdCustomField and back, as semicolon-separated KEY=value
 * components. Parsing scans every component in any order, so the last LOGIN or CONTACT_ID wins and
 * unknown keys are skipped.
 */
package unique.packagename.contacts.vcard;

import android.text.TextUtils;

import ezvcard.VCardVersion;
import ezvcard.VCardDataType;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Field scribe for {@link ContactIdCustomField}.
 */
public final class ContactIdScribe extends VCardPropertyScribe<ContactIdCustomField> {
    // X-ID values: LOGIN=<login>, CONTACT_ID=<id>

    public ContactIdScribe() {
        super(ContactIdCustomField.class, "X-ID");
    }

    @Override
    protected VCardDataType _defaultDataType(VCardVersion version) {
        return null;
    }

    @Override
    protected ContactIdCustomField _parseText(String propertyValue, VCardDataType dataType, VCardVersion version, VCardParameters context,
                   List warnings) {
        SemiStructuredIterator reader = semistructured(propertyValue);

        // These defaults stay when a component is absent: id -1 and login null.
        long id = -1;
        String login = null;

        while (true) {
            String value = reader.next();

            if (value == null) {
                break;
            } else {
                if (value.startsWith("LOGIN")) {
                    String[] splitted = value.split("=");
                    // A value that itself contains '=' splits into more than two parts and is
                    // ignored, so "LOGIN=a=b" leaves login null.
                    if (splitted.length == 2) {
                        login = splitted[1];
                    }
                } else if (value.startsWith("CONTACT_ID")) {
                    String[] splitted = value.split("=");
                    if (splitted.length == 2) {
                        // A non-numeric id throws NumberFormatException from here.
                        id = Long.parseLong(splitted[1]);
                    }
                }
            }
        }

        return ContactIdCustomField.create(id, login);
    }

    @Override
    protected String _writeText(ContactIdCustomField property, VCardVersion version) {
        ContactIdCustomField field = property;

        List<String> list = new ArrayList<>();
        // An empty login is left out, while the id is always written. With id 42 and no login, the
        // text is CONTACT_ID=42.
        if (!TextUtils.isEmpty(field.login)) {
            list.add("LOGIN=" + field.login);
        }
        list.add("CONTACT_ID=" + field.contactId);

        return structured(list.toArray());
    }

}
