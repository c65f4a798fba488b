/*
 * Base HTTP action for the sync endpoint. Each request is a POST to /ch.ashx on the storage base
 * URL, uses the account's username and password as HTTP Basic auth, and sends a URL-encoded form
 * body whose cm field names the command. Subclasses such as EventListAction extend the headers and
 * override response parsing. By default the literal "200" or any reply longer than three
 * characters counts as success.
 */
package unique.packagename.events.sync;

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
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class SyncAction implements IHttpAction {

	public static final String TAG = SyncAction.class.getSimpleName();

	private final String command;
	private final JSONObject params;

	public SyncAction(String command) {
		this.command = command;
		this.params = null;
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getStorage().buildUrl("/ch.ashx");
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		Account2 account = VippieApplication.getSettings();

		// For example, username "a" and password "b" give "a:b", which is Base64-encoded as
		// "YTpi". getBytes uses the platform default charset.
		String auth = String.format("%s:%s", new Object[] { account.getUsername(), account.getPassword() });
		headers.put("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
		return headers;
	}

	private StringEntity buildFormBody() {
		// Stays null and is returned as null if UTF-8 encoding throws
		// UnsupportedEncodingException.
		UrlEncodedFormEntity entity = null;
		try {
			List<NameValuePair> form = new ArrayList<NameValuePair>(2);
			form.add(new BasicNameValuePair("cm", this.command));
			if (this.params != null) {
				form.add(new BasicNameValuePair("pm", this.params.toString()));
			}
			entity = new UrlEncodedFormEntity(form, "UTF-8");
		} catch (UnsupportedEncodingException ignored) {

		}
		return entity;
	}

	@Override
	public HttpEntity getRequestBody() {
		StringEntity body = buildFormBody();
		return body;
	}

	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
		if ("200".equals(response)) {
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[0]);
		}
		// Replies of four or more characters succeed with the raw text as the only result. Shorter
		// ones other than "200", such as "500" or "", fail.
		if (response.length() > 3) {
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{response});
		}
		return new HttpActionResponse(HttpActionResponse.Status.FAIL, new String[]{response});
	}
}
