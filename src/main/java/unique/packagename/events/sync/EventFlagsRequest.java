package unique.packagename.events.sync;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.settings.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.UserAgent;

/**
 * POST body: "d", "s" and "us" carry inbox, sent and deleted event ids. "a" and "ua" carry thread
 * numbers and group ids by revision. Each key is present only when its list is non-empty.
 */
public class EventFlagsRequest implements IHttpAction {
    private static final String TAG = EventFlagsRequest.class.getSimpleName();

    private JSONObject payload;

    @Override
    public HttpEntity getRequestBody() {
        return createBodyEntity();
    }

    public EventFlagsRequest(final SyncChanges changes){
        JSONObject object = new JSONObject();
        try {
            if (!changes.inboxIds.isEmpty()) {
                object.put("d", new JSONObject().put("ids", new JSONArray(changes.inboxIds)));
            }
            if (!changes.sentIds.isEmpty()) {
                object.put("s", new JSONObject().put("ids", new JSONArray(changes.sentIds)));
            }
            if (!changes.deletedIds.isEmpty()) {
                object.put("us", new JSONObject().put("ids", new JSONArray(changes.deletedIds)));
            }

            addThreadIds(changes, object);

            payload = object;
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    private static void addThreadIds(final SyncChanges changes, final JSONObject object) throws JSONException {
        if (!changes.items.isEmpty()) {
            List<String> threadIds = new ArrayList<>();
            List<String> threadIdsUnarchive = new ArrayList<>();
            List<Long> groupIds = new ArrayList<>();
            List<Long> groupIdsToUnarchive = new ArrayList<>();

            // Revision 1 goes under "a" and anything else under "ua". Each holds "thl" for thread
            // numbers and "thg" for group ids parsed as longs. Item id 4, revision 1, name "42"
            // gives "a":{"thg":[42]}.
            for (SyncItem item : changes.items) {
                // type 4 marks a group thread whose name is a numeric id
                if (item.id == 4) {
                    if (item.revision == 1) {
                        groupIds.add(Long.parseLong(item.name));
                    } else {
                        groupIdsToUnarchive.add(Long.parseLong(item.name));
                    }
                } else {
                    if (item.revision == 1) {
                        threadIds.add(item.name);
                    } else {
                        threadIdsUnarchive.add(item.name);
                    }
                }
            }

            if (!(threadIds.isEmpty() && groupIds.isEmpty())) {
                JSONObject threadRemovalObject = new JSONObject();
                if (!threadIds.isEmpty()) {
                    threadRemovalObject.put("thl", new JSONArray(threadIds));
                }
                if (!groupIds.isEmpty()) {
                    threadRemovalObject.put("thg", new JSONArray(groupIds));
                }
                object.put("a", threadRemovalObject);
            }

            if (!(threadIdsUnarchive.isEmpty() && groupIdsToUnarchive.isEmpty())) {
                JSONObject unarchiveObject = new JSONObject();
                if (!threadIdsUnarchive.isEmpty()) {
                    unarchiveObject.put("thl", new JSONArray(threadIdsUnarchive));
                }
                if (!groupIdsToUnarchive.isEmpty()) {
                    unarchiveObject.put("thg", new JSONArray(groupIdsToUnarchive));
                }
                object.put("ua", unarchiveObject);
            }
        }
    }

    @Override
    public String getUrl() {
        return VippieApplication.getStorage().buildUrl("v2/history/events/flags");
    }

    private StringEntity createBodyEntity() {

        StringEntity entity = null;
        try {
            entity = new StringEntity(payload.toString());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "", e);
        }
        return entity;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public HttpActionResponse getActionResponse(final String result, final Map<String, String> headers) {
        // Any response reaching this method is reported as OK; the body and headers are ignored.
        return new HttpActionResponse(HttpActionResponse.Status.OK, null);
    }

    @Override
    public Map<String, String> getHeaders(final Context context) {
        Map<String, String> headers = new HashMap<>();
        Account2 account = VippieApplication.getSettings();
        String authStr = String.format("%s:%s", account.getUsername(), account.getPassword());
        // NO_WRAP keeps the Base64 credentials on one line, as a header value requires.
        headers.put("Authorization", "Basic " + Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP));
        headers.put("User-Agent", UserAgent.build());
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
