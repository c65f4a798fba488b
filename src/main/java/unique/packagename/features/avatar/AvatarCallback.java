package unique.packagename.features.avatar;

/**
 * 
 * Callback which client may implement to receive appropriate notifications
 * 
 *
 */
public interface AvatarCallback {
    /**
     * Takes no arguments, so any outcome has to be read from elsewhere.
     */
    public void onComplete();
}
