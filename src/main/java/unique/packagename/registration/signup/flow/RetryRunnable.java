/*
 * One status poll: it posts the owning SignUpByNumberHandler's udid to /ds.ashx and passes the
 * outcome to the holder's callback. A reply over three characters is read as JSON, with "s"
 * becoming the message and "c" parsed into the state. A failed request reports state -1 with
 * message "error". The callback runs on this background thread.
 */
package unique.packagename.registration.signup.flow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;

final class RetryRunnable implements Runnable {
	final CallbackHolder holder;
	final RetryHandler retryHandler;

	RetryRunnable(RetryHandler retryHandler, CallbackHolder holder) {
		this.retryHandler = retryHandler;
		this.holder = holder;
	}

	@Override
	public final void run() {
		CallbackHolder callbackHolder = holder;
		String udid = retryHandler.handler.udid;
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("udid", udid));
		// Starts empty so that, after an exception, the length check below fails and the callback
		// is not called a second time.
		String result = "";
		FastPostHttp httpc = new FastPostHttp();
		try {
			result = httpc.post(params, VippieApplication.getStorage().getServerUrl("/ds.ashx"));
		} catch (Exception e) {
			Logger.error("Error sending registration set one request ", e);
			RegistrationResult regResult = new RegistrationResult(callbackHolder, "error", -1);
			callbackHolder.callback.onResult(udid, regResult);
		}
		// A reply of three characters or fewer produces no callback, so polling ends there; a JSON
		// error is only logged and also ends it.
		if (result.length() > 3) {
			try {
				JSONObject json = new JSONObject(result);
				String message = json.getString("s");
				int code = Integer.parseInt(json.getString("c"));
				RegistrationResult regResult = new RegistrationResult(callbackHolder, message, code);
				callbackHolder.callback.onResult(udid, regResult);
			} catch (JSONException e) {
				Logger.debug();
				e.printStackTrace();
			}
		}
	}
}
