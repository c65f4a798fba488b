package unique.packagename.events.sync;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

import com.jalvatra.settings.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.UserAgent;

/**
 * GET for threads changed since the given date; the body is parsed into a map keyed by thread
 * number.
 */
class ThreadsSyncRequest implements IHttpAction {
    private static final String TAG = ThreadsSyncRequest.class.getSimpleName();

    private String lastModifiedDate;

    public ThreadsSyncRequest(final String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    @Override
    public String getUrl() {
        return VippieApplication.getStorage().buildUrl("v2/history/events/flags/threads");
    }

    @Override
    public HttpActionResponse getActionResponse(final String result, final Map<String, String> headers) {
        try{

            // Bodies of two characters or fewer, such as "[]", and unparseable JSON are reported
            // as FAIL, so the caller keeps its old thread date.
            if (result.length() > 2) {
                JSONArray array = new JSONArray(result);
                int count = array.length();
                Map<String, ThreadData> map = new HashMap<>();
                for (int i=0; i < count; i++) {
                    ThreadData threadData = new ThreadData(array.getJSONObject(i));
                    // A later entry with the same number replaces an earlier one, whatever its
                    // type.
                    map.put(threadData.number, threadData);
                }
                return new HttpActionResponse(HttpActionResponse.Status.OK, headers, null, map);
            }
        } catch (JSONException e) {
        }
        return new HttpActionResponse(HttpActionResponse.Status.FAIL, "Failed to fetch data", new IllegalArgumentException());
    }

    @Override
    public HttpEntity getRequestBody() {
        return null;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Map<String, String> getHeaders(final Context context) {
        Map<String, String> headers = new HashMap<>();
        Account2 account = VippieApplication.getSettings();
        String authStr = String.format("%s:%s", account.getUsername(), account.getPassword());
        headers.put("Authorization", "Basic " + Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP));
        headers.put("User-Agent", UserAgent.build());
        // This is the previously stored date, so everything changed since the last successful
        // thread sync is returned.
        headers.put("If-Modified-Since", lastModifiedDate);
        return headers;
    }
}
