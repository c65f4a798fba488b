/*
 * Runs a batch of IHttpAction requests over one shared client, either as an AsyncTask with an
 * optional progress dialog or directly on the caller's thread. For each action, buildRequest turns
 * its method, URL and body into a request. executeActions then adds headers and account
 * credentials and sends it. handleResponse reads the body and passes it to the action when the
 * status is 200. Per-action results are collected in order in the parent list of one returned
 * HttpActionResponse. Subclasses override handleResponse to change how bodies are read, and
 * onResult to receive the result when an asynchronous run completes.
 */
package unique.packagename.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import betlic.fortis.yungo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import unique.packagename.VippieApplication;
import unique.packagename.registration.DeviceId;
import unique.packagename.util.StringUtils;

public class HttpActionTask extends AsyncTask<IHttpAction, Void, HttpActionResponse> {

	private static final String TAG = HttpActionTask.class.getSimpleName();

	/**
	 * Header names copied from each response into the map given to the action, keyed by these
	 * names whatever case the server writes them in. A header that appears more than once keeps
	 * its last value.
	 */
	private static final List<String> LAST_MODIFIED_HEADERS = new ArrayList<>();

	static {
		LAST_MODIFIED_HEADERS.add("Last-Modified");
		LAST_MODIFIED_HEADERS.add("X-Thread-Last-Modified");
		LAST_MODIFIED_HEADERS.add("X-Threads-Last-Modified");
		LAST_MODIFIED_HEADERS.add("Content-Range");
	}
	private final Context context;
	/**
	 * Read by onPreExecute and onPostExecute; executeSync clears it for the length of a
	 * synchronous run.
	 */
	private boolean showProgress = false;
	private ProgressHolder progressHolder = null;

	public HttpActionTask(Context context) {
		this.context = context;
	}

	// Any task created with this constructor shows a progress dialog while running.
	public HttpActionTask(Context context, byte withProgress) {
		this.showProgress = true;
		this.context = context;
	}

	/**
	 * Hook for subclasses, called from onPostExecute after the dialog is dismissed. It runs only
	 * for asynchronous execution, not for executeSync or HttpActionExecutor.
	 */
	public void onResult(HttpActionResponse result) {

	}

	@Override
	protected void onPreExecute() {
		// The dialog is created and shown only while no holder exists yet, so a later pass through
		// here shows no second dialog.
		if (showProgress) {
			if (progressHolder == null) {
				progressHolder = new ProgressHolder();
				if (progressHolder.dialog == null) {
					progressHolder.dialog = new ProgressDialog(context);
					progressHolder.dialog.setMessage(context.getString(R.string.http_connecting));
					progressHolder.dialog.setCancelable(false);
				}
				progressHolder.dialog.show();
			}

		}
	}

	@Override
	protected HttpActionResponse doInBackground(IHttpAction... actions) {
		return executeActions(actions);
	}

	@Override
	protected void onPostExecute(HttpActionResponse httpActionResponse) {
		if (showProgress) {
			if (progressHolder != null) {
				if (progressHolder.dialog != null) {
					// A failure to dismiss is only logged, so onResult is still reached.
					try {
						progressHolder.dialog.dismiss();
					} catch (Exception e) {
						Log.w(TAG, "Dismissing log progress dialog failed");
					}
				}
			}
		}
		onResult(httpActionResponse);
	}

