/*
 * Fetches a group's conference state with a GET to /groupchat/<number>/conference/status. It sends
 * no body and the same Basic auth, User-Agent and "groupId" headers as ConferenceInvite. The
 * reply's "gm" entries are applied to the thread as MEMBER statuses and its "gg" entries as GUEST
 * statuses, and the same thread object is returned in the OK response.
 */
package unique.packagename.messages.groupchat.actions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.UserAgent;

public final class ConferenceStatus implements IHttpAction {
    private GroupChatThreadData thread;

    public ConferenceStatus(@NonNull GroupChatThreadData thread) {
        super();
        this.thread = thread;
    }

    @Override
    public final String getUrl() {
       return VippieApplication.getUrlBuilder().buildUrl("/groupchat/" + thread.number + "/conference/status");
    }

    /**
     * Entries are applied in reply order, "gm" first. A missing "gg" array throws after the "gm"
     * updates, leaving the thread partly updated under a FAIL result. Replies that are not JSON
     * become FAIL with the parsed integer, or with 999 when the text is not an integer.
     */
    @Override
    public final HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        try {
            JSONObject result = new JSONObject(response);
            JSONArray gm = result.getJSONArray("gm");
            for (int i = 0; i < gm.length(); i++) {
                thread.updateMemberStatus(gm.getJSONObject(i), GroupChatMemberData.Type.MEMBER);
            }

            JSONArray gg = result.getJSONArray("gg");
            for (int i = 0; i < gg.length(); i++) {
                thread.updateMemberStatus(gg.getJSONObject(i), GroupChatMemberData.Type.GUEST);
            }
            return new HttpActionResponse(HttpActionResponse.Status.OK, thread);
        } catch (JSONException e) {
            try {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, Integer.parseInt(response));
            } catch (NumberFormatException e1) {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
            }
        }
    }

    @Override
    public final HttpEntity getRequestBody() {
        // A GET carries no entity, so null here means no body is sent.
        return null;
    }

    @Override
    public final HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public final Map<String, String> getHeaders(Context context) {
        Account2 account = VippieApplication.getAccount();
        String auth = String.format("%s:%s", account.getUsername(), account.getPassword());
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
        headers.put("User-Agent", UserAgent.build());
        // The header repeats the same thread number that getUrl puts in the path.
        headers.put("groupId", thread.number);
        return headers;
    }


}
