/*
 * Extends the queued executor so that a partial CPU wake lock is held from the moment the executor
 * becomes busy until it goes idle or is stopped. This keeps the CPU running for queued work while
 * the screen is off. start creates the lock after the worker starts, and stop releases it after
 * the worker is interrupted.
 */
package unique.packagename.util.executor;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public abstract class CpuAwakenActionExecutor<T> extends ActionExecutor<T> {
	private final static String logTag2 = CpuAwakenActionExecutor.class.getSimpleName();

	private Context context;
	PowerManager.WakeLock wakeLock;

	public CpuAwakenActionExecutor(Context context) {
		this.context = context;
	}

	@Override
	protected final void onBusyChanged(boolean processing) {
		super.onBusyChanged(processing);
		if (processing) {
			if (wakeLock != null) {
				try {
					wakeLock.acquire();
				} catch (Exception e) {
					Log.w(logTag2, "error acquiring cpu wake lock: " + e);
				}
			}
		} else {
			releaseWakeLock();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			try {
				wakeLock.release();
			} catch (Exception e) {
				Log.w(logTag2, "CpuAwakenActionExecutor error releasing cpu wake lock: " + e);
			}
		}
	}

	@Override
	public final synchronized void start() {
		super.start();
		// The lock is created once and kept across stop/start cycles, so a restart reuses the same
		// lock object.
		if (wakeLock == null) {
			wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					CpuAwakenActionExecutor.class.getName());
		}
	}

	@Override
	public final synchronized void stop() {
		super.stop();
		releaseWakeLock();
	}

}
