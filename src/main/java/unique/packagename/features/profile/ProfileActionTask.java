/*
 * Runs a profile HTTP action and, once the base class has handled the result, tells the listener:
 * onProfileLoaded with the shared profile store on OK, and onError on any other status. A null
 * listener just skips the callbacks.
 */
package unique.packagename.features.profile;

import android.content.Context;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.http.HttpActionTask;

final class ProfileActionTask extends HttpActionTask {

	private final ProfileListener listener;
	
	ProfileActionTask(final Context context, final ProfileListener listener) {
		super(context);
		this.listener = listener;
	
	}

	@Override
	public final void onResult(final HttpActionResponse response) {
		super.onResult(response);
		
		if (listener != null) {
		    if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
		        listener.onProfileLoaded(UserProfileManager.getInstance());
		    }
		    else {
		    	listener.onError();
		    }
		}
	}

}
