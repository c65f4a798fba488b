/*
 * Invites the group's other members to a conference call by POSTing to
 * /groupchat/<number>/conference/invite with Basic auth, a User-Agent and the group number as the
 * "groupId" header. The body lists the label of each member except the user's own. The reply's
 * "gm" and "gg" arrays are fed one entry at a time into the shared thread object, so the caller
 * gets the updated call state in the returned response. CancelConferenceJoin extends this class to
 * reuse the URL and headers.
 */
package unique.packagename.messages.groupchat.actions;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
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

public class ConferenceInvite implements IHttpAction {
    /**
     * Package-private so CancelConferenceJoin can return it. getActionResponse mutates it in
     * place.
     */
    GroupChatThreadData thread;

    public ConferenceInvite(GroupChatThreadData thread) {
        super();
        this.thread = thread;
    }

    @Override
    public String getUrl() {
        return VippieApplication.getUrlBuilder().buildUrl("/groupchat/" + thread.number + "/conference/invite");
    }

    /**
     * Both "gm" and "gg" must be present. If "gg" is missing, the "gm" entries have already been
     * applied when the JSONException is thrown, so the thread can be partly updated even though
     * the result is FAIL. A bare integer reply such as "500" becomes FAIL with 500, and other text
     * becomes FAIL with 999.
     */
    @Override
    public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        try {
            JSONObject result = new JSONObject(response);
            JSONArray gm = result.getJSONArray("gm");
            for (int i = 0; i < gm.length(); i++) {
                thread.updateCallMember(gm.getJSONObject(i));
            }

            JSONArray gg = result.getJSONArray("gg");
            for (int i = 0; i < gg.length(); i++) {
                thread.updateCallMember(gg.getJSONObject(i));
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
    public HttpEntity getRequestBody() {
        try {
            JSONArray gm = new JSONArray();
            String username = VippieApplication.getAccount().getUsername();
            // invite every member except the current user
            for (GroupChatMemberData member : thread.membersMap.values()) {
                // Members are matched on their "th_pa_data1" value against the account username.
                // With members "a", "me" and "b" and username "me", the body becomes
                // {"gm":[{"l":"a"},{"l":"b"}]}.
                if (!member.getData("th_pa_data1").equals(username)) {
                    gm.put(new JSONObject().put("l", member.getData("th_pa_data1")));
                }
            }
            JSONObject result = new JSONObject();
            result.put("gm", gm);
            return new StringEntity(result.toString());
        } catch (UnsupportedEncodingException | JSONException e) {
            Log.e("GcJoinToConferenceR", "", e);
            return null;
        }
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    /**
     * Credentials are re-read from the account on each call. Username "u" and password "p" become
     * "u:p", which is Base64-encoded with NO_WRAP so no newline ends up inside the header value.
     */
    @Override
    public Map<String, String> getHeaders(Context context) {
        Account2 account = VippieApplication.getAccount();
        String auth = String.format("%s:%s", account.getUsername(), account.getPassword());
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
        headers.put("User-Agent", UserAgent.build());
        headers.put("groupId", thread.number);
        return headers;
    }


}
