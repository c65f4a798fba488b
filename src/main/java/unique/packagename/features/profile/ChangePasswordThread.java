/*
 * Sends a password change to the profile service on its own thread and reports the outcome through
 * the provider's listener, between onLoadingStarted and onLoadingFinished. The reply picks one
 * callback: "200" means changed, "440" means the old password was wrong, and every other reply,
 * "439" included, gives onUnknownError. An exception from the request gives onCommunicationError,
 * and onLoadingFinished still follows.
 */
package unique.packagename.features.profile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.logging.Logger;

public final class ChangePasswordThread extends Thread {
	
	final String oldPassword;
	final String newPassword;
	final DidOfferProvider provider;

	public ChangePasswordThread(final DidOfferProvider provider,
			final String oldPassword,
			final String newPassword) {
		super();
		this.provider = provider;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	public final void run() {
    	String result;
		provider.listener.onLoadingStarted();
    	final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    	try {
    		nameValuePairs.add(new BasicNameValuePair("op", oldPassword));
    		nameValuePairs.add(new BasicNameValuePair("np", newPassword));
    		result = DidOfferProvider.postRequest(nameValuePairs);
    		if ("200".equals(result)) {
    			provider.listener.onPasswordChanged(); 
    	    } else if ("440".equals(result)) {
    			provider.listener.onWrongOldPassword();
    	    } else if ("439".equals(result)) {
    	    	provider.listener.onUnknownError();
    	    } else {
    	    	provider.listener.onUnknownError();                    
    	    }
    	} catch (final Exception e) {
    		Logger.error("DidOfferProvider: error getting numbers array ", e);
			provider.listener.onCommunicationError();
    	}
		provider.listener.onLoadingFinished();
	
	}
}
