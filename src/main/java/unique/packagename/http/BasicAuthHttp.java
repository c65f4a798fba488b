/*
 * Replaces FastPostHttp's default Authorization with an HTTP Basic header built from the account's
 * username and password.
 */
package unique.packagename.http;

import android.util.Base64;

import com.jalvatra.account.Account2;
import unique.packagename.VippieApplication;

public class BasicAuthHttp extends FastPostHttp {
	@Override
	protected final void setAuthHeader() {

		Account2 settings = VippieApplication.getSettings();
		String pass = String.format("%s:%s", settings.getUsername(), settings.getPassword());
		request.setHeader("Authorization", "Basic " +
				Base64.encodeToString(pass.getBytes(), Base64.NO_WRAP));
	}
}
