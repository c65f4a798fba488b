/*
 * HttpActionTask variant that returns each response body as raw bytes instead of passing text to
 * the action. handleResponse maps status 200 to OK with the body bytes, 404 to OK with null data,
 * and any other status to FAIL with null data. The action's getActionResponse is not called.
 */
package unique.packagename.http;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class StreamHttpActionTask extends HttpActionTask {

	public StreamHttpActionTask(Context context) {
		super(context);
	}

	public static final String TAG3 = StreamHttpActionTask.class.getSimpleName();

	@Override
	protected final HttpActionResponse handleResponse(String url, IHttpAction action, HttpResponse res) throws IOException {
		HttpActionResponse httpResult;
		int status = res.getStatusLine().getStatusCode();

		HttpEntity responseEntity = res.getEntity();
		String debugMsg = String.format("Action Url:%s|Status:%s|ResponseStreamLength:%s",
				url, status, responseEntity.getContentLength());

		switch (status) {
			case HttpStatus.SC_OK: {
				HttpEntity entity = res.getEntity();
				byte[] content = readAll(entity.getContent());
				httpResult = new HttpActionResponse(HttpActionResponse.Status.OK, content);
				break;
			}
			case HttpStatus.SC_NOT_FOUND: {
				// A missing resource counts as success with no content, so callers must check for
				// null data rather than relying on the status.
				HttpActionResponse actionResponse = new HttpActionResponse(HttpActionResponse.Status.OK, null);
				httpResult = actionResponse;
				break;
			}
			default: {
				HttpActionResponse actionResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL, null);
				httpResult = actionResponse;
				break;
			}
		}
		return httpResult;
	}

	/**
	 * Copies the stream in 1024-byte chunks until end of stream and closes it even on failure; an
	 * empty body gives an empty array.
	 */
	private static byte[] readAll(final InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} finally {
			bis.close();
		}
		baos.flush();
		baos.close();
		return baos.toByteArray();
	}

}
