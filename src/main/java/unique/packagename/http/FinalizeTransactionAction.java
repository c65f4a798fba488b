/*
 * HTTP action that posts a plain and an encrypted data string as one JSON object to the shop's
 * finalize URL, and reads the reply as a JSON array of strings. HttpActionTask builds a POST from
 * getUrl and getRequestBody and adds its own headers, because getHeaders returns none. It calls
 * getActionResponse only for status 200.
 */
package unique.packagename.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieApplication;

public final class FinalizeTransactionAction implements IHttpAction {

	String plainData;
	String encryptedData;

	@Override
	public final HttpEntity getRequestBody() {
		return buildEntity();
	}

	public FinalizeTransactionAction(String plainData, String encryptedData) {
		this.plainData = plainData;
		this.encryptedData = encryptedData;
	}

	@Override
	public final String getUrl() {
		// shop_url must end with a slash; the result is shop_url followed by
		// osand/android.finalize.
		return String.format("%s%s", VippieApplication.getSettings().getPreferenceStore().getSetting("shop_url").value + "osand/", "android.finalize");
	}

	@Override
	public final HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
		HttpActionResponse result;

		try {
			// A reply that is not a JSON array gives FAIL carrying the error text and the
			// exception, instead of throwing.
			JSONArray jArray = new JSONArray(response);
			String data[] = new String[jArray.length()];
			for (int i = 0; i < jArray.length(); i++) {
				data[i] = jArray.getString(i);
			}
			result = new HttpActionResponse(HttpActionResponse.Status.OK, data);

		} catch (JSONException e) {
			String error = "HTTP: Problem with parsing json reqest";
			Logger.logException(error, e);
			result = new HttpActionResponse(HttpActionResponse.Status.FAIL, error, e);
		}

		return result;
	}


	/**
	 * Returns null if building fails; the POST is then sent without a body.
	 */
	private StringEntity buildEntity() {
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("plainData", plainData);
			jParams.put("encryptedData", encryptedData);
			return new StringEntity(jParams.toString());
		} catch (JSONException e) {
			String error = "HttpAction.FinalizeTranaction: Problems with creating JSON object";
			Logger.logException(error, e);
		} catch (UnsupportedEncodingException e) {
			Logger.logException(e);
		}
		return null;
	}

	@Override
	public final Map<String, String> getHeaders(Context ctx){
		return null;
	}

	@Override
	public final HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}
}
