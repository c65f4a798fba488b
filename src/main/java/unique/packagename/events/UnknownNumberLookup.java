/*
 * Resolves display names for addresses by combining a name cache in a private preferences file
 * with a remote user search. lookupName returns whatever name the cache holds and starts a search.
 * The first entry of a non-empty login, email or phone result list is posted to the handler. There
 * it is passed to the ContactNameSaver and written to the cache under the user's login.
 */
package unique.packagename.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;

import unique.packagename.features.search.FoundUser;
import unique.packagename.features.search.UserSearchListener;
import unique.packagename.features.search.UserSearcher;
import unique.packagename.util.StringUtils;

public final class UnknownNumberLookup {

	ContactNameSaver listener;
	FoundUser found;

	SharedPreferences unknown_numbers_preferences;

	private UserSearcher searcher;

	/**
	 * Static Handler built with the no-argument constructor, so it binds to the Looper of the
	 * thread that first loads this class, and posted results run there.
	 */
	static Handler handler = new Handler();

	public UnknownNumberLookup(Context context, ContactNameSaver listener) {
		this.listener = listener;
		unknown_numbers_preferences = context.getSharedPreferences(
				"unknown_numbers_preferences", Context.MODE_PRIVATE);
		// Of the searcher's callbacks, only the login, email and phone results are acted on; the
		// start, finish and no-result callbacks do nothing.
		searcher = new UserSearcher(new UserSearchListener() {

			@Override
			public void onSearchStarted() {

			}

			@Override
			public void onSearchFinished() {

			}

			@Override
			public void onNoResults(ArrayList<FoundUser> results) {

			}

			@Override
			public void onLoginResults(ArrayList<FoundUser> results) {
				// Empty lists are ignored, and from a non-empty list only the first user is taken.
				if (results.size() > 0) {
					found = results.get(0);
					postResult(found);
				}		
			}

			@Override
			public void onEmailResults(ArrayList<FoundUser> results) {
				if (results.size() > 0) {
					found = results.get(0);
					postResult(found);
				}
			}

			@Override
			public void onPhoneResults(ArrayList<FoundUser> results) {
				if (results.size() > 0) {
					found = results.get(0);
					postResult(found);
				}
			}

			private void postResult(final FoundUser user) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// An empty firstName stores lastName alone; otherwise first and last are
						// joined by a space, so "X" and "Y" give "X Y".
						if (user != null) {
							listener.save(
									user.login,
									StringUtils.isEmpty(user.firstName) ? user.lastName
											: user.firstName + " "
													+ user.lastName);
							SharedPreferences.Editor editor = unknown_numbers_preferences
									.edit();
							editor.putString(
									user.login,
									StringUtils.isEmpty(user.firstName) ? user.lastName
											: user.firstName + " "
													+ user.lastName);
							// commit writes synchronously on the handler's thread before the
							// runnable returns.
							editor.commit();
						}
					}
				});
			}
		});
	}

	public String lookupName(String address, String normalized) {
		// Returns "" on a cache miss, because results arrive later through the listener. The cache
		// is read with normalized but written under user.login, so a hit needs those two strings
		// to match.
		String result = unknown_numbers_preferences.getString(normalized, "");
		// A search starts on every call, even when the cache already returned a name.
		searcher.search(address);
		return result;
	}
}
