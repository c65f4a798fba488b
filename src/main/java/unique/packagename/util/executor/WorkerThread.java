package unique.packagename.util.executor;

import android.util.Log;

/**
 * The single worker of an ActionExecutor: takes queued actions one at a time and processes them
 * outside the executor's lock, and waits (marking the executor idle) while the queue is empty.
 * Ends when interrupted by stop().
 */
final class WorkerThread<T> extends Thread {
	private final static String logTag = WorkerThread.class.getSimpleName();

	private final ActionExecutor<T> executor;

	WorkerThread(ActionExecutor<T> executor) {
		super(logTag);
		this.executor = executor;
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			T action;
			synchronized (executor) {
				executor.current = null;
				action = executor.queue.poll();
				if (action == null) {
					executor.setProcessing(false);
					try {
						executor.wait();
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				executor.current = action;
			}
			try {
				executor.process(action);
			} catch (Exception e) {
				Log.w(logTag, "action failed: " + action, e);
			}
		}
	}
}
