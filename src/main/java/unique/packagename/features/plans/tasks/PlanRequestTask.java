/*
 * Base for plan requests: in the background it builds form parameters, starting with "m" set to
 * the subclass's method name, and posts them to the storage's "/pl.ashx" URL. The reply string
 * then returns on the UI thread to handleResult, which calls the listener.
 */
package unique.packagename.features.plans.tasks;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.http.BasicAuthHttp;
import unique.packagename.http.FastPostHttp;

public abstract class PlanRequestTask extends AsyncTask {
	protected PlanCallback listener;
	public PlanRequestTask(PlanCallback callback) {
		this.listener = callback;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		Logger.start();
		FastPostHttp fastpost = new BasicAuthHttp();
		List<NameValuePair> nvps = buildParams();
		// A subclass whose buildParams returns null skips the request and gets the code "001"
		// instead.
		if (nvps == null ) return "001";
		return fastpost.post(nvps, VippieApplication.getStorage().getUrl("/pl.ashx"));
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	protected List<NameValuePair> buildParams() {
		List<NameValuePair> nvps = new LinkedList<NameValuePair>();
		nvps.add(new BasicNameValuePair("m", getMethodName()));
		return nvps;
	}

	protected void handleResult(String result) {
		if (listener != null) {
			// Any non-empty reply counts as success here; only an empty one goes to onError.
			if (!result.equals("")) {
				listener.onResult(result);
			} else {
				listener.onError(result);
			}
		}
	}
	protected abstract String getMethodName();
}
