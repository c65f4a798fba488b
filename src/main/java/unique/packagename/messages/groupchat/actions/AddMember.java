/*
 * Builds the "addMember" request for an existing group. The payload holds the numeric group id
 * under "id", the display name under "dn", the members to add under "gm" and "mid" set to true.
 * The reply is read by GroupChatRequest, which expects a "mid" string.
 */
package unique.packagename.messages.groupchat.actions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;

public final class AddMember extends GroupChatRequest {
    private final String groupId;
    private String members;

    public AddMember(String groupId, String members) {
        super();
        this.groupId = groupId;
        this.members = members;
    }

    @Override
    public final String getAction() {
        return "addMember";
    }

    @Override
    public final JSONObject getPayload() {
        try {
            JSONObject payload = new JSONObject();
            // groupId must be decimal digits. A value such as "12a" makes parseLong throw
            // NumberFormatException, which the JSONException catch does not handle, so it reaches
            // the caller.
            payload.put("id", Long.parseLong(groupId));
            Account2 account = VippieApplication.getAccount();
            payload.put("dn", account.getDisplayName());
            payload.put("gm", new JSONArray(members));
            payload.put("mid", true);
            return payload;
        } catch (JSONException e) {
            return null;
        }

    }
}