	/**
	 * With no actions, returns FAIL carrying an IllegalArgumentException. Otherwise returns a
	 * default-constructed response whose parent list holds each action's result in the order
	 * given. A failure of one action is recorded as FAIL and the loop goes on to the next.
	 */
	protected final HttpActionResponse executeActions(IHttpAction... actions) {
		HttpActionResponse ret;
		if (actions.length == 0) {
			ret = new HttpActionResponse(HttpActionResponse.Status.FAIL, "Missing actions to do", new IllegalArgumentException("Missing actions to do"));

		} else {
			try {

				// One client, and so one credentials provider and connection pool, serves every
				// action in the batch.
				DefaultHttpClient httpClient = FastPostHttp.createClient();
				ret = new HttpActionResponse();
				for (IHttpAction action : actions) {
					// buildRequest sits outside the inner try, so its IllegalStateException
					// reaches the outer catch. The whole result then becomes a single FAIL, and
					// results already gathered are dropped.
					HttpRequestBase request = buildRequest(action);
					HttpActionResponse response;

					try {
						// The action's own map is written into. Device and agent entries are put
						// after the action's entries, so they replace same-named keys from the
						// action.
						Map<String, String> headers = action.getHeaders(context);
						if (headers == null) {
							headers = new HashMap<>();
						}
						headers.put("X-VIPPIE-DEVICE-NAME", Build.MODEL);
						headers.put("X-VIPPIE-DEVICE-ID", DeviceId.getUdid());
						headers.put("User-Agent", UserAgent.build());
						for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
							request.addHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
						}
						// Credentials are set again for each action because each request can
						// target a different host.
						CredentialsProvider credProvider = httpClient.getCredentialsProvider();

						// The scope is limited to the request's own host, so the account credentials
						// are offered only to that server.
						AuthScope authScope = new AuthScope(request.getURI().getHost(), AuthScope.ANY_PORT);

						String username = VippieApplication.getSettings().getUsername();
						String password = VippieApplication.getSettings().getPassword();
						UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(username, password);
						credProvider.setCredentials(authScope, usernamePasswordCredentials);

						HttpResponse httpResponse = httpClient.execute(request);
						response = handleResponse(request.getURI().toString(), action, httpResponse);
					} catch (IllegalStateException e) {
						// An IllegalStateException while sending gives code 997; protocol and I/O
						// failures both give 998.
						response = new HttpActionResponse(HttpActionResponse.Status.FAIL, 997);
						Log.w(TAG, "Problem with Http connection:" + request.getURI(), e);
					} catch (ClientProtocolException e) {
						response = new HttpActionResponse(HttpActionResponse.Status.FAIL, 998);
						Log.w(TAG, "Code: 998" + "Problem with Http connection:" + request.getURI(), e);
					} catch (IOException e) {
						response = new HttpActionResponse(HttpActionResponse.Status.FAIL, 998);
						Log.w(TAG, "Code: 998 " + "Problem with parsing IOStreams:" + request.getURI(), e);
					}

					// Each completed iteration adds exactly one entry, keeping parent aligned
					// index by index with actions.
					if (ret.parent == null) {
						ret.parent = new LinkedList<>();
					}
					ret.parent.add(response);

				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				Log.e(TAG, "Http: Unknow error", e);
				ret = new HttpActionResponse(HttpActionResponse.Status.FAIL, "Unknown error", e);

			}

		}
		return ret;
	}

	/**
	 * Reads the body as text. On status 200 only, it hands the body and the selected headers to
	 * the action. Any other status becomes FAIL carrying that status code, without consulting the
	 * action.
	 */
	protected HttpActionResponse handleResponse(final String url, final IHttpAction action, final HttpResponse res) throws IOException {

		int status = res.getStatusLine().getStatusCode();
		HttpEntity resEntity = res.getEntity();
		String response = "";

		if (resEntity != null) {
			InputStream in = resEntity.getContent();
			try {
				StringBuffer stringBuffer = new StringBuffer();
				// InputStreamReader uses the platform default charset, and readLine drops line
				// breaks, so a body of a\nb arrives as ab.
				BufferedReader bfReader = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = bfReader.readLine()) != null) {
					stringBuffer.append(line);
				}
				response = stringBuffer.toString();
			} finally {
				in.close();
			}
		}

		Map<String, String> headers = new HashMap<>();
		for (String header : LAST_MODIFIED_HEADERS) {
			for (Header obj : res.getHeaders(header)) {
				headers.put(header, obj.getValue());
			}
		}
		String debugMsg = String.format("Action Url:%s|Status:%s|Headers:%s|Response:%s",
				url, status, headers, response);

		HttpActionResponse httpResult;
		switch (status) {

			case HttpStatus.SC_OK: {
				httpResult = action.getActionResponse(response, headers);
				break;
			}
			default: {
				httpResult = new HttpActionResponse(HttpActionResponse.Status.FAIL, status);
				break;
			}
		}
		return httpResult;
	}

	/**
	 * Runs the batch on the calling thread. showProgress is turned off meanwhile so onPreExecute
	 * shows no dialog, and the finally block restores it even when executeActions throws.
	 * onPostExecute and onResult are not called.
	 */
	public final HttpActionResponse executeSync(IHttpAction... actions) {
		boolean progress = showProgress;
		showProgress = false;
		try {
			onPreExecute();
			return executeActions(actions);
		} finally {
			showProgress = progress;
		}
	}

	/**
	 * Maps the action's method to a request. POST and PUT get the action's body when it is
	 * non-null, and PUT is sent as a PatchRequest, whose method is PATCH. GET gets no body. URLs
	 * pass through StringUtils.normalizeUrl, and any exception here, including one from the
	 * action, is rethrown as IllegalStateException.
	 */
	public HttpRequestBase buildRequest(IHttpAction action) {
		HttpRequestBase req = null;
		try {
			switch (action.getHttpMethod()) {
				case POST: {
					HttpPost reqPost = new HttpPost(StringUtils.normalizeUrl(action.getUrl()));
					HttpEntity entity = action.getRequestBody();
					if (entity != null) {
						reqPost.setEntity(entity);
					}
					req = reqPost;
					break;
				}
				case PUT: {
					HttpPost reqPut = new PatchRequest(StringUtils.normalizeUrl(action.getUrl()));
					HttpEntity entityPut = action.getRequestBody();
					if (entityPut != null) {
						reqPut.setEntity(entityPut);
					}
					req = reqPut;
					break;
				}
				case GET: {
					req = new HttpGet(StringUtils.normalizeUrl(action.getUrl()));
					break;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "Cannot parse url", e);
			throw new IllegalStateException(e);
		}
		return req;
	}
}
