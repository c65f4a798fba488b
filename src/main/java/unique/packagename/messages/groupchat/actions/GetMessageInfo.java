/*
 * Requests details about one message in a group, sending the numeric group id and message id and
 * no display name. Unlike the default reply handling, the whole reply must be a JSON array, which
 * is returned as is in an OK response.
 */
package unique.packagename.messages.groupchat.actions;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.http.HttpActionResponse;

public final class GetMessageInfo extends GroupChatRequest {
    private String groupId;
    private String messageId;

    public GetMessageInfo(String groupId, String messageId) {
        super();
        this.groupId = groupId;
        this.messageId = messageId;
    }

    @Override
    public final String getAction() {
        return "getMessageInfo";
    }

    @Override
    public final JSONObject getPayload() {

        try {
            JSONObject payload = new JSONObject();
            payload.put("id", Long.parseLong(groupId));
            payload.put("mid", Long.parseLong(messageId));
            return payload;
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * A JSON object reply, even a well-formed one, fails to parse as an array and takes the error
     * path. "404" then gives FAIL with 404, and other text gives FAIL with 999.
     */
    @Override
    public final HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        try {
            return new HttpActionResponse(HttpActionResponse.Status.OK, new JSONArray(response));
        } catch (JSONException e) {
            try {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, Integer.parseInt(response));
            } catch (NumberFormatException e1) {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
            }
        }
    }
}
