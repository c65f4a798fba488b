/*
 * Contract for one HTTP call: where it goes, how it is sent, what it carries, and how the reply
 * becomes an HttpActionResponse.
 */
package unique.packagename.http;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpEntity;

public interface IHttpAction {
	public String getUrl();

	public HttpActionResponse getActionResponse(String response, Map<String, String> headers);

	public HttpEntity getRequestBody();

	public HttpMethod getHttpMethod();
	
	public Map<String, String> getHeaders(Context context);

	public enum HttpMethod {
		GET, POST, PUT
	}
}
