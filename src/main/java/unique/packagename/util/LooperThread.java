/*
 * Prepares a Looper, publishes it under this thread's monitor, and then loops. awaitLooper blocks
 * callers until the Looper exists.
 */
package unique.packagename.util;

import android.os.Looper;

final class LooperThread extends Thread {

	Looper looper;

	public final void run() {

		Looper.prepare();
		synchronized (this) {
			this.looper = Looper.myLooper();
			this.notifyAll();
		}
		Looper.loop();
	}

	public final synchronized Looper awaitLooper() {

		// The loop handles spurious wakeups. Interrupts are ignored, so the caller keeps waiting
		// until the looper is set.
		while (looper == null) {
			try {
				this.wait();
			} catch (InterruptedException e) {
			}
		}

		return looper;
	}
}
