/*
 * Second registration step. It generates a 13-character random password, regenerating until
 * InputValidator.isStrongPassword accepts it, and posts the password with device details, the
 * number, udid and code to /spn.ashx or /register.ashx. A reply of seven or more characters is
 * taken as the username and passed to notifyCredentials along with the generated password. A "200"
 * reply uses the login and password from settings instead. Any other reply calls onRequestFailed
 * and then one more specific callback.
 */
package unique.packagename.registration.signup.flow;

import android.os.Build;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.http.BasicAuthHttp;
import unique.packagename.http.FastPostHttp;
import unique.packagename.registration.InputValidator;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.util.StringUtils;

final class StepTwoThread extends Thread {
	final RegistrationNumber number;
	final String code;
	final SignUpByNumberHandler handler;
	final boolean useBasicAuth;

	StepTwoThread(SignUpByNumberHandler handler, RegistrationNumber number, String code, boolean useBasicAuth) {
		this.handler = handler;
		this.number = number;
		this.code = code;
		this.useBasicAuth = useBasicAuth;
	}

	@Override
	public final void run() {
		String cs = "abcdefghijklmnopqrstuwxyz";
		cs += "" + "12345678901234567890";
		cs += "ABCDEFGHIJKLMNOPQRSTUWXYZ";

		int lengthOfSms = 13;
		String pass = "";
		Random r = new SecureRandom();

		int counter = 0;
		boolean strongRegExp = false;
		// There is no attempt limit: the loop ends only when a candidate passes the check, and
		// counter records how many tries it took.
		while (!strongRegExp) {
			counter++;

			pass = "";
			for (int i = 0; i < lengthOfSms; i++) {
				pass += "" + cs.charAt(r.nextInt(cs.length()));
			}

			strongRegExp = InputValidator.isStrongPassword(pass);
		}

		System.out.println("pass generation count " + counter);

		String udid = handler.udid;
		RegistrationNumber number = this.number;
		String code = this.code;

		// Eight is only the initial capacity; the list grows to hold all nine pairs.
		List<NameValuePair> params = new ArrayList<NameValuePair>(8);
		params.add(new BasicNameValuePair("os", "and"));
		params.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("udid", udid));
		// Here "d" is the manufacturer and model, unlike EmailThread, which sends Build.DEVICE.
		params.add(new BasicNameValuePair("d", Build.MANUFACTURER + " " + Build.MODEL));
		params.add(new BasicNameValuePair("cc", number.countryCode));
		params.add(new BasicNameValuePair("cn", number.countryIso));
		params.add(new BasicNameValuePair("pn", number.preparedNumber));
		params.add(new BasicNameValuePair("p", pass));
		params.add(new BasicNameValuePair("code", code));
		new StringBuilder("SignUpByNumberHandler step 2: ").append(params.toString());
		Logger.debug();
		FastPostHttp httpc;
		String url;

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
			Logger.debug();
			if (StringUtils.isEmpty(response)) {
				// An empty reply and a failed request both become "001", which falls into the
				// error branch below as code 1.
				response = "001";
			}
		} catch (Exception e) {
			Logger.error("Error sending registration set one request ", e);
			response = "001";
		}
		// The whole reply, untrimmed, is used as the username; notifyCredentials also stores
		// "1100" under the prepared number.
		if (response.length() >= 7) {
			if (!StringUtils.isEmpty(pass) && !StringUtils.isEmpty(response)) {
				String username = response;
				String password = pass;

				handler.notifyCredentials(password, username, number);
			} else {
				handler.view.onEmptyCredentials();
			}
		} else if ("200".equals(response.trim())) {
			String username = VippieApplication.getSettings().getLogin();
			String password = VippieApplication.getSettings().getPassword();
			handler.notifyCredentials(password, username, number);
		} else {
			// A reply that is not an integer leaves responseCode at 0 and reaches the
			// unexpected-response default.
			int responseCode = 0;
			try {
				responseCode = Integer.parseInt(response);
				Logger.debug();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// In this branch onRequestFailed comes first, followed by one specific callback; "001"
			// from a failed request parses to 1 and reports a connection error.
			handler.view.onRequestFailed();
			switch (responseCode) {
				case 412: {
					handler.view.onCodeWrong();
					break;
				}
				case 405: {
					handler.view.onInvalidCode();
					break;
				}
				case 441: {
					handler.view.onAccountLocked();
					break;
				}
				case 1: {
					handler.view.onConnectionError();
					break;
				}
				case 500: {
					handler.view.onServerError();
					break;
				}
				case 436: {
					handler.view.onDeviceBlocked();
					break;
				}
				default: {
					handler.view.onUnexpectedResponse();
					break;
				}
			}
		}
	}
}
