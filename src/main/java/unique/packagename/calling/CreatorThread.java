/*
 * Records the id of the thread that constructs it, boxed as a Long.
 */
package unique.packagename.calling;

public final class CreatorThread {
	final Long threadId;

	public CreatorThread() {
		this.threadId = Long.valueOf(Thread.currentThread().getId());
	}
}
