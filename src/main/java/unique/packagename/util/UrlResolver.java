package unique.packagename.util;

public interface UrlResolver {

	/**
	 * Returns the resolved form of the given URL.
	 */
	String resolve(String url);
	
	/**
	 * Resets whatever state the resolver holds.
	 */
	void clear();

	/**
	 * Reads the state again from the settings.
	 */
	void reload();

	// The names the callers use for resolve.
	default String buildUrl(String path) {
		return resolve(path);
	}

	default String getUrl(String path) {
		return resolve(path);
	}

	default String getServerUrl(String path) {
		return resolve(path);
	}

	default String getPath(String path) {
		return resolve(path);
	}

	default String callNumber(String path) {
		return resolve(path);
	}
}
