package unique.packagename.avatarpicker;

/**
 * Interface to notify avatar changing listener.
 */
public interface AvatarChangeListener {

  /**
   * Called to notify that avatar has changed.
   */
  void onAvatarChanged();
}
