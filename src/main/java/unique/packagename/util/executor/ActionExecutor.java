/*
 * Queues actions of type T for a worker thread that start creates and stop interrupts and drops.
 * post may only be called after start; it adds the action to the queue, marks the executor busy
 * and wakes any thread waiting on this object's monitor.
 */
package unique.packagename.util.executor;

import java.util.LinkedList;
import java.util.Queue;

public abstract class ActionExecutor<T> {
	private final static String logTag = ActionExecutor.class.getSimpleName();

	private WorkerThread worker;

	Queue<T> queue = new LinkedList<T>();

	T current;
	private boolean processing;

	public final synchronized void post(T action) {
		if (worker == null)
			throw new IllegalStateException("Executor not inited");

		queue.offer(action);
		String.format("ActionExecutor post action:%s current:%s total:%d", action, current, queue.size());
		wake();
	}

	private synchronized void wake() {
		setProcessing(true);
		notifyAll();
	}

	/**
	 * Calls onBusyChanged only when the busy flag actually flips, so posting again while already
	 * busy fires no extra callback.
	 */
	void setProcessing(boolean processing) {
		if (this.processing == processing)
			return;
		this.processing = processing;
		onBusyChanged(processing);
	}

	protected void onBusyChanged(boolean processing) {

	}

	public abstract void process(T action);

	public synchronized void start() {
		if (worker == null) {
			worker = new WorkerThread(this);
			worker.start();
		}
	}

	public synchronized void stop() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

}
