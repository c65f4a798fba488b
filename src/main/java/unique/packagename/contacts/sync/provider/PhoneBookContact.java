/*
 * Holds one device contact as read by the uploader, and parses the server's per-number deltas. A
 * contact keeps its contact id, its own raw contact id (-1 when none), a PBX flag and the row ids
 * of each number. PhoneDelta carries one add or delete instruction for a number of a contact.
 */
package unique.packagename.contacts.sync.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneBookContact {

    String displayName;
    long contactId = -1;
    long rawContactId = -1;
    boolean isPbxContact =false;
    /**
     * Keyed by normalized number; filled while reading rows and looked up by delta number.
     */
    Map<String, PhoneIds> phones;

    PhoneBookContact(long contactId, String displayName) {
        phones = new HashMap<String, PhoneIds>();
        this.displayName = "";
        this.contactId = -1L;
        this.rawContactId = -1L;
        this.contactId = contactId;
        this.displayName = displayName;
    }

    /**
     * A missing "phones" array gives an empty list. Each element needs an int "id" and a string
     * "n", or a JSONException propagates, while a missing "l" becomes "". Example:
     * {"phones":[{"id":7,"n":"123"}]} gives one delta with contactId 7, number "123" and login "".
     */
    public static List<PhoneDelta> parseDeltas(PhoneDelta.Type type, JSONObject externalContactList) throws JSONException {
        List<PhoneDelta> deltas = new ArrayList<PhoneDelta>();
        JSONArray phones = externalContactList.optJSONArray("phones");
        if (phones != null) {
            for (int i = 0; i < phones.length(); i++) {
                JSONObject phone = phones.getJSONObject(i);
                deltas.add(new PhoneDelta(type, phone.getInt("id"), phone.getString("n"), phone.optString("l")));
            }
        }

        return deltas;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PhoneBookContact");
        sb.append("{");
        sb.append("contactId=").append(contactId);
        sb.append(", rawContactId=").append(rawContactId);
        sb.append(", isPbxContact=").append(isPbxContact);
        sb.append(", displayName='").append(displayName).append('\'');
        sb.append(", phones=").append(phones);
        sb.append('}');
        return sb.toString();
    }

    public static final class PhoneDelta {

        public final Type type;
        public final String number;
        public final String login;
        /**
         * Local contact id, resolved through the contact list's id map.
         */
        final int contactId;

        public PhoneDelta(Type type, int contactId, String number, String login) {
            this.type = type;
            this.contactId = contactId;
            this.number = number;
            this.login = login;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PhoneDelta");
            sb.append("{");
            sb.append("type=").append(type);
            sb.append(", contactId=").append(contactId);
            sb.append(", number='").append(number).append('\'');
            sb.append(", login='").append(login).append('\'');
            sb.append('}');
            return sb.toString();
        }

        public enum Type {
            ADD, DEL
        }
    }

}
