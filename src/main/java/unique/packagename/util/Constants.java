/*
 * An empty final class that declares no fields or methods.
 */
package unique.packagename.util;

public final class Constants {
}
