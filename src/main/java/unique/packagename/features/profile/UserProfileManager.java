/*
 * Owns the shared profile store and decides how the user's own profile is synced with the server.
 * Pending local changes are uploaded; otherwise a fetch runs only when it is forced or when no
 * fetch has finished yet. A separate overload fetches another login's profile into a standalone
 * UserProfile without touching the store. It also maps presence status codes to icon resources.
 */
package unique.packagename.features.profile;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

import betlic.fortis.yungo.R;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;

public final class UserProfileManager {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ProfileInfo instance;
    
    public static ProfileInfo getInstance() {
        if (instance == null) {
            instance = new MyProfileStore();
        }
        return instance;
    }
    
    /**
     * Passes null credentials, so ProfileFetchAction falls back to the stored account login.
     */
    public static ProfileInfo loadProfile(final Context context, final ProfileListener listener, final boolean force) {
        return loadProfileWithCredentials(context, null, null, listener, force);
    }

    public static ProfileInfo loadProfileWithCredentials(final Context context,
                                                         final String username, final String password,
                                                         final ProfileListener listener, final boolean force) {
        // The store is returned at once and fetched values arrive later through the listener, so
        // callers first see the cached data.
        final ProfileInfo profileStore = getInstance();

        if (profileStore.isPerformUpload()) {
            // local changes are uploaded instead of fetching the profile
            profileStore.edit().upload(context, listener);
        } else {
            // For example, with force false after one successful fetch, no request is made; with
            // force true, a fetch is always started.
            if (force || !profileStore.isAnyFetchDone()) {
                ProfileActionTask profileActionTask = new ProfileActionTask(context, listener);
                profileActionTask.execute(new ProfileFetchAction(username, password));
            }
        }

        return profileStore;
    }

    /**
     * Loads the profile of the given login as a UserProfile value, leaving the own profile store
     * untouched. The listener hears only of a successful load.
     */
    public static void loadProfileWithCredentials(final Context context,
                                                  final String username, final String password,
                                                  final UserProfileLoadedListener listener, final boolean force) {
        // Unlike the store path, this overload ignores force and always sends a request.
        new HttpActionTask(context) {
            @Override
            public void onResult(HttpActionResponse response) {
                super.onResult(response);
                if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
                    listener.onProfileLoaded((UserProfile) response.getData());
                }
            }
        }.execute(new ProfileFetchAction(username, password) {
            @Override
            public HttpActionResponse getActionResponse(final String body, final Map<String, String> headers) {
                try {
                    // The body is parsed into a UserProfile only, and the shared store is not
                    // edited. Any exception, whether from the JSON parsing or from the
                    // constructor, becomes FAIL.
                    return new HttpActionResponse(HttpActionResponse.Status.OK, (Object) new UserProfile(new JSONObject(body)));
                } catch (Exception e) {
                    return new HttpActionResponse(HttpActionResponse.Status.FAIL, "Profile load failed", e);
                }
            }
        });
    }

    /**
     * Get presence icon resource from presence status.
     *
     * @param status status
     * @return id of the presence icon resource for the status,
     *         the offline icon for any other status
     */
    public final static int getPresenceIcon(final int status) {

        switch (status) {
            case 5:
                return R.drawable.presence_busy;
            case 4:
                return R.drawable.presence_away;
            case 2:
                return R.drawable.presence_online;
            // For example, a status of 3 gets the offline icon.
            default:
                return R.drawable.presence_offline;
        }
    }
}
