/*
 * Runs avatar downloads on the looper that UserSearcher supplies and then tells its listener the
 * search is done. Message 1 fetches a thumbnail and message 3 a full-size image for the login in
 * obj. Each handled message calls onSearchFinished, so one search may signal it zero or several
 * times.
 */
package unique.packagename.features.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvatra.logging.Logger;

import unique.packagename.features.avatar.AvatarManager;

final class UserSearchHandler extends Handler {

	final UserSearcher searcher;

	UserSearchHandler(UserSearcher searcher, Looper looper) {
		super(looper);
		this.searcher = searcher;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			Logger.trace();
			AvatarManager.getInstance()
					.downloadThumbnail((String) msg.obj);

			Logger.trace();
			searcher.listener.onSearchFinished();
			break;
		}
		case 2: {
			Logger.trace();
			searcher.listener.onSearchFinished();
			break;
		}
		case 3: {
			Logger.trace();
			AvatarManager.getInstance()
					.downloadFullSize((String) msg.obj);

			Logger.trace();
			searcher.listener.onSearchFinished();
			break;
		}
		}
	}
}
