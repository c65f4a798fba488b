/*
 * Declares an empty final class with no members or behavior.
 */
package unique.packagename.events;

public final class EventsUtils {
}
