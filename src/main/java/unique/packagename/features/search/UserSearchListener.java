package unique.packagename.features.search;

import java.util.ArrayList;

/**
 * Results of a UserSearcher search, one callback per search type; called on the search thread.
 * onSearchFinished also follows each avatar or thumbnail request of the found users.
 */
public interface UserSearchListener {

	void onSearchStarted();

	void onSearchFinished();

	/** Empty reply from the server. */
	void onNoResults(ArrayList<FoundUser> results);

	/** Name, login or user name search ("q", "un"). */
	void onLoginResults(ArrayList<FoundUser> results);

	void onEmailResults(ArrayList<FoundUser> results);

	void onPhoneResults(ArrayList<FoundUser> results);
}
