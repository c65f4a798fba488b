/*
 * Runs whenever Firebase refreshes the instance token: it reads the current token and re-sends it
 * to the push server through PushRegistrar, which posts on a background thread.
 */
package unique.packagename.service.cloud;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CloudMessagingInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = CloudMessagingInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        FirebaseInstanceId.getInstance().getToken();

        PushRegistrar.register(true);
    }
}
