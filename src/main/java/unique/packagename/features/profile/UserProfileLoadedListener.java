package unique.packagename.features.profile;

/**
 * Receives a loaded profile as a UserProfile value.
 */
public interface UserProfileLoadedListener {
    void onProfileLoaded(UserProfile result);
}
