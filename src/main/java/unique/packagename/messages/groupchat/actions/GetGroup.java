/*
 * Fetches a group's details with the "getGroup" action, sending only the numeric id. Built from a
 * bare id, it turns the reply into a new GroupChatThreadData. Built from an existing thread, it
 * takes the thread's number as the id and applies the reply to that thread instead.
 */
package unique.packagename.messages.groupchat.actions;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.http.HttpActionResponse;

public final class GetGroup extends GroupChatRequest {
    private String groupId;
    /**
     * Null when the id-only constructor was used. getActionResponse branches on this.
     */
    private GroupChatThreadData thread;

    public GetGroup(@NonNull String groupId) {
        super();
        this.groupId = groupId;
    }

    public GetGroup(@NonNull GroupChatThreadData thread) {
        super();
        this.groupId = thread.number;
        this.thread = thread;
    }

    @Override
    public final String getAction() {
        return "getGroup";
    }

    @Override
    public final JSONObject getPayload() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", Long.parseLong(groupId));
            return payload;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Either branch returns OK with whatever the update or create call yields. A JSON error is
     * logged under GroupChatRequest's TAG, and the reply is then read as an integer code, falling
     * back to 999.
     */
    @Override
    public final HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        try {
            return thread != null
                    ? new HttpActionResponse(HttpActionResponse.Status.OK, thread.updateFromJson(new JSONObject(response)))
                    : new HttpActionResponse(HttpActionResponse.Status.OK, GroupChatThreadData.createFromJson(groupId, new JSONObject(response)));
        } catch (JSONException e) {
            Log.e(TAG, "", e);
            try {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, Integer.parseInt(response));
            } catch (NumberFormatException e1) {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
            }
        }
    }
}
