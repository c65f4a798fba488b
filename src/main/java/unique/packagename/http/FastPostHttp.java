/*
 * Sends one HTTP request per call with Apache HttpClient and folds the outcome into a
 * FullResponse. execute asks the overridable createRequest for the request and stores it in the
 * request field. It then adds client and device headers and lets the overridable setAuthHeader
 * write Authorization onto that field. Last, it attaches form parameters or a prepared entity.
 * Each call builds a new client through createClient and shuts down its connection manager
 * afterwards. Subclasses choose the HTTP method and the credentials; post and postFull are
 * shortcuts that send only form parameters.
 */
package unique.packagename.http;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.jalvatra.logging.Logger;
import unique.packagename.registration.DeviceId;

public class FastPostHttp {

	public static final String TAG = FastPostHttp.class.getSimpleName();
	/**
	 * Shared between execute and setAuthHeader: execute assigns it first, and setAuthHeader writes
	 * its header onto it. It is null after a failed createRequest.
	 */
	protected HttpRequestBase request = null;

	/**
	 * Returns only the body, which is empty after a failure or a non-200 status, so callers cannot
	 * tell an empty 200 reply from an error.
	 */
	public final String post(final List<NameValuePair> params, final String url) {
		return postFull(params, url, null).body;
	}

	public final FullResponse postFull(final List<NameValuePair> params, final String url, List<HeaderPair> headers) {
		return execute(params, null, url, headers);
	}

	/**
	 * Transport and protocol failures are logged rather than thrown. Each value that was not
	 * received stays at its default: an empty string, or status 0.
	 */
	public final FullResponse execute(final List<NameValuePair> params, StringEntity entity, final String url, List<HeaderPair> headers) {

		String response = "";
		String httpDate = "";
		String expires = "";
		int httpResponse = 0;
		//we return response also in case of exception to avoid NPE
		try {
			// A failing createRequest leaves request null, which skips the whole send, so the
			// caller gets the same values as FullResponse.empty().
			request = createRequest(url);
		} catch (Exception e) {
			request = null;
			Logger.logException(e);
		}

		// Created before the null check and shut down after it, on both paths.
		DefaultHttpClient httpClient = FastPostHttp.createClient();
		if (request != null) {
			// setHeader replaces any existing User-Agent, while the device headers are appended.
			// Caller headers are added later, so they appear alongside these rather than replacing
			// them.
			request.setHeader("User-Agent", UserAgent.build());
			request.addHeader("X-VIPPIE-DEVICE-NAME", android.os.Build.MODEL);
			request.addHeader("X-VIPPIE-DEVICE-ID", DeviceId.getUdid());

			// Runs after the fixed headers and before the caller headers, so a caller-supplied
			// Authorization is added next to this one, not instead of it.
			setAuthHeader();

			if (headers != null) {
				for (HeaderPair header : headers) {
					if (header != null) {
						request.addHeader(header.name, header.value);
					}
				}
			}

			// Form parameters take precedence: when params is non-null, entity is ignored.
			// Requests that cannot carry a body, such as HttpDelete, get neither.
			if (params != null) {
				if (request instanceof HttpEntityEnclosingRequestBase) {
					try {
						((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else if (entity != null && request instanceof HttpEntityEnclosingRequestBase) {
				((HttpEntityEnclosingRequestBase) request).setEntity(entity);
			}

			try {
				HttpResponse httpResp = httpClient.execute(request);
				StringBuilder s = new StringBuilder();
				// Date and Expires are read whatever the status; a missing header gives an empty
				// string.
				httpDate = readHeader("Date", s, httpResp);
				expires = readHeader("Expires", s, httpResp);
				// Recorded before the body is read, so an IOException while reading the body still
				// reports the real status code.
				httpResponse = httpResp.getStatusLine().getStatusCode();
				if (
						(httpResponse == HttpStatus.SC_OK)
								) {
					HttpEntity entityResp = httpResp.getEntity();
					// The charset comes from a response header literally named charset, not from
					// Content-Type; without that header the body is decoded as UTF-8.
					Header charsetHeader = httpResp.getFirstHeader("charset");
					String charset = charsetHeader != null ? charsetHeader.getValue() : HTTP.UTF_8;
					response = entityResp != null ? EntityUtils.toString(entityResp, charset) : "";
				} else {
					// A non-200 reply keeps an empty body but still reports its status code.
					Logger.logUnexpectedStatus();
				}
			} catch (HttpResponseException he) {
				Logger.logException("FastPostHttp HttpResponseException ", he);
				response = "";
			} catch (ClientProtocolException cpe) {
				Logger.logException("FastPostHttp ClientProtocolException ", cpe);
				response = "";
			} catch (IOException ioe) {
				Logger.logException("FastPostHttp IOException ", ioe);
				response = "";
			}
		}
		httpClient.getConnectionManager().shutdown();
		return new FullResponse(response, httpDate, expires, httpResponse);
	}

	@NonNull
	protected HttpRequestBase createRequest(final String url) {
		return new HttpPost(url);
	}

	/**
	 * Returns the first matching header's value, or an empty string, and appends the whole header
	 * line to s.
	 */
	private static String readHeader(final String name, final StringBuilder s, final HttpResponse httpResp) {
		String resp = "";
		final Header lastModifiedHdr = httpResp.getFirstHeader(name);
		if (lastModifiedHdr != null) {
			s.append(lastModifiedHdr.toString()).append("\n");
			resp = lastModifiedHdr.getValue();
		}
		return resp;
	}

	/**
	 * Default used by FastPostHttp itself: a Basic header built from fixed literal credentials.
	 * BasicAuthHttp overrides it with the account's username and password.
	 */
	protected void setAuthHeader() {
		request.setHeader("Authorization", "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP));
	}

	/**
	 * Builds an HTTP/1.1 client with UTF-8 content charset and 30-second connect and socket
	 * timeouts. It serves http on port 80 and https on 443 through a thread-safe connection
	 * manager. If any step throws, it returns a plain DefaultHttpClient with library defaults
	 * instead.
	 */
	public static DefaultHttpClient createClient() {
		DefaultHttpClient ret;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			ret = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			ret = new DefaultHttpClient();
		}

		return ret;
	}
}
