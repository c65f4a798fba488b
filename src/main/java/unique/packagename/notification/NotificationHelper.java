package unique.packagename.notification;

/**
 * Declares no members.
 */
public final class NotificationHelper {
}
