/*
 * Background request that posts the prepared number, udid and email, together with "os", "osvn",
 * "d" and "vvn" device details, to /nc.ashx. It reports onEmailSent(true) only when the reply is
 * exactly "200"; any other reply, including null, reports false. The view callback runs on this
 * thread, not the UI thread.
 */
package unique.packagename.registration.signup.flow;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;

public final class EmailThread extends Thread {
	final String preparedNumber;
	final String udid;
	final String email;
	final SignUpByNumberHandler handler;

	public EmailThread(SignUpByNumberHandler handler , String preparedNumber, String udid, String email) {
		this.handler = handler;
		this.preparedNumber = preparedNumber;
		this.udid = udid;
		this.email = email;
	}

	@Override
	public final void run() {
		// Six is only the initial capacity; the list grows to hold all seven pairs.
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		params.add(new BasicNameValuePair("pn", preparedNumber));
		params.add(new BasicNameValuePair("os", "and"));
		params.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("d", Build.DEVICE));
		params.add(new BasicNameValuePair("vvn", VippieApplication.getAppVersionName()));
		params.add(new BasicNameValuePair("udid", udid));
		params.add(new BasicNameValuePair("em", email));

		FastPostHttp httpc = new FastPostHttp();
		try {
			String result = httpc.post(params, VippieApplication.getStorage().getServerUrl("/nc.ashx"));
			Logger.debug();
			// Calling equals on the literal keeps a null reply from throwing.
			if ("200".equals(result)) {
				handler.view.onEmailSent(true);
			} else {
				handler.view.onEmailSent(false);
			}
		} catch (Exception e) {
			// After an exception the view is told the email was not sent.
			Logger.error("Error setting voicemail attachmend send email ", e);
			handler.view.onEmailSent(false);
		}
	}
}
