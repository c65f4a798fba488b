package unique.packagename.util;

public final class UriUtils {

	/**
	 * Prefixes only when missing, so applying it twice changes nothing.
	 */
	public static String withFileScheme(String path) {
		if (!path.startsWith("file://")) {
			return "file://" + path;
		}
		return path;
	}
}
