/*
 * Holds the listener that the worker threads call back into and starts one thread per request. All
 * three requests go through postRequest, which posts form pairs to the /scp.ashx endpoint through
 * BasicAuthHttp. Callbacks run on the worker thread, not on the caller's.
 */
package unique.packagename.features.profile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.http.BasicAuthHttp;

public final class DidOfferProvider {
	DidOfferListener listener;
	
	public DidOfferProvider(final DidOfferListener listener) {
		this.listener = listener;
	}

	/** Asks whether the account has a password; the answer goes to onPasswordStateChanged. */
	public final void requestOffer() {
		new FetchNumbersThread(this).start();
	}

	public final void setPasswordWith(final String password) {
		new SetNumberThread(this, password).start();
	}

	public final void changePasswordWith(final String oldPassword, final String newPassword) {
		new ChangePasswordThread(this, oldPassword, newPassword).start();
	}
	/**
	 * Returns the reply body as a string, which the threads compare with status codes such as
	 * "200"; FetchNumbersThread passes null here.
	 */
	public static String postRequest(final ArrayList<NameValuePair> nameValuePairs) {
	    final String result = new BasicAuthHttp().post(nameValuePairs, 
	    		VippieApplication.getStorage().buildUrl("/scp.ashx"));
	    Logger.trace();
        return result;
	}
	
}
