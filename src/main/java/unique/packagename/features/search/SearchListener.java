/*
 * Callbacks a phone search reports through as it starts, resolves and ends.
 */
package unique.packagename.features.search;

public interface SearchListener {
	public void onSearchStarted();

	public void onSearchFinished();

	public void onUserFound(FoundUser foundUser);

	public void onUserNotFound(String query);
}
