/*
 * Starts one LooperThread on the first getLooper call and blocks until its Looper is ready; later
 * calls reuse that thread.
 */
package unique.packagename.util;

import android.os.Looper;

public final class LooperHolder {

	LooperThread thread;

	public final synchronized Looper getLooper() {

		if (thread == null) {
			thread = new LooperThread();
			thread.start();
		}
		return thread.awaitLooper();
	}
}
