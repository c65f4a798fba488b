/*
 * Base for the group chat actions that post to /gch.ashx. A subclass supplies an action name and a
 * JSON payload. getRequestBody sends them as the form fields "gm" and "pm", URL-encoded in UTF-8,
 * and getHeaders adds Basic auth from the current account. By default a reply is read as JSON with
 * a "mid" string, and a reply that is not JSON is taken as an integer error code.
 */
package unique.packagename.messages.groupchat.actions;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public abstract class GroupChatRequest implements IHttpAction {

    /**
     * Shared log tag, so subclasses such as GetGroup log under this class's name rather than their
     * own.
     */
    protected static final String TAG = GroupChatRequest.class.getSimpleName();

    public GroupChatRequest() {
    }

    public abstract String getAction();

    public abstract JSONObject getPayload();

    @Override
    public String getUrl() {
        return VippieApplication.getUrlBuilder().buildUrl("/gch.ashx");
    }

    /**
     * getAction is called before getPayload. For SendMessage the form becomes gm=sendMessage&pm=
     * followed by the URL-encoded payload JSON. An UnsupportedEncodingException leaves the result
     * null.
     */
    @Override
    public HttpEntity getRequestBody() {
        HttpEntity requestBody = null;
        try {
            List<NameValuePair> requestBodyList = new ArrayList<>(2);
            requestBodyList.add(new BasicNameValuePair("gm", getAction()));
            requestBodyList.add(new BasicNameValuePair("pm", getPayload().toString()));
            String message = "request body:" + requestBodyList;
            requestBody = new UrlEncodedFormEntity(requestBodyList, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return requestBody;
    }

    /**
     * Returns a one-element String array holding "mid". A reply "401" gives FAIL with 401, and
     * text that is neither JSON nor an integer gives FAIL with 999.
     */
    @Override
    public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{jsonObject.getString("mid")});
        } catch (JSONException e) {
            try {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, Integer.parseInt(response));
            } catch (NumberFormatException e1) {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
            }
        }

    }


    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    /**
     * Only Authorization is set here, with no User-Agent or groupId header, unlike the conference
     * actions.
     */
    @Override
    public Map<String, String> getHeaders(Context context) {
        Account2 account = VippieApplication.getAccount();
        String auth = String.format("%s:%s", account.getUsername(), account.getPassword());
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
        return headers;
    }

}
