/*
 * Runs the first-password request on its own thread and reports through the provider's listener.
 * It posts a single np field through DidOfferProvider.postRequest, then calls onPasswordSet or
 * onUnknownError according to the reply, or onCommunicationError if the post throws, and ends with
 * onLoadingFinished.
 */
package unique.packagename.features.profile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.logging.Logger;

/**
 * Asks the server to set the first password, sent as np. Only "200" counts as success.
 */
public final class SetNumberThread extends Thread {
	
	final DidOfferProvider provider;
	final String number;
	
	public SetNumberThread(final DidOfferProvider provider,
			final String number) {
		super();
		this.provider = provider;
		this.number = number;
	}

	public final void run() {
    	String result;
    	provider.listener.onLoadingStarted();
		provider.listener.onLoadingStarted();
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        try {
			// The field number carries the password given to DidOfferProvider.setPasswordWith.
			nameValuePairs.add(new BasicNameValuePair("np", number));                	
        	result = DidOfferProvider.postRequest(nameValuePairs);
        	if ("200".equals(result)) { 
        		provider.listener.onPasswordSet();                    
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
