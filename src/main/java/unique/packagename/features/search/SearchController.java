package unique.packagename.features.search;

/**
 * Holds the listener that SearchUserThread reports to, and starts those searches.
 */
public final class SearchController {
	SearchListener listener;

	public SearchController(SearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks the number up on the server in a new SearchUserThread.
	 */
	public final void searchNumber(String number) {
		new SearchUserThread(this, number).start();
	}
}
