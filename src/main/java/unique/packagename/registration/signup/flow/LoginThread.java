/*
 * Background login request for a number: it posts the number and udid to /register.ashx with code
 * "-4" and reports the outcome through the handler's view. Empty replies and failed requests
 * become "001", which parses to 1 and reports a connection error. A reply over three characters is
 * read as JSON credentials; a shorter one is a status code. Some status codes are saved under the
 * prepared number, and 201 also starts status polling through scheduleRetry.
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
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.util.StringUtils;

public final class LoginThread extends Thread {
	final SignUpByNumberHandler handler;
	final RegistrationNumber number;

	public LoginThread(SignUpByNumberHandler handler, RegistrationNumber toCreate) {
		this.handler = handler;
		this.number = toCreate;
	}

	@Override
	public final void run() {

		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		params.add(new BasicNameValuePair("os", "and"));
		params.add(new BasicNameValuePair("udid", handler.udid));
		params.add(new BasicNameValuePair("cc", number.countryCode));
		params.add(new BasicNameValuePair("cn", number.countryIso));
		params.add(new BasicNameValuePair("pn", number.preparedNumber));
		params.add(new BasicNameValuePair("code", "-4"));

		FastPostHttp httpc = new FastPostHttp();
		String url = VippieApplication.getStorage().getServerUrl("/register.ashx");

		String response;
		try {
			response = httpc.post(params, url);
			if (StringUtils.isEmpty(response)) {
				// "001" has three characters, so it takes the status-code branch below and parses
				// to case 1.
				response = "001";
			}
		} catch (Exception e) {
			Logger.error("Error sending login set one request ", e);
			response = "001";
		}
		// Replies over three characters must be JSON with l and p. A missing key throws and is
		// logged and reported as an unexpected response.
		if (response.length() > 3) {
			try {
				JSONObject json = new JSONObject(response);
				String l = json.getString("l");
				String p = json.getString("p");

				// If l or p is empty, empty credentials are reported and nothing is saved. When
				// both are present they go to the view and "1100" is stored, which
				// startRegistration later treats as a status that lets step one run.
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
			// A reply that is not an integer leaves code at 0 and falls through to the
			// unexpected-response default.
			int code = 0;
			try {
				code = Integer.parseInt(response);
				Logger.debug();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Codes 201, 202, 403, 421 and 422 are written under the prepared number, so
			// startRegistration can act on them later without a request. Codes 1, 500, 414, 427,
			// 436 and 441 are only reported. For 201, the view is told first, then polling is
			// scheduled, and then the status is saved.
			switch (code) {
				case 201: {
					handler.view.onNumberRegistered(number);
					handler.scheduleRetry();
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
