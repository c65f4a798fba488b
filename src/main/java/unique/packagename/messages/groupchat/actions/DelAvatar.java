/*
 * Removes a group's avatar by posting the "delAvatar" action with the numeric group id, the
 * display name and "mid" set to true. Reply handling comes from GroupChatRequest, which returns
 * the reply's "mid" string on success.
 */
package unique.packagename.messages.groupchat.actions;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;

final public class DelAvatar extends GroupChatRequest {
    private final String groupId;
    public DelAvatar(String groupId) {
        super();
        this.groupId = groupId;
    }

    @Override
    final public String getAction() {
        return "delAvatar";
    }

    @Override
    final public JSONObject getPayload() {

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
