/*
 * Sends a PUT to the conference invite URL inherited from ConferenceInvite, with the same auth,
 * User-Agent and groupId headers, to cancel one member's join. The body is a one-element array
 * holding that member's label under "pid".
 */
package unique.packagename.messages.groupchat.actions;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.http.HttpActionResponse;

public final class CancelConferenceJoin extends ConferenceInvite {
    private final GroupChatMemberData member;

    public CancelConferenceJoin(GroupChatThreadData thread, GroupChatMemberData member) {
        super(thread);
        this.member = member;
    }

    /**
     * The reply body is not read. Any response the caller passes in yields OK carrying the same
     * thread object, unchanged.
     */
    @Override
    public final HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        return new HttpActionResponse(HttpActionResponse.Status.OK, thread);
    }

    @Override
    public final HttpEntity getRequestBody() {
        // For a member labeled "x" the body is [{"pid":"x"}]. On an encoding or JSON error it logs
        // and returns null.
        try {
            JSONArray result = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", member.label);
            result.put(jsonObject);
            return new StringEntity(result.toString());
        } catch (UnsupportedEncodingException | JSONException e) {
            Log.e("GcJoinConferenceCance", "", e);
            return null;
        }
    }

    @Override
    public final HttpMethod getHttpMethod() {
        return HttpMethod.PUT;
    }
}
