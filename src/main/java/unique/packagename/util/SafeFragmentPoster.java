/*
 * Posts a runnable to a handler only if the fragment reports isAdded. Otherwise it logs an error
 * and returns false.
 */
package unique.packagename.util;

import android.os.Handler;

import com.jalvatra.log.Logger;

import unique.packagename.VippieFragment;

/**
 * Safe poster that checks VippieFragment state before posting.
 */
public final class SafeFragmentPoster {

	VippieFragment fragment;
	/**
	 * Bound to the Looper of the thread that constructs this poster.
	 */
	Handler handler = new Handler();

	public SafeFragmentPoster(VippieFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Returns the result of Handler.post. The isAdded check happens at post time, not when the
	 * runnable later runs.
	 */
	public final boolean postIfAdded(Runnable runnable, String description) {

		if (!fragment.isAdded()) {
			new StringBuilder("Can't perform callback action ").append(description).append(", fragment ")
					.append(fragment.getClass().getName()).append(" not added/attached to view");
			Logger.error();
			return false;
		}

		return handler.post(runnable);
	}

}
