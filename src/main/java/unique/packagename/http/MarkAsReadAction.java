/*
 * HTTP action that marks messages as read. It posts a form to the storage URL for /ch.ashx, with
 * cm set to setRead and pm set to a JSON object whose id array lists the message ids. The request
 * carries a Basic Authorization header built from the account's username and password.
 */
package unique.packagename.http;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;
import unique.packagename.VippieApplication;

public class MarkAsReadAction implements IHttpAction {

	private static final String TAG = MarkAsReadAction.class.getSimpleName();
	private List<String> messageIds;

	@Override
	public HttpEntity getRequestBody() {
		return buildEntity();
	}

	public MarkAsReadAction(final List<String> messageIds) {
		this.messageIds = messageIds;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getStorage().buildUrl("/ch.ashx");
	}

	/**
	 * The reply body is a code in text. "200" gives OK with no data. Any other three-character
	 * body gives FAIL with that body parsed as a number, so "403" gives code 403 and a non-numeric
	 * body such as "abc" throws. Longer or shorter bodies give FAIL carrying the text itself.
	 */
	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
		return "200".equals(response) ? new HttpActionResponse(HttpActionResponse.Status.OK, null) :
				(response.length() == 3) ?
						new HttpActionResponse(HttpActionResponse.Status.FAIL, Integer.parseInt(response)) :new HttpActionResponse(HttpActionResponse.Status.FAIL, response);
	}

	/**
	 * messageIds must not be null; an empty list sends {"id":[]} and the order of ids is kept. On
	 * a JSON or encoding error the failure is logged and null is returned, so no body is sent.
	 */
	private StringEntity buildEntity() {
		JSONObject jParams = new JSONObject();
		UrlEncodedFormEntity entity = null;
		try {
			JSONArray jsonArray = new JSONArray();

			for (String messageId : messageIds) {
				jsonArray.put(messageId);
			}
			jParams.put("id", jsonArray);

			ArrayList<NameValuePair> data = new ArrayList<>(2);
			data.add(new BasicNameValuePair("cm", "setRead"));
			data.add(new BasicNameValuePair("pm", jParams.toString()));
			entity = new UrlEncodedFormEntity(data);

		} catch (JSONException | UnsupportedEncodingException e) {
			Log.e(TAG, "", e);
		}
		return entity;
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public Map<String, String> getHeaders(Context ctx) {
		Map<String, String> headers = new HashMap<>();
		Account2 settings = VippieApplication.getSettings();
		String pass = String.format("%s:%s", settings.getUsername(), settings.getPassword());
		headers.put("Authorization", "Basic " +
				Base64.encodeToString(pass.getBytes(), Base64.NO_WRAP));

		return headers;
	}
}
