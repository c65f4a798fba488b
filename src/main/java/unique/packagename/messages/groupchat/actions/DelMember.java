/*
 * Removes members from a group. The payload holds the numeric group id, the display name, the
 * member list as a JSON array under "gm" and "mid" set to true. Because getPayload is final,
 * AddAdmin and DelAdmin reuse it unchanged and differ only in the action name.
 */
package unique.packagename.messages.groupchat.actions;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;

public class DelMember extends GroupChatRequest {
    private final String groupId;
    private final List<String> members;
    public DelMember(String groupId, List<String> members) {
        super();
        this.groupId = groupId;
        this.members = members;
    }

    @Override
    public String getAction() {
        return "delMember";
    }

    @Override
    public final JSONObject getPayload() {

        try {
            JSONObject payload = new JSONObject();
            Account2 account = VippieApplication.getAccount();

            payload.put("id", Long.parseLong(groupId));
            payload.put("dn", account.getDisplayName());
            // Each list element becomes one array entry, so the list a, b gives "gm":["a","b"],
            // and an empty list sends an empty array.
            payload.put("gm", new JSONArray(members));
            payload.put("mid", true);
            return payload;
        } catch (JSONException e) {
            return null;
        }

    }
}
