/*
 * Callbacks that ProfileActionTask uses to report a profile load: success with the profile, or an
 * error.
 */
package unique.packagename.features.profile;

public interface ProfileListener {
    public void onProfileLoaded(final ProfileInfo profileInfo);
    public void onError();
}
