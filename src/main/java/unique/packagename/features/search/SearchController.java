package unique.packagename.features.search;

/**
 * Holds the listener that SearchUserThread reports to.
 */
public final class SearchController {
	SearchListener listener;

	public SearchController(SearchListener listener) {
		this.listener = listener;
	}
}
