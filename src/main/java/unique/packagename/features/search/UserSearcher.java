/*
 * Entry point for user search: picks a query type, starts a SearchThread, and holds the listener
 * and handler that the thread reports through. The handler is a UserSearchHandler running on a
 * looper from LooperHolder.
 */
package unique.packagename.features.search;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.logging.Logger;

import unique.packagename.sip.SipPhoneNumbers;
import unique.packagename.util.EmailValidator;
import unique.packagename.util.LooperHolder;

public final class UserSearcher {

	UserSearchListener listener;
	Handler handler;

	public UserSearcher(UserSearchListener listener) {
		handler = new UserSearchHandler(this, new LooperHolder().getLooper());
		this.listener = listener;
	}

	public final void search(String query) {
		String type = "q";
		if (EmailValidator.isValid(query)) {
			type = "em";
		} else {
			// Strips everything except letters, digits, dot, star and underscore; if only digits
			// remain it is a phone search, e.g. "+48 600-100" gives "48600100" and type pn, while
			// "john.doe" stays q.
			String normalizedPhoneString = query.replaceAll("[^a-zA-Z0-9.*_]",
					"");
			if (normalizedPhoneString.matches("\\d+")) {
				type = "pn";
			}
		}

		if ("pn".equals(type)) {
			query = SipPhoneNumbers.normalizeNumber(query);
		}
		new SearchThread(this, type, query).start();
	}

	/**
	 * A reply that is not a JSON array yields an empty list; a row that fails to load is logged
	 * and skipped, so three rows with one bad give two users.
	 */
	static ArrayList<FoundUser> parseUsers(String response) {
		ArrayList<FoundUser> users = new ArrayList<FoundUser>();
		try {
			JSONArray array = new JSONArray(response);
			for (int j = 0; j < array.length(); j++) {
				try {
					JSONObject row = array.getJSONObject(j);
					FoundUser user = new FoundUser(row);
					users.add(user);
				} catch (Exception e) {
					Logger.error("UserSearch: error parsing found user as JsonObject", e);
				}
			}
		} catch (JSONException e) {
			Logger.error("UserSearch: error parsing response as JsonArray", e);
		}
		return users;
	}
}
