/*
 * Leaves a group by posting the "leaveGroup" action with the numeric group id, the display name
 * and "mid" set to true. Reply handling is inherited from GroupChatRequest, which expects a "mid"
 * string and otherwise reads an integer error code.
 */
package unique.packagename.messages.groupchat.actions;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;

public final class LeaveGroup extends GroupChatRequest {
    private final String groupId;

    public LeaveGroup(String groupId) {
        super();
        this.groupId = groupId;
    }

    @Override
    public final String getAction() {
        return "leaveGroup";
    }

    @Override
    public final JSONObject getPayload() {

        try {
            JSONObject payload = new JSONObject();
            Account2 account = VippieApplication.getAccount();

            payload.put("id", Long.parseLong(groupId));
            payload.put("dn", account.getDisplayName());
            payload.put("mid", true);
            return payload;
        } catch (JSONException e) {
            return null;
        }

    }
}
