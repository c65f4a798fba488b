/*
 * Posts a text message to a group as the "sendMessage" action. The payload holds the numeric group
 * id, the display name, the message text under "mb" and "mid" set to true. GroupChatRequest's
 * reply handling hands back the reply's "mid" string on success.
 */
package unique.packagename.messages.groupchat.actions;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;

public final class SendMessage extends GroupChatRequest {
    private final String groupId;
    private String message;

    public SendMessage(String groupId, String message) {
        super();
        this.groupId = groupId;
        this.message = message;
    }

    @Override
    public final String getAction() {
        return "sendMessage";
    }

    @Override
    public final JSONObject getPayload() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", Long.parseLong(groupId));
            Account2 account = VippieApplication.getAccount();
            payload.put("dn", account.getDisplayName());
            // A null message makes JSONObject.put remove the key, so the payload then has no "mb"
            // at all.
            payload.put("mb", message);
            payload.put("mid", true);
            return payload;
        } catch (JSONException e) {
            return null;
        }

    }
}
