/*
 * Runs avatar lookups on a background looper and tracks the newest retriever per uri. Each load
 * call cancels any earlier retriever for the same uri and posts a new one. Once destroy quits that
 * looper, later load calls throw.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;

import java.util.HashMap;

import unique.packagename.util.LooperHolder;

public final class AvatarLoader {

	private Handler handler;

	private final HashMap<String, AvatarRetriever> retrievers = new HashMap<String, AvatarRetriever>();

	public AvatarLoader() {
		// Every retriever from load is posted to this handler's looper, which destroy later quits.
		this.handler = new Handler(new LooperHolder().getLooper());
	}

	public synchronized void load(final String uri,
			final ImageView contactImage, Activity context,
			Handler handler) {
		if (this.handler == null)
			throw new IllegalStateException("Already destroyed");
		// check if retrieving isn't already in progress
		final AvatarRetriever existingRetriever = retrievers.get(uri);
		// Cancelling only sets a flag. The older retriever still runs, but applyAvatar returns
		// before showing its image, so only the newest request for a uri reaches a view.
		if (existingRetriever != null)
			existingRetriever.cancel();
		final AvatarRetriever retriever = new ViewAvatarRetriever(
                this, uri, context, handler, contactImage);
		retrievers.put(uri, retriever);
		this.handler.post(retriever);
	}

	public synchronized void destroy() {
		if (handler != null) {
			handler.getLooper().quit();
			handler = null;
		}
	}

}
