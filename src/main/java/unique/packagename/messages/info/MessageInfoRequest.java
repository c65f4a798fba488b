/*
 * Describes the HTTP POST that asks the history endpoint about one message's delivery state, for
 * HttpActionTask to run. getRequestBody sends a form with the command name and a JSON payload
 * holding the message id and request state, getHeaders adds Basic authorization from the stored
 * account login and password, and getActionResponse turns the reply into a MessageInfoResponse or
 * a failure code. The fragment is only passed on to the response object.
 */
package unique.packagename.messages.info;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

final class MessageInfoRequest implements IHttpAction {
	@Override
	public final String getUrl() {
		return VippieApplication.getStorage().buildUrl("/history");
	}

	@Override
	public final HttpActionResponse getActionResponse(String content, Map<String, String> headers) {
		// A JSON body yields OK with a MessageInfoResponse; otherwise a body that is a plain
		// integer becomes that FAIL code, and anything else becomes FAIL with 999.
		try {
			JSONObject jsonObject = new JSONObject(content);
			return new HttpActionResponse(HttpActionResponse.Status.OK, new MessageInfoResponse(fragment, jsonObject));
		} catch (ParseException | JSONException e) {
			try {
				int errorCode = Integer.parseInt(content);
				return new HttpActionResponse(HttpActionResponse.Status.FAIL, errorCode);
			} catch (NumberFormatException nfe) {
				return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
			}
		}
	}

	final MessageInfoDataFragment fragment;
	private final String messageId;
	private final String requestState;

	MessageInfoRequest(MessageInfoDataFragment fragment, String messageId, String requestState) {
		this.fragment = fragment;
		this.messageId = messageId;
		this.requestState = requestState;
	}

	@Override
	public final HttpEntity getRequestBody() {
		// Form fields: cm names the server command and pm carries the JSON text with mid and rs;
		// if encoding or JSON building fails the body is null.
		try {
			List<NameValuePair> params = new ArrayList<>(2);
			params.add(new BasicNameValuePair("cm", "getMessageInfo"));

			JSONObject content = new JSONObject();
			content.put("mid", messageId);
			content.put("rs", requestState);

			String securePayload = content.toString();
			params.add(new BasicNameValuePair("pm", securePayload));

			StringBuilder log = new StringBuilder();
			log.append("request body:").append(params);

			return new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException | JSONException ignore) {
			return null;
		}
	}

	@Override
	public final HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public final Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<>();

		Account2 account = VippieApplication.getSettings();

		// HTTP Basic credentials: login and password joined by a colon, Base64-encoded without
		// line breaks.
		headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", account.getLogin(), account.getPassword()).getBytes(),
				Base64.NO_WRAP));
		return headers;
	}

}
