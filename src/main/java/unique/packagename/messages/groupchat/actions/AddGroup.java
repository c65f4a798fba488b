/*
 * Builds the request that creates a group chat. The payload carries the subject under "gs", the
 * account's display name under "dn" and the members under "gm", and GroupChatRequest posts it as
 * the "addGroup" action. Unlike most group requests, it reads two ids back from the reply.
 */
package unique.packagename.messages.groupchat.actions;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;

public final class AddGroup extends GroupChatRequest {
    private final String subject;
    private final String members;

    /**
     * members must be JSON array text, such as ["a","b"]. It is parsed only when getPayload runs,
     * and text that is not an array makes getPayload return null.
     */
    public AddGroup(String subject, String members) {
        super();
        this.subject = subject;
        this.members = members;
    }

    @Override
    public final String getAction() {
        return "addGroup";
    }

    @Override
    public final JSONObject getPayload() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("gs", subject);
            Account2 account = VippieApplication.getAccount();
            payload.put("dn", account.getDisplayName());
            payload.put("gm", new JSONArray(members));
            return payload;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Success needs both "mid" and "id" in the reply, returned in that order as a two-element
     * array. A reply "403" gives FAIL with 403, and any other text that is neither JSON nor an
     * integer gives FAIL with 999.
     */
    @Override
    public final HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{jsonObject.getString("mid"), jsonObject.getString("id")});
        } catch (JSONException e) {
            try {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, Integer.parseInt(response));
            } catch (NumberFormatException e1) {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
            }
        }
    }
}
