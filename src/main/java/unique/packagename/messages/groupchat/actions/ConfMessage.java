/*
 * Acknowledges one message in a group. The payload holds the numeric group id, the display name
 * and the numeric message id under "mid", and the action is "confMessage". ReadMessage subclasses
 * it and changes only the action name.
 */
package unique.packagename.messages.groupchat.actions;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;

public class ConfMessage extends GroupChatRequest {
    private final String groupId;
    private String messageId;

    public ConfMessage(String groupId, String messageId) {
        super();
        this.groupId = groupId;
        this.messageId = messageId;
    }

    @Override
    public String getAction() {
        return "confMessage";
    }

    @Override
    public final JSONObject getPayload() {
        try {
            JSONObject payload = new JSONObject();
            Account2 account = VippieApplication.getAccount();
            payload.put("id", Long.parseLong(groupId));
            payload.put("dn", account.getDisplayName());
            payload.put("mid", Long.parseLong(messageId));
            return payload;
        } catch (JSONException e) {
            return null;
        }

    }


    /**
     * Success is decided by exact text. Only the response "200" gives OK, with a null value.
     * Anything else, even a JSON body, gives FAIL carrying the raw response string rather than a
     * parsed code.
     */
    @Override
    public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        if (!"200".equals(response)) {
            return new HttpActionResponse(HttpActionResponse.Status.FAIL, response);
        } else {
            return new HttpActionResponse(HttpActionResponse.Status.OK, null);
        }
    }
}
