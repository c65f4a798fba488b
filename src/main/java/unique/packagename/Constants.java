/*
 * Empty final class with no members.
 */
package unique.packagename;

public final class Constants {
}
