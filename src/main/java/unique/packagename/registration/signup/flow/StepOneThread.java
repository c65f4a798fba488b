/*
 * First registration request, started by startRegistration. It posts os, udid, cc, cn, pn and the
 * given code either with BasicAuthHttp to /spn.ashx or with FastPostHttp to /register.ashx, then
 * reads the reply as JSON credentials or as a status code. Outcomes go to the handler's view. Some
 * codes are stored under the prepared number, and 201 starts status polling.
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
import unique.packagename.http.BasicAuthHttp;
import unique.packagename.http.FastPostHttp;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.util.StringUtils;

final class StepOneThread extends Thread {
	final SignUpByNumberHandler handler;
	final RegistrationNumber number;
	final String code;
	/**
	 * Set from the forceCheck flag passed to startRegistration.
	 */
	final boolean useBasicAuth;

	StepOneThread(SignUpByNumberHandler handler, RegistrationNumber toRegister, String code, boolean forceBasicAuth) {
		this.handler = handler;
		this.number = toRegister;
		this.code = code;
		this.useBasicAuth = forceBasicAuth;
	}

	@Override
	public final void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		params.add(new BasicNameValuePair("os", "and"));
		params.add(new BasicNameValuePair("udid", handler.udid));
		params.add(new BasicNameValuePair("cc", number.countryCode));
		params.add(new BasicNameValuePair("cn", number.countryIso));
		params.add(new BasicNameValuePair("pn", number.preparedNumber));
		params.add(new BasicNameValuePair("code", code));
		new StringBuilder("SignUpByNumberHandler: step 1").append(params.toString());
		Logger.debug();
		FastPostHttp httpc;
		String url;

		// The flag chooses both the HTTP client and the endpoint, so the two always change
		// together.
		if (useBasicAuth) {
			httpc = new BasicAuthHttp();
			url = VippieApplication.getStorage().getServerUrl("/spn.ashx");
		} else {
			httpc = new FastPostHttp();
			url = VippieApplication.getStorage().getServerUrl("/register.ashx");
		}

		String response;
		try {
			response = httpc.post(params, url);
			if (StringUtils.isEmpty(response)) {
				// An empty reply and a failed request both become "001", which is three characters
				// long and parses to case 1 below.
				response = "001";
			}
		} catch (Exception e) {
			Logger.error("Error sending registration set one request ", e);
			response = "001";
		}
		// A reply over three characters must be a JSON object with l and p; if either key is
		// missing, JSONException is raised and the view is told the response was unexpected.
		if (response.length() > 3) {
			try {
				JSONObject json = new JSONObject(response);
				String l = json.getString("l");
				String p = json.getString("p");

				// If l or p is empty, nothing is saved. When both are present they go to the view
				// and "1100" is stored under the prepared number.
				if (StringUtils.isEmpty(p) || StringUtils.isEmpty(l)) {
					handler.view.onEmptyCredentials();
					new StringBuilder("SignUpByNumberHandler: login:").append(l).append(" pass:").append(p);
					Logger.debug();
				} else {
					handler.view.onCredentialsReceived(l, p, number);
					handler.saveStatus(number, "1100");
				}

			} catch (JSONException e) {
				Logger.debug();
				e.printStackTrace();
				handler.view.onUnexpectedResponse();
			}
		} else { // not json in reply only codes
			// A reply that is not an integer leaves code at 0 and reaches the unexpected-response
			// default.
			int code = 0;
			try {
				code = Integer.parseInt(response);
				Logger.debug();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Codes 201, 421, 422, 202 and 403 are saved for startRegistration to act on later.
			// Codes 414, 1, 500, 427, 436 and 441 are only reported.
			switch (code) {
				case 201: {
					handler.view.onNumberRegistered(number);
					// scheduleRetry only posts a delayed message, so this thread continues at once
					// and saves 201.
					handler.scheduleRetry();
					handler.saveStatus(number, response);
					break;
				}
				case 414: {
					handler.notifyServerBusy();
					break;
				}
				case 421: {
					handler.notifyRetryLater();
					handler.saveStatus(number, response);
					break;
				}
				case 422: {
					handler.rejectNumber(number);
					handler.saveStatus(number, response);
					break;
				}
				case 202: {
					handler.view.onNumberPending();
					handler.saveStatus(number, response);
					break;
				}
				case 403: {
					handler.view.onNumberUnavailable(number);
					handler.saveStatus(number, response);
					break;
				}
				case 1: { // no reply or request failed
					handler.view.onConnectionError();
					break;
				}
				case 500: { // server error
					handler.view.onServerError();
					break;
				}
				case 427: {
					handler.view.onNumberLocked(number);
					break;
				}
				case 436: {
					handler.view.onDeviceBlocked();
					break;
				}
				case 441: {
					handler.view.onAccountLocked();
					break;
				}
				default: // unexpected reply
					handler.view.onUnexpectedResponse();
					break;
			}
		}
	}
}
