/*
 * Renames a group by posting the "setGroupSubject" action with the numeric group id, the display
 * name, the new subject and "mid" set to true. GroupChatRequest reads the reply, returning its
 * "mid" string or an integer error code.
 */
package unique.packagename.messages.groupchat.actions;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;

public final class SetGroupSubject extends GroupChatRequest {
    private final String groupId;
    private final String subject;

    public SetGroupSubject(String groupId, String subject) {
        super();
        this.groupId = groupId;
        this.subject = subject;
    }

    @Override
    public final String getAction() {
        return "setGroupSubject";
    }

    @Override
    public final JSONObject getPayload() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", Long.parseLong(groupId));
            Account2 account = VippieApplication.getAccount();
            payload.put("dn", account.getDisplayName());
            // Uses the same "gs" key that AddGroup uses for the subject when a group is created.
            payload.put("gs", subject);
            payload.put("mid", true);
            return payload;
        } catch (JSONException e) {
            return null;
        }

    }
}
