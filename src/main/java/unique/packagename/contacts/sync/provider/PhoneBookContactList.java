/*
 * Holds phone book contacts twice: as an ordered list and as a map keyed by contact id, both
 * filled by callers. getActiveContacts filters only the list, and getContactById reads only the
 * map, returning null for an unknown id.
 */
package unique.packagename.contacts.sync.provider;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PhoneBookContactList {
    List<PhoneBookContact> contacts = new ArrayList<>();

    Map<Integer, PhoneBookContact> contactsById = new HashMap<>();

    /**
     * Returns the contacts that are not PBX contacts.
     */
    @NonNull
    public final List<PhoneBookContact> getActiveContacts() {
        List<PhoneBookContact> result = new ArrayList<>();
        for (PhoneBookContact phoneBookContact : contacts) {
            if (!phoneBookContact.isPbxContact) {
                result.add(phoneBookContact);
            }
        }
        return result;
    }

    public final PhoneBookContact getContactById(Integer contactID) {
        return contactsById.get(contactID);
    }
}
