/*
 * Runs the password-state query on its own thread. It posts through DidOfferProvider.postRequest
 * and maps the reply to a listener callback between onLoadingStarted and onLoadingFinished, and an
 * exception from the post gives onCommunicationError.
 */
package unique.packagename.features.profile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import com.jalvatra.logging.Logger;

/**
 * Asks whether the account has a password: "438" gives false, "437" gives true, and any other
 * reply is unexpected.
 */
final class FetchNumbersThread extends Thread {
	final DidOfferProvider provider;
	FetchNumbersThread(final DidOfferProvider provider) {
		super();
		this.provider = provider;
	}

	public final void run() {
		provider.listener.onLoadingStarted();
		String result;
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		try {
			// This query supplies no form pairs of its own; the null goes straight through
			// postRequest to BasicAuthHttp.post.
			result = DidOfferProvider.postRequest(null);
			if ("438".equals(result)) {
                provider.listener.onPasswordStateChanged(false);
        	} else if ("437".equals(result)) {
        		provider.listener.onPasswordStateChanged(true);
        	} else {
        		provider.listener.onUnknownError();                    
        	}
		} catch (final Exception e) {
			Logger.error("DidOfferProvider: error getting numbers array ", e);
			provider.listener.onCommunicationError();
		}
		// Reached after success, an unexpected reply or a handled exception alike, so the loading
		// state ends in each of those cases.
		provider.listener.onLoadingFinished();
	}
}
