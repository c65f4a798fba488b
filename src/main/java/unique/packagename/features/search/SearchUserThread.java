/*
 * Looks up one phone number on the server off the main thread and reports to the controller's
 * listener. It strips the query, posts it, and treats any non-empty answer other than [] as a
 * match, building a FoundUser from the first JSON element. Once the request step begins,
 * onSearchFinished runs whether it succeeds or fails, even when a failure skips both the found and
 * not-found callbacks.
 */
package unique.packagename.features.search;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.jalvatra.logging.Logger;
import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.util.StringUtils;

public final class SearchUserThread extends Thread {
	final SearchController controller;
	final String query;

	public SearchUserThread(SearchController controller, String query) {
		super();
		this.controller = controller;
		this.query = query;
	}

	@Override
	public final void run() {
		controller.listener.onSearchStarted();
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		// Keeps digits and dots, so "+48 123-456" becomes "48123456".
		String phoneNumber = query.replaceAll("[^0-9.]", "");
		Logger.log();
		params.add(new BasicNameValuePair("pn", phoneNumber));

		FastPostHttp http = new FastPostHttp();
		try {
			final String answer = http.post(params, VippieApplication
					.getStorage().getUrl("/search.ashx"));
			SearchController searchController = controller;
			boolean userWasFound = !StringUtils.isEmpty(answer)
					&& !answer.equals("[]");
			String searchPhone = query;

			if (userWasFound) {
				Logger.log();
				JSONArray jsonArray = new JSONArray(answer);
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				FoundUser foundUser = new FoundUser(jsonObject);
				// An empty number from the server is replaced with the raw query, not the stripped
				// one.
				if ("".equals(foundUser.phoneNumber)) {
					foundUser.phoneNumber = searchPhone;
				}
				searchController.listener.onUserFound(foundUser);
			} else {
				Logger.log();
				searchController.listener.onUserNotFound(searchPhone);
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			controller.listener.onSearchFinished();
		}
		Logger.log();
	}
}
