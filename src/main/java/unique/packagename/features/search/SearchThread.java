/*
 * Runs one search request off the calling thread. It posts a single type=query pair to the search
 * endpoint, parses the JSON reply with UserSearcher.parseUsers, and calls the listener's result
 * methods directly from this thread. It then queues avatar download messages on the searcher's
 * handler, whose looper runs them and reports onSearchFinished.
 */
package unique.packagename.features.search;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.util.StringUtils;

final class SearchThread extends Thread {

	final UserSearcher searcher;
	final String type, query;

	SearchThread(UserSearcher searcher, String type, String query) {
		super();
		this.searcher = searcher;
		this.type = type;
		this.query = query;
	}

	@Override
	public final void run() {
		String adminResponse = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair(type, query));

		FastPostHttp http = new FastPostHttp();
		// Any failure in the post leaves the response null, which is treated like an empty reply
		// and reported through onNoResults with an empty list.
		try {
			adminResponse = http.post(nameValuePairs, VippieApplication.getStorage().buildUrl("/search.ashx"));
		} catch (Exception e) {
			Logger.error("Error deactivating account ", e);
		}

		if (StringUtils.isEmpty(adminResponse)) {
			searcher.listener.onNoResults(new ArrayList<FoundUser>());
		} else {
			ArrayList<FoundUser> users = UserSearcher.parseUsers(adminResponse);
			// Both q and un go to onLoginResults; a type outside the four known ones reports
			// nothing but still queues downloads.
			if ("q".equals(type)) {
				searcher.listener.onLoginResults(users);
			} else {
				if ("em".equals(type)) {
					searcher.listener.onEmailResults(users);
				} else {
					if ("pn".equals(type)) {
						searcher.listener.onPhoneResults(users);
					} else {
						if ("un".equals(type)) {
							searcher.listener.onLoginResults(users);
						}
					}
				}
			}

			if (users.size() > 0) {
				// Pending thumbnail requests are dropped first, then one message is queued for
				// each user with a stored file and a login.
				searcher.handler.removeMessages(1);
				for (FoundUser user : users) {
					if (user.fileExist && !TextUtils.isEmpty(user.login)) {
						String login = user.login;
						Message message = searcher.handler.obtainMessage(1, login);
						searcher.handler.sendMessage(message);
					}
				}
			}

			// With exactly one match, the thumbnail messages just queued are removed again and
			// replaced by a single full-size request.
			if (users.size() == 1) {
				FoundUser user = users.get(0);
				searcher.handler.removeMessages(3);
				searcher.handler.removeMessages(1);
				if (user.fileExist && !TextUtils.isEmpty(user.login)) {
					String login = user.login;
					Message message = searcher.handler.obtainMessage(3, login);
					searcher.handler.sendMessage(message);
				}
			}
		}
		Logger.trace();
	}
}
