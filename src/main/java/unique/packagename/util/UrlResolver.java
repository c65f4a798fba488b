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
}
